package com.torrira.melon.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * AsyncQueryHandler that reports completed queries, updates and deletes to an optional listener.
 * Without a listener, a query's cursor is closed.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
	private final AsyncQueryListener mListener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);

		void onUpdateComplete(int token, Object cookie, int result);

		void onDeleteComplete(int token, Object cookie, int result);
	}

	public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
		super(resolver);
		mListener = listener;
	}

	public void startQuery(int token, Uri uri, String[] projection) {
		startQuery(token, null, uri, projection, null, null, null);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (mListener != null) {
			mListener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		if (mListener != null) {
			mListener.onUpdateComplete(token, cookie, result);
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		if (mListener != null) {
			mListener.onDeleteComplete(token, cookie, result);
		}
	}
}
