package com.torrira.melon.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.torrira.melon.db.tables.TablePromo;

/**
 * The promo table of TodoDatabaseHelper, at content://com.torrira.melon.db.PromoContentProvider/promo
 * and .../promo/{id}.
 */
public class PromoContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.torrira.melon.db.PromoContentProvider";

	private static final int PROMOS = 1;
	private static final int PROMO_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, TablePromo.PATH_PROMO, PROMOS);
		sUriMatcher.addURI(AUTHORITY, TablePromo.PATH_PROMO_ID, PROMO_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private SQLiteDatabase getDatabase() {
		return TodoDatabaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case PROMOS:
			return TablePromo.CONTENT_TYPE;
		case PROMO_ID:
			return TablePromo.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TablePromo.TABLE_NAME);
		qb.setProjectionMap(TablePromo.sPromoProjectionMap);
		String orderBy = TextUtils.isEmpty(sortOrder) ? TablePromo.DEFAULT_SORT_ORDER : sortOrder;
		Cursor cursor = qb.query(getDatabase(), projection, whereOf(uri, selection), argsOf(uri, selectionArgs),
				null, null, orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != PROMOS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = getDatabase().insert(TablePromo.TABLE_NAME, null, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri promoUri = ContentUris.withAppendedId(TablePromo.CONTENT_ID_URI_BASE, rowId);
		getContext().getContentResolver().notifyChange(promoUri, null);
		return promoUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDatabase().update(TablePromo.TABLE_NAME, values, whereOf(uri, selection),
				argsOf(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDatabase().delete(TablePromo.TABLE_NAME, whereOf(uri, selection), argsOf(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private String whereOf(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case PROMOS:
			return selection;
		case PROMO_ID:
			return TablePromo._ID + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String[] argsOf(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != PROMO_ID) {
			return selectionArgs;
		}
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[extra + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}
}
