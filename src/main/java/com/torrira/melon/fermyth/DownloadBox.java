/*
 * Shows a confirmation dialog for a list of selected songs and, on OK, records each song for
 * download and hands off to the download queue screen. The first constructor takes the DRM choice
 * from its caller and the account; the second reads the allowed formats from the local database.
 * For DRM, a background loop goes song by song through a lyric request, then a purchase request,
 * then a song-detail request, where the lyric and purchase success listeners start the next step.
 * The lyric request is sent from the loop thread and the other two each from a new thread, and
 * every sending thread blocks on a Volley RequestFuture held in a shared field until a listener
 * completes it. The non-DRM path requests song details directly, and the detail listener for the
 * last position calls download(true), while errors call download(false).
 */
package com.torrira.melon.fermyth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.activity.DownloadQue;
import com.torrira.melon.bean.Song;
import com.torrira.melon.bean.SongParcelable;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.request.PurchaseRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * Is the click listener for the dialog's OK and Cancel buttons; the second constructor also
 * registers the dcf and mp3 radio buttons, whose ids match neither branch of onClick.
 */
public class DownloadBox implements View.OnClickListener{

	private static final String TAG = "DownloadBox";

	private final String REQUEST_TAG_SONGLYRIC = "melon.song.lyric";
	private final String REQUEST_TAG_SONGPURCHASE = "melon.song.purchase";
	private final String REQUEST_TAG_SONGDETAIL = "melon.song.detail";

	/**
	 * The songs to process; onClick may replace it with a reordered or reduced list, and the
	 * detail listener writes updated items back by position.
	 */
	private List<DataList> dataSelected = new ArrayList<>();
	private Context context;
	private Activity activity;
	private DownloadFunction downFunc;
	private Dialog choiceDialog;
	private Button ok;
	private Button cancel;
	private RadioButton dcf;
	private RadioButton mp3;
	private InternetChecking checkInternet;
	private TodoDbAdapter dbHelper;
	/**
	 * "D" or "N", read when a purchase request is built.
	 */
	private String drmType;
	/**
	 * Appended to the target file path and recorded per song id after its details arrive.
	 */
	private String contentType;
	/**
	 * Text of column 1 of the first settings row, e.g. 320 becomes "320"; stays null if the
	 * settings table has no row.
	 */
	private String bit;
	private int userId;
	/**
	 * Target file is PATH + songId + contentType, e.g. song 123 as DRM gives
	 * ".../download/torrira/123.dcf".
	 */
	private String PATH = Environment.getExternalStorageDirectory()+"/download/torrira/";
	private ProgressDialog progressDialog;

	/**
	 * Each send overwrites these fields, so the listeners complete whichever future was assigned
	 * most recently.
	 */
	private RequestFuture<DataList> mFutureLyric;
	private RequestFuture<DataList> mFuturePurchase;
	private RequestFuture<DataList> mFutureDetailSong;
	/**
	 * Lyric path for the song the DRM loop is on; reset to "" per song and set only by a lyric
	 * response longer than 10 characters.
	 */
	private String slfFilePath;
	private boolean result;
	/**
	 * Set to 1 by a 420 purchase error and chooses the limit-over toast in download; reset to 0
	 * for each looped song and on purchase success.
	 */
	private int logError = 0;

	/**
	 * Collects one Song per item the DRM loop handles.
	 */
	private SongParcelable dataParcer = new SongParcelable();
	private AccountManagerHelper mAccountManagerHelper;

	/**
	 * Set only by the first constructor; in the second it stays false, so OK takes the non-DRM
	 * branch.
	 */
	private boolean isDRM;

	@SuppressWarnings("deprecation")
	public DownloadBox(List<DataList> items, boolean isDRM,
					   Context mainContext, Activity mainActivity){
		Timber.d("DownloadBox created");
		this.dataSelected = items;
		this.isDRM = isDRM;
		this.context = mainContext;
		this.activity = mainActivity;

		mAccountManagerHelper = AccountManagerHelper.getInstance();
		String userId = mAccountManagerHelper
				.getUserData("user_data.user_id");

		checkInternet = new InternetChecking(activity);
		dbHelper = new TodoDbAdapter(context);
		// Integer.parseInt throws NumberFormatException if the stored user id is not numeric,
		// before any dialog is built.
		downFunc = new DownloadFunction(context,activity,Integer.parseInt(userId));
		this.drmType = (isDRM) ? "D" : "N";
		Timber.d("DownloadBox DRM Type = %s", drmType);
		this.contentType = (isDRM) ? ".dcf" : ".mp3";
		Timber.d("DownloadBox Content Type = %s", contentType);
		dbHelper.open();
		Cursor cur = dbHelper.getSetting();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}
		if(cur.moveToFirst()){
			this.bit = Integer.toString(cur.getInt(1));	
		}
		dbHelper.close();
		this.userId = Integer.parseInt(userId);
		choiceDialog = new Dialog(context);
		choiceDialog.setTitle(R.string.download_confirmation);
		choiceDialog.setContentView(R.layout.dialog_download);

		TextView tvs = (TextView)choiceDialog.findViewById(R.id.NumberSelection);

		int size = dataSelected.size();
		// getQuantityString picks the plural form for size, and the label is the number followed
		// by it, e.g. 3 gives "3" plus the plural text.
		String songSelected = TorriRaApp.getInstance().getResources().getQuantityString(R.plurals.song_selected, size);
		tvs.setText( size + songSelected );

		ok = (Button)choiceDialog.findViewById(R.id.OK);
		ok.setOnClickListener(this);
		cancel = (Button)choiceDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		dcf = (RadioButton)choiceDialog.findViewById(R.id.dcf);
		// Both format buttons are hidden here because the format was fixed by the isDRM argument.
		dcf.setVisibility(View.GONE);
		mp3 = (RadioButton)choiceDialog.findViewById(R.id.mp3);
		mp3.setVisibility(View.GONE);

		boolean drm = mAccountManagerHelper
				.getUserData("user_data.service_drm")
				.equalsIgnoreCase("Y");

		mAccountManagerHelper
				.getUserData("user_data.service_non_drm")
				.equalsIgnoreCase("Y");

		// For example, a non-DRM request is always allowed, while a DRM request with service_drm
		// other than "Y" leaves OK disabled.
		if(drm || !isDRM){
			ok.setEnabled(true);
		}else{
			ok.setEnabled(false);
		}

		choiceDialog.show();
	}

	@SuppressWarnings("deprecation")
	public DownloadBox(List<DataList> data, Context mainContext, Activity mainActivity,int userId){
		this.dataSelected = data;
		this.context = mainContext;
		this.activity = mainActivity;
		checkInternet = new InternetChecking(activity);
		dbHelper = new TodoDbAdapter(context);
		downFunc = new DownloadFunction(context,activity,userId);
		// Defaults to DRM; the checks below may switch to MP3.
		this.drmType = "D";
		this.contentType = ".dcf";
		// showProgress(true) creates a new dialog anyway, so this instance is only a placeholder
		// until then.
		progressDialog = new ProgressDialog(context);
		dbHelper.open();
		Cursor cur = dbHelper.getSetting();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}
		if(cur.moveToFirst()){
			this.bit = Integer.toString(cur.getInt(1));	
		}
		dbHelper.close();
		this.userId = userId;
		choiceDialog = new Dialog(context);
		choiceDialog.setTitle(R.string.download_confirmation);
		choiceDialog.setContentView(R.layout.download_dialog);

		TextView tvs = (TextView)choiceDialog.findViewById(R.id.NumberSelection);

		int size = dataSelected.size();
		String songSelected = TorriRaApp.getInstance().getResources().getQuantityString(R.plurals.song_selected, size);

		tvs.setText( size + songSelected );
		ok = (Button)choiceDialog.findViewById(R.id.OK);
		ok.setOnClickListener(this);
		cancel = (Button)choiceDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		DatabaseFunction df = new DatabaseFunction(context);
		// From the branches below, index 0 allows the dcf format and index 1 the mp3 format, each
		// as 1 or 0.
		int[] nilai = df.checkDrmType(userId);
		dcf = (RadioButton)choiceDialog.findViewById(R.id.dcf);
		mp3 = (RadioButton)choiceDialog.findViewById(R.id.mp3);
		// Both formats allowed: neither button is checked and drmType stays "D".
		if(nilai[0] == 1 && nilai[1] ==1 ){
			dcf.setChecked(false);
			mp3.setChecked(false);
			dcf.setOnClickListener(this);
			mp3.setOnClickListener(this);
		}else if( nilai[0] == 0 && nilai[1] ==1 ){
			dcf.setChecked(false);
			drmType = "N";
			contentType = ".mp3";
			dcf.setEnabled(false);
			mp3.setChecked(true);
		}else if( nilai[0] == 1 && nilai[1] ==0 ){
			mp3.setChecked(false);
			drmType = "D";
			contentType = ".dcf";
			mp3.setEnabled(false);
			dcf.setChecked(true);
		}else if( nilai[0] == 0 && nilai[1] ==0 ){
			dcf.setChecked(false);
			mp3.setChecked(false);
			dcf.setEnabled(false);
			mp3.setEnabled(false);
			ok.setEnabled(false);
		}
		choiceDialog.show();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.OK) {
			// An empty selection makes OK do nothing and the dialog stays open.
			if(dataSelected.size() > 0){
				if(checkInternet.isInternetOn()){
					Timber.d("onClick DRM Type = %s", drmType);
					Timber.d("onClick Content Type = %s", contentType);

					if(isDRM){
						List<DataList> selectedSame = new ArrayList<>();
						List<DataList> selectedDiff = new ArrayList<>();
						dbHelper.open();
						// A song counts as already downloaded when the local database returns any
						// row for its id.
						for (int n = 0; n < dataSelected.size(); n++) {
							DataList data = dataSelected.get(n);
							final Cursor cursor = dbHelper.fetchAllSongBySong(data.getSongId());
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
								activity.startManagingCursor(cursor);
							}
							if(cursor.getCount() > 0){
								selectedSame.add(data);
							} else {
								selectedDiff.add(data);
							}
						}
						dbHelper.close();
						// Dismissed before asking, so the Yes/No dialog replaces it.
						choiceDialog.dismiss();
						if(selectedSame.size() > 0) {
							AlertDialog.Builder pesan = new AlertDialog.Builder(context);
							pesan.setMessage(R.string.song_was_downloaded)
									.setCancelable(false)
									.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Yes keeps every song, already present ones first,
											// e.g. [A(present), B, C(present)] becomes [A, C, B].
											List<DataList> arrDataList = new ArrayList<>(selectedSame);
											arrDataList.addAll(selectedDiff);
											dataSelected = arrDataList;
											toDoDownload();
										}
									})
									.setNegativeButton(activity.getString(R.string.no),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// No keeps only new songs; if all were present,
											// nothing is downloaded.
											if(selectedDiff.size() > 0){
												List<DataList> arrDataList = new ArrayList<>(selectedDiff);
												dataSelected = arrDataList;
												toDoDownload();
											}
										}
									});
							AlertDialog alert = pesan.create();
							alert.show();
						} else {
							// No song is present, so the selection is used unchanged.
							toDoDownload();
						}
					} else {
						Timber.d("Non DRM Progress");
						showProgress(true);
						drmType = "N";
						contentType = ".mp3";
						// Each item starts its own detail thread at once, without waiting for the
						// previous one.
						for (int i = 0; i < dataSelected.size(); i++) {
							DataList buyItem = dataSelected.get(i);

							int downId = buyItem.getDownId();

							Timber.d("Download Album");
							buyItem.setBolProgress(true);
							// The download id, as text, becomes the message stored with the song
							// by the detail listener.
							buyItem.setMessage(String.valueOf(downId));
							buyItem.setSlfLyricFilePath("");

							futureSongDetail(buyItem, i);

						}
					}
				}else{
					Toast.makeText(context, R.string.no_internet_conn	, Toast.LENGTH_SHORT).show();
					choiceDialog.dismiss();
				}
			}
		}else if (v.getId() == R.id.cancel) {
			choiceDialog.dismiss();
		}
	}

	/**
	 * Builds a Song for each selected item and appends it to dataParcer, then returns result,
	 * which is set to false here; Integer.valueOf throws NumberFormatException for a non-numeric
	 * genre id.
	 */
	private boolean insertDB(){

		dbHelper.open();
		result = false;
		for (int i = 0; i < dataSelected.size(); i++) {
			slfFilePath = "";
			DataList buyItem = dataSelected.get(i);
			Timber.d(buyItem.getGenreId());
			Song s = new Song(buyItem.songId,buyItem.songName,buyItem.artistName,buyItem.albumName,PATH+buyItem.songId+this.contentType, buyItem.albumId,buyItem.playtime,Integer.valueOf(buyItem.getGenreId()),buyItem.slfLyricYN);
			dataParcer.add(s);
		}

		return result;

	}

	/**
	 * Showing always creates a fresh dialog in the field, so hiding dismisses the most recently
	 * shown one.
	 */
	private void showProgress(boolean show){
		if(show){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}else{
			progressDialog.dismiss();
		}
	}

	/**
	 * slfFilePath is "" when no usable lyric path came back, or null after a 420 lyric error.
	 */
	private void futurePurchase(final DataList buyItem, final int position, String slfFilePath) {

		Timber.d("futurePurchase");

		final String tempSlfFilePath = slfFilePath;
		final PurchaseRequest purchaseRequest = new PurchaseRequest.Builder(userId,buyItem.songId,drmType,0)
				.setOtaDownYN("Y")
				.build();

		// Sends the request once, with the real listeners, which forward their outcome into the
		// future. The thread then blocks on get() until that happens.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final RequestFuture<DataList> requestFuturePurchase = RequestFuture.newFuture();
				// Assigned before sending so the listeners created below complete this future.
				mFuturePurchase = requestFuturePurchase;

				try {
					Timber.d("Purchase sent - %d", position);
					MelonRequestManager.getInstance(context).purchaseSong2(
							successPurchaseListener(buyItem, position, tempSlfFilePath),
							errorPurchaseListener(buyItem, position, tempSlfFilePath),
							purchaseRequest, REQUEST_TAG_SONGPURCHASE);

					Timber.d("Block with requestFuturePurchase - %d", position);
					mFuturePurchase.get();
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void futureSongDetail(final DataList buyItem, final int position) {

		Timber.d("futureSongDetail");

		final int songId = buyItem.songId;

		new Thread(new Runnable() {
			@Override
			public void run() {
				final RequestFuture<DataList> requestFutureDetailSong =
						RequestFuture.newFuture();
				// Sent once, with the real listeners, which complete the future.
				mFutureDetailSong = requestFutureDetailSong;

				try {
					Timber.d("DetailSong sent - %d", position);
					MelonRequestManager.getInstance(context).getDetailSong2(
							successSongDetailListener(buyItem, position),
							errorSongDetailListener(position),
							songId, REQUEST_TAG_SONGDETAIL);

					Timber.d("Block with requestFutureDetailSong - %d", position);
					mFutureDetailSong.get();
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Called from the listeners with true once the last song is recorded, or with false on a
	 * failure.
	 */
	private void download(boolean result) {
		showProgress(false);
		if(result){
			if(logError == 1){
				Toast.makeText(context, R.string.download_limit_over,
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.prepare_download_start,
						Toast.LENGTH_SHORT).show();
			}
			Intent myIntent = DownloadQue.newIntent(context, false);
			activity.startActivity(myIntent);
			// A new queue screen is started first; if the current screen is itself DownloadQue, it
			// is closed so only the new one remains.
			if(activity.getClass().equals(DownloadQue.class)){
				activity.finish();
			}
			// Status 0 in the "download" preferences is taken as idle, and only then is the
			// progress reset and DownloadFunction started; any other value skips starting it.
			int isDownloading = context.getSharedPreferences("download", Context.MODE_PRIVATE).getInt("status", 0);
			if(isDownloading == 0){
				try{
					context.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putString("percent", "0").commit();
					downFunc.download();
				}catch(Exception e){
					Timber.e(e, "Exception Occurred : %s", e.getMessage());
				}
			}
			choiceDialog.dismiss();
		}else{
			Timber.w("Download Error : %b", result);
			if(logError == 1){
				Toast.makeText(context, R.string.download_limit_over,
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.download_timeout,
						Toast.LENGTH_SHORT).show();
			}
			choiceDialog.dismiss();
		}
	}

	private Response.Listener<DataList> successCheckLyricListener(final DataList buyItem, final int position) {
		return new Response.Listener<DataList>() {
			@Override
			public void onResponse(DataList response) {
				if (response != null) {
					if (response.slfLyricFilePath != null
							&& response.slfLyricFilePath.length() > 10) {
						slfFilePath = response.slfLyricFilePath;
					}
					Timber.i("Success Lyric: %s", response.slfLyricFilePath);
					// The path is handed on before the future lets the loop reset it for the next song.
					futurePurchase(buyItem, position, slfFilePath);
					mFutureLyric.onResponse(response);
				}

			}
		};
	}

	private Response.ErrorListener errorCheckLyricListener(final DataList buyItem, final int position) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.i("Error Lyric %d", position);
				mFutureLyric.cancel(true);
				// Completing with an error makes the loop's get() throw ExecutionException, which
				// it catches before moving to the next song.
				mFutureLyric.onErrorResponse(error);
				if (error.networkResponse != null)
					if (error.networkResponse.statusCode == 420) {
						Timber.w("Doesnt have Lyric");
						futurePurchase(buyItem, position, null);
					} else {
						download(false);
					}
				else {
					Timber.w("errorCheckLyricListener networkResponse null");
					download(false);
				}
			}
		};
	}

	private Response.Listener<DataList> successPurchaseListener(
			final DataList buyItem, final int position, String slfFilePath) {
		return new Response.Listener<DataList>() {
			@Override
			public void onResponse(DataList response) {
				if (response != null) {
					logError = 0;
					buyItem.setBolProgress(true);
					// The server message replaces the earlier value and is stored with the song by
					// the detail listener.
					buyItem.setMessage(response.message);
					buyItem.setSlfLyricFilePath(slfFilePath);

					Timber.i("Success");
					// The purchase future is completed before the detail request starts, releasing
					// the purchase thread.
					mFuturePurchase.onResponse(response);
					futureSongDetail(buyItem, position);
				}

			}
		};
	}

	private Response.ErrorListener errorPurchaseListener(final DataList buyItem,
														 final int position, final String slfFilePath) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.i("Error Purchase %d", position);
				mFuturePurchase.cancel(true);
				mFuturePurchase.onErrorResponse(error);
				if (error.networkResponse != null)
					if (error.networkResponse.statusCode == 500) {
						futurePurchase(buyItem, position, slfFilePath);
					} else if (error.networkResponse.statusCode == 420) {
						Timber.w("errorPurchaseListener Download limit is over");
						logError = 1;

						// For example, a limit error on the first song shows the limit toast and
						// opens nothing, while one on the third song opens the queue for the songs
						// already handled.
						if (position == 0) {
							download(false);
						} else {
							download(true);
						}
					} else if(error.networkResponse.statusCode == 403){
						Timber.w("errorPurchaseListener Failure to authenticate user");
						download(false);
					}
			}
		};
	}

	private Response.Listener<DataList> successSongDetailListener(
			final DataList buyItem, final int position) {
		return new Response.Listener<DataList>() {
			@Override
			public void onResponse(DataList response) {
				if (response != null) {
					buyItem.setGenreId(response.genreId);
					Timber.d("Download GenreId = %s", response.genreId);
					buyItem.setArtistId(response.artistId);
					buyItem.setAlbumId(response.albumId);
					buyItem.setPlaytime(response.playtime);

					// Written back by position, so the list must not be replaced while requests
					// are in flight.
					dataSelected.set(position, buyItem);

					dbHelper.open();
					// Integer.parseInt throws NumberFormatException if the detail response carries
					// a non-numeric genre id.
					dbHelper.addSongDownload(buyItem.getSongId(),
							buyItem.getSongName(), buyItem.artistId,
							buyItem.getArtistName(),
							Integer.parseInt(buyItem.getGenreId()), "", buyItem.albumId,
							response.albumName, buyItem.playtime, 0, buyItem.slfLyricYN,
							userId, buyItem.slfLyricFilePath,
							buyItem.message);

					dbHelper.close();

					Timber.d("successSongDetailListener Content Type = %s", contentType);
					DatabaseFunction databaseFunction =
							new DatabaseFunction(context);
					// Deleting first keeps one type record per song, e.g. song 123 is stored as
					// "123" with ".dcf".
					databaseFunction.deleteType(Integer.toString(buyItem.songId));
					databaseFunction.insertType(Integer.toString(buyItem.songId), contentType);

					Timber.d(buyItem.songName);
					Timber.i("successSongDetailListener Success");
					mFutureDetailSong.onResponse(response);


					// Only the callback for the last position starts the queue, e.g. position 2 of
					// 3 songs.
					if(position == dataSelected.size()-1){
						download(true);
						// The cover is fetched on its own thread so download(true) does not wait
						// for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Timber.i("successSongDetailListener Download cover album");
								Utils.downloadCover(buyItem.albumId, buyItem.songId);
							}
						}).start();
					}
				}

			}
		};
	}

	private Response.ErrorListener errorSongDetailListener(final int position) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.i("errorSongDetailListener Error %d", position);
				mFutureDetailSong.cancel(true);
				mFutureDetailSong.onErrorResponse(error);
				// Any detail failure ends the run through download(false) with the timeout or
				// limit toast.
				download(false);
			}
		};
	}

	private void toDoDownload(){
		Timber.d("DRM Progress");
		showProgress(true);
		drmType = "D";
		contentType = ".dcf";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; songs go one at a time because get() below waits for
				// the lyric listeners.
				for (int i = 0; i < dataSelected.size(); i++) {
					slfFilePath = "";
					logError = 0;
					DataList buyItem = dataSelected.get(i);
					Timber.d("%s - %d", buyItem.getGenreId(), i);

					// Runs inline on this thread, so each cover download delays that song's lyric
					// request.
					Utils.downloadCover(buyItem.getAlbumId(), buyItem.songId);

					Song s1 = new Song(buyItem.getSongId(),
							buyItem.getSongName(),
							buyItem.getArtistName(),
							buyItem.getAlbumName(),
							PATH + buyItem.getSongId() + contentType,
							buyItem.getAlbumId(),
							buyItem.getPlaytime(),
							Utils.parseStringToInt(buyItem.getGenreId()),
							buyItem.getSlfLyricYN());
					dataParcer.add(s1);

					final RequestFuture<DataList> requestFutureLyric = RequestFuture.newFuture();
					// Sent once, with the real listeners, which complete the future.
					mFutureLyric = requestFutureLyric;

					try {
						Timber.d("Lyric sent - %d", i);
						MelonRequestManager.getInstance(context).getSongLyric2(
								successCheckLyricListener(buyItem, i),
								errorCheckLyricListener(buyItem, i),
								buyItem.getSongId(), REQUEST_TAG_SONGLYRIC);

						Timber.d("Block with requestFutureLyric - %d", i);
						// Only the lyric step is awaited here; purchase and detail continue on
						// their own threads, so the next lyric request can go out before earlier
						// purchases finish.
						mFutureLyric.get();
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

}
