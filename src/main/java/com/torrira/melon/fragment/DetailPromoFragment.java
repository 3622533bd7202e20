/*
 * Shows one promo row from a content provider and marks it as read. onCreate takes the row id from
 * the end of the argument URI and starts an async update that sets read_flag. Each onResume
 * queries the row, and onQueryComplete hands the cursor to showPromo, which fills the views, loads
 * the image and, when the row has a desc_url but desc_loaded is 0, fetches an HTML description
 * over the network. A successful fetch replaces the shown text and writes desc and desc_loaded=1
 * back to the row, so later openings skip the request. A failed fetch offers a retry dialog, and
 * the pending request is kept in a field so onDestroyView can cancel it.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrira.melon.R;
import com.torrira.melon.activity.ShowImageActivity;
import com.torrira.melon.db.NotifyingAsyncQueryHandler;
import com.torrira.melon.db.NotifyingAsyncQueryHandler.AsyncQueryListener;
import com.torrira.melon.db.tables.TablePromo;
import com.torrira.melon.network.RequestManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import timber.log.Timber;

public class DetailPromoFragment extends BaseFragment implements
		AsyncQueryListener, OnClickListener {

	private static final String ARGS_URI_PROMO = "argument.DetailPromoFragment.uri_promo";
	private static final String STATE_URI_PROMO = "state.DetailPromoFragment.uri_promo";
	private static final String REQUEST_TAG_DESCRIPTION_PROMO = "request.DetailPromoFragment.description_promo";

	/**
	 * Tokens tell the async callbacks apart; the read-flag update is started with a null listener,
	 * and onUpdateComplete has no case for it.
	 */
	private static final int TOKEN_QUERY_PROMO_DETAIL = 1;
	private static final int TOKEN_UPDATE_READ_FLAG = 2;
	private static final int TOKEN_UPDATE_DESC_LOADED_FLAG = 3;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private TextView textSubject, textDescription;
	private ImageView imagePromo;
	private Button buttonClose;
	private ViewStub stubProgressDescription;
	private Uri uriPromo;
	private String descUrl;
	private StringRequest descriptionRequest;
	private static final int TASK_GET_FULL_DESC = 1;

	/**
	 * The URI stored here is read back in onCreate, which finishes the host activity if it is
	 * null.
	 */
	public static DetailPromoFragment newInstance(Uri uriPromo) {
		Bundle args = new Bundle();
		args.putParcelable(ARGS_URI_PROMO, uriPromo);

		DetailPromoFragment fragment = new DetailPromoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uriPromo = (Uri) getArguments().getParcelable(ARGS_URI_PROMO);
		if (uriPromo == null) {
			getActivity().finish();
		} else {
			Timber.i("Uri Promo : %s", uriPromo);

			try {
				// the promo id is the last path segment of the uri
				int currUriPos = uriPromo.toString().lastIndexOf("/") + 1;
				int promoId = Integer.parseInt(uriPromo.toString().substring(
						currUriPos));
				Timber.i("promoId : %d", promoId);

				NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
						getActivity().getContentResolver(), null);
				// update promo flag di local db
				ContentValues cv = new ContentValues();
				cv.put("read_flag", 1);
				// This update targets the table URI with an _id selection and uses the id string
				// as cookie, unlike updateDesc, which targets uriPromo directly.
				queryHandler.startUpdate(TOKEN_UPDATE_READ_FLAG,
						String.valueOf(promoId), TablePromo.CONTENT_URI, cv,
						"_id=?", new String[] { String
								.valueOf(promoId) });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The stub drawable covers loading, empty-URI and failure cases; disk caching is what lets
		// the image click handler find the cached file later.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).build();

		View rootView = inflater.inflate(R.layout.fragment_detail_promo, container,
				false);

		// findViewById
		textSubject = (TextView) rootView.findViewById(R.id.text_subject);
		imagePromo = (ImageView) rootView.findViewById(R.id.image_promo);
		textDescription = (TextView) rootView
				.findViewById(R.id.text_description);
		stubProgressDescription = (ViewStub) rootView
				.findViewById(R.id.stub_progress_desc_detail_promo);
		// Progress shows from the start and stays until showPromo decides whether a network fetch
		// is needed.
		stubProgressDescription.setVisibility(View.VISIBLE);
		buttonClose = (Button) rootView.findViewById(R.id.button_close);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The row is queried again on every resume, so coming back re-runs showPromo and may
		// re-request the description if desc_loaded is still 0.
		buttonClose.setOnClickListener(this);

		// start query
		NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
				getActivity().getContentResolver(), this);
		queryHandler.startQuery(TOKEN_QUERY_PROMO_DETAIL, "Query Promo Detail",
				uriPromo, TablePromo.ALL_COLUMNS, null, null, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps Volley from delivering a response that would touch views that no longer
		// exist.
		if (descriptionRequest != null) {
			descriptionRequest.cancel();
		}
		Timber.d("onDestroyView");
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch (token) {

		case TOKEN_QUERY_PROMO_DETAIL:
			Timber.i("Query cookie : %s", cookie);
			// A missing or empty result finishes the activity; this branch closes the cursor
			// itself, while showPromo closes it on the other path.
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				getActivity().finish();
			} else {
				showPromo(cursor);
			}
			break;

		default:
			Timber.e("Unknown Query Token");
			break;
		}
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		switch (token) {

		// Only the description update reports here; result is the number of rows changed.
		case TOKEN_UPDATE_DESC_LOADED_FLAG:
			Timber.i("Update cookie : %s Result : %s", cookie, result);
			break;

		default:
			Timber.e("Unknown Update Token");
			break;
		}
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (vId == R.id.button_close) {
			getActivity().finish();
		}
	}

	private void showPromo(Cursor cursor) {
		cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String strSubject = cursor.getString(cursor
				.getColumnIndexOrThrow("subject"));
		String strDesc = cursor.getString(cursor
				.getColumnIndexOrThrow("desc"));
		String imgUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("img_url"));
		descUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("desc_url"));
		int loadedFlag = cursor.getInt(cursor
				.getColumnIndexOrThrow("desc_loaded"));

		// Make sure we close the cursor
		if (cursor != null) {
			cursor.close();
		}
		Timber.d("Desc URL : %s", descUrl);
		Timber.d("Loaded Flag : %d", loadedFlag);

		// A null or empty desc_url, or desc_loaded of 1, hides the progress and keeps the stored
		// desc; only a non-empty URL with desc_loaded 0 triggers a fetch.
		if (descUrl != null && descUrl.length() > 0 && loadedFlag == 0) {
			requestDescription();
		} else {
			stubProgressDescription.setVisibility(View.GONE);
		}

		textSubject.setText(strSubject);
		textSubject.setSelected(true);

		// The full-screen click handler is attached only after a successful load, using the file
		// found in the disk cache built from the same cache directories and hash-code file naming.
		imageLoader.displayImage(imgUrl, imagePromo, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Timber.i("Image Loading Success, Uri : %s", imageUri);

						if (imageUri != null) {
							// Get filePath
							final File filePath = DiskCacheUtils
									.findInCache(
											imageUri,
											new UnlimitedDiskCache(
													StorageUtils.getCacheDirectory(getActivity()),
													StorageUtils.getCacheDirectory(
															getActivity(),
															false),
													new HashCodeFileNameGenerator()));

							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent showPictureIntent = new Intent(
											getActivity(),
											ShowImageActivity.class);
									showPictureIntent.setData(Uri
											.fromFile(filePath));
									startActivity(showPictureIntent);
								}
							});
						}
					}
				});

		// The stored description is shown at once even while a fetch is pending; a successful
		// response replaces it. LinkMovementMethod makes links in the HTML clickable.
		textDescription.setText(Html.fromHtml(strDesc), BufferType.SPANNABLE);
		textDescription.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void requestDescription() {
		Timber.i("Request Description");
		// Shown again here because the retry dialog calls this method after the error callback has
		// hidden the progress.
		stubProgressDescription.setVisibility(View.VISIBLE);

		// The field is overwritten on each call, so onDestroyView cancels only the latest request.
		descriptionRequest = new StringRequest(Request.Method.GET,
				descUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						stubProgressDescription.setVisibility(View.GONE);

						if (response != null) {
							// Text Desc, HTML
							textDescription.setText(
									Html.fromHtml(response),
									BufferType.SPANNABLE);
							textDescription
									.setMovementMethod(LinkMovementMethod
											.getInstance());

							// Storing the text with desc_loaded=1 makes the next showPromo use it
							// instead of fetching again.
							updateDesc(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stubProgressDescription.setVisibility(View.GONE);

						// The Volley error message is passed into the retry dialog text.
						onError(error.getMessage());
					}
				});

		RequestManager.getInstance()
				.addToRequestQueue(descriptionRequest);
	}

	/**
	 * The result comes back through onUpdateComplete under TOKEN_UPDATE_DESC_LOADED_FLAG, where it
	 * is only logged.
	 */
	private void updateDesc(String content) {
		NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
				getActivity().getContentResolver(), this);
		ContentValues cv = new ContentValues();
		cv.put("desc_loaded", 1);
		cv.put("desc", content);
		queryHandler.startUpdate(TOKEN_UPDATE_DESC_LOADED_FLAG,
				"Update Desc Loaded Flag", uriPromo, cv, null, null);
	}

	private void onError(String errMsg) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(R.string.error);
		String message = String.format(
				getString(R.string.msg_error_dialog_retry), errMsg);
		adb.setMessage(message);

		// Yes restarts the whole request, with progress shown again; No only dismisses, leaving
		// the stored description in place.
		adb.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestDescription();
					}
				});

		adb.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		adb.create().show();
	}

}
