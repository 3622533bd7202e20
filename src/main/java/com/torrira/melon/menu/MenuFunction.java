package com.torrira.melon.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.activity.LayananKonsumenActivity;
import com.torrira.melon.activity.LoginActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.activity.ScreenAbout;
import com.torrira.melon.activity.SettingActivity;
import com.torrira.melon.bean.PlayListAdapter;
import com.torrira.melon.bean.PlayListAdapterDialog;
import com.torrira.melon.bean.Song;
import com.torrira.melon.bean.SongAdapter;
import com.torrira.melon.bean.SongAdapterAddList;
import com.torrira.melon.bean.SongAdapterList;
import com.torrira.melon.bean.SongParcelable;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.AddLocalPlaylistEvent;
import com.torrira.melon.event.AddMyPlaylistEvent;
import com.torrira.melon.event.BackPressEvent;
import com.torrira.melon.event.DeleteLocalPlaylistEvent;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.event.DeleteMyPlaylistEvent;
import com.torrira.melon.event.RemoveMyPlaylistEvent;
import com.torrira.melon.event.UpdateLocalPlaylistEvent;
import com.torrira.melon.event.UpdateMyPlaylistEvent;
import com.torrira.melon.fermyth.DownloadBox;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.fragment.ShareDialogFragment;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.AddMyPlaylistRequest;
import com.torrira.melon.network.request.MyPlaylistsRequest;
import com.torrira.melon.network.request.UpdateMyPlaylistRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.network.result.Success;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.task.TaskListener;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.FilenameFilterManager;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements TaskListener for onTaskCompleted, which records a logged-in state in shared
 * preferences.
 */
public class MenuFunction implements TaskListener {

	/**
	 * Intent actions that the add and update success listeners set on the MainActivity intent when
	 * the menu runs in another activity, so the intent that brings MainActivity forward names the
	 * kind of playlist change.
	 */
	public static final String ACTION_MY_PLAYLIST_ADD = "com.melon.menu.MenuFunction.ACTION_MY_PLAYLIST_ADD";
	public static final String ACTION_MY_PLAYLIST_UPDATE = "com.melon.menu.MenuFunction.ACTION_MY_PLAYLIST_UPDATE";

	/**
	 * Volley request tags. The ADD and EDIT tags are also passed to cancelPendingRequests by the
	 * dismiss overrides of the online dialogs, so pending requests sent under those tags are
	 * dropped when such a dialog closes.
	 */
	public final String REQUEST_TAG_MYPLAYLIST_LOAD = "melon.playlist.my.load";
	public final String REQUEST_TAG_ADDMYPLAYLIST = "melon.playlist.my.add";
	public final String REQUEST_TAG_RMVMYPLAYLIST = "melon.playlist.my.remove";
	public final String REQUEST_TAG_EDITMYPLAYLIST = "melon.playlist.my.edit";
	public final String REQUEST_TAG_SHAREMYPLAYLIST = "melon.playlist.my.share";
	public final String REQUEST_TAG_SCRAPMYPLAYLIST = "melon.playlist.my.scrap";
	public final String REQUEST_TAG_HISTORY_MP3_DOWNLOAD = "request.MenuFunction.history.mp3";
	public final String REQUEST_TAG_SONG_DETAIL = "request.MenuFunction.song.detail";

	private int logStatus;

	/**
	 * Server-side user id sent with every online request; it stays 0 when there is no account or
	 * the account has no user_data.user_id entry.
	 */
	private int userId = 0;

	private Context context;
	private Activity activity;

	private TodoDbAdapter dbHelper;

	/**
	 * Base folder for downloads on external storage; Song objects built from the database get this
	 * plus the song id as their path.
	 */
	private String PATH = Environment.getExternalStorageDirectory() + "/download/torrira/";

	private AccountManagerHelper mAccountManagerHelper;

	private SongParcelable dataParcer = new SongParcelable();

	private InternetChecking checkInternet;

	private String price;

	private String songId;
	private String itemName;

	private Cursor cursor;

	/**
	 * Shared by all online requests. It is created in the constructor, set to null by the dismiss
	 * overrides of the two online dialogs, and rebuilt by showProgress when it is next needed.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Kept as fields so the success and error listeners, which run after the response arrives, can
	 * dismiss the dialog that started the request.
	 */
	private CreatePlaylistDialog createOnlinePlaylistDialog = null;
	private RenameOnlinePlaylistDialog renameOnlinePlaylistDialog = null;
	private RenameLocalPlaylistDialog renameLocalPlaylistDialog = null;

	/**
	 * Holds the most recent alert built by several methods; the chooser click handler in
	 * addToOnlinePlaylist reads it to close the playlist chooser.
	 */
	private AlertDialog alert;

	/**
	 * Leaves context, activity, dbHelper and progressDialog unset, so the other methods need an
	 * instance made with the two-argument constructor.
	 */
	public MenuFunction() {

	}

	/**
	 * Reads the logged-in user's id only once, so a later change of account is not seen by this
	 * instance.
	 */
	public MenuFunction(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;

		mAccountManagerHelper = AccountManagerHelper.getInstance();

		if (mAccountManagerHelper.getAccount() != null) {
			String accountUserId = mAccountManagerHelper
					.getUserData("user_data.user_id");

			if (accountUserId != null) {
				// parseInt throws NumberFormatException if the stored id is not a plain decimal
				// integer, for example "12a".
				userId = Integer.parseInt(accountUserId);
			}
		}

		dbHelper = new TodoDbAdapter(this.context);
		checkInternet = new InternetChecking(this.activity);
		progressDialog = new ProgressDialog(this.activity);
	}

	/**
	 * The navigation methods below start the target activity with no extras, on top of the calling
	 * activity.
	 */
	public void loginUser() {
		Intent intent = new Intent(this.activity, LoginActivity.class);
		this.activity.startActivity(intent);
	}

	public void doMenuAbout() {
		Intent myIntent = new Intent(context, ScreenAbout.class);
		activity.startActivity(myIntent);
	}

	public void doMenuLayananKonsumen() {
		Intent myIntent = new Intent(context, LayananKonsumenActivity.class);
		activity.startActivity(myIntent);
	}

	public void doMenuSetting() {
		Intent intent = new Intent(this.context, SettingActivity.class);
		this.activity.startActivity(intent);
	}

	/**
	 * Marks every row as selected. Each item of names that is not yet in dataSelected gets
	 * checkBefore true and is appended, so items selected earlier are not added twice. A fresh
	 * SongAdapter built with selectAll true then replaces the list view's adapter so all rows
	 * redraw checked. Example: names A, B, C with dataSelected holding B ends with dataSelected B,
	 * A, C.
	 */
	public void doMenuSelectAll(ArrayList<DataList> dataSelected,
			final ArrayList<DataList> names, final ListView lv) {
		Boolean selectAll = true;

		for (int i = 0; i < names.size(); i++) {
			if (!(dataSelected.contains(names.get(i)))) {
				names.get(i).setCheckBefore(true);
				dataSelected.add(names.get(i));
			}
		}
		final SongAdapter adapter1 = new SongAdapter(activity, names,
				selectAll, false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}

	/**
	 * Empties the caller's dataSelected in place and clears every row's checkBefore flag, then
	 * sets a new adapter with selectAll false so the rows redraw unchecked. The list object itself
	 * is kept, so other code holding it sees the empty selection.
	 */
	public void doMenuDeselectAll(ArrayList<DataList> dataSelected,
			ArrayList<DataList> names, final ListView lv) {
		Boolean selectAll = false;
		dataSelected.clear();
		for (DataList name : names) {
			name.setCheckBefore(false);
		}
		final SongAdapter adapter1 = new SongAdapter(activity, names,
				selectAll, false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);

	}

	/**
	 * Same as doMenuSelectAll, but for list views whose rows come from SongAdapterList.
	 */
	public void doMenuSelectAllList(ArrayList<DataList> dataSelected,
			final ArrayList<DataList> names, final ListView lv) {
		Boolean selectAll = true;

		// Only items not yet in dataSelected are added, so repeated calls add no duplicates.
		for (int i = 0; i < names.size(); i++) {
			if (!(dataSelected.contains(names.get(i)))) {
				names.get(i).setCheckBefore(true);
				dataSelected.add(names.get(i));
			}
		}
		final SongAdapterList adapter1 = new SongAdapterList(activity, names,
				selectAll, false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}

	/**
	 * Counterpart of doMenuDeselectAll for list views that use SongAdapterList rows.
	 */
	public void doMenuDeselectAllList(ArrayList<DataList> dataSelected,
			ArrayList<DataList> names, final ListView lv) {
		Boolean selectAll = false;
		dataSelected.clear();
		for (DataList name : names) {
			name.setCheckBefore(false);
		}
		final SongAdapterList adapter1 = new SongAdapterList(activity, names,
				selectAll, false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);

	}

	/**
	 * Opens the dialog that names a new local playlist; its OK button then continues into
	 * showAddSongToLocalPlaylist.
	 */
	public void doMenuCreatePlaylist(Class<?> cl) {
		CreateLocalPlaylistDialog createPlaylist = new CreateLocalPlaylistDialog(
				context);
		createPlaylist.show();
	}

	/**
	 * The progress dialog shown here is hidden by whichever listener Volley calls back; on success
	 * the current activity is restarted.
	 */
	public void doMenuSharePlaylist(int playlistId, Class<?> nextClass) {
		showProgress(true);
		MelonRequestManager.getInstance(this.context).sharedMyPlaylist(
				successSharePlaylistListener(), errorSharePlaylistListener(),
				userId, playlistId, REQUEST_TAG_SHAREMYPLAYLIST);

	}

	/**
	 * Same flow as doMenuSharePlaylist, but it uses the scrap call and its own pair of listeners.
	 */
	public void doMenuScrapPlaylist(int playlistId) {
		showProgress(true);
		MelonRequestManager.getInstance(this.context).scrapSharedPlaylist(
				successScrapPlaylistListener(), errorScrapPlaylistListener(),
				userId, playlistId, REQUEST_TAG_SCRAPMYPLAYLIST);

	}

	/**
	 * The toast and DeleteLocalPlaylistEvent appear only when deletePlaylist reports success; the
	 * database is closed in both cases.
	 */
	public void doMenuDeleteLocalPlaylist(int playlistId) {
		dbHelper.open();
		boolean success = dbHelper.deletePlaylist(playlistId);
		if (success) {
			// refresh playlist
			Toast.makeText(context, R.string.playlist_deleted,
					Toast.LENGTH_SHORT).show();

			EventBus.getDefault().post(new DeleteLocalPlaylistEvent(true));
		}
		dbHelper.close();
	}

	/**
	 * The new name is written by RenameLocalPlaylistDialog.renamePlaylist when the user confirms.
	 */
	public void doMenuRenameLocalPlaylist(int playlistId, String playlistName) {
		renameLocalPlaylistDialog = new RenameLocalPlaylistDialog(context,
				playlistId, playlistName);
		renameLocalPlaylistDialog.show();

	}

	/**
	 * Lets the user pick songs from the local song table and adds them to this playlist;
	 * showAddSongToLocalPlaylist explains the special meaning of id 0.
	 */
	public void doMenuAddLocalPlaylist(int playlistId) {
		showAddSongToLocalPlaylist(playlistId);

	}

	/**
	 * The outcome is handled by successDeletePlaylistListener, which posts DeleteMyPlaylistEvent,
	 * or by errorDeletePlaylistListener, which only shows a toast.
	 */
	public void doMenuDeleteOnlinePlaylist(int playlistId) {
		showProgress(true);
		MelonRequestManager.getInstance(context).deleteMyPlaylist(
				successDeletePlaylistListener(),
				errorDeletePlaylistListener(), userId, playlistId,
				REQUEST_TAG_RMVMYPLAYLIST);

	}

	/**
	 * Sent with no request tag. On success the listener posts RemoveMyPlaylistEvent and then
	 * BackPressEvent.
	 */
	public void doMenuRemoveSongOnlinePlaylist(int playlistId, String songId) {
		showProgress(true);
		MelonRequestManager
				.getInstance(context)
				.removeSongPlaylist(successRemoveSongPlaylistListener(),
						errorRemoveSongPlaylistListener(), userId, playlistId,
						songId);

	}

	/**
	 * The new name is sent when the user confirms; both edit listeners close this dialog through
	 * the renameOnlinePlaylistDialog field.
	 */
	public void doMenuRenameOnlinePlaylist(int playlistId,
			String strPlaylistName) {
		renameOnlinePlaylistDialog = new RenameOnlinePlaylistDialog(context,
				playlistId, strPlaylistName);
		renameOnlinePlaylistDialog.show();

	}

	/**
	 * Loads the local playlists on a background thread and then shows a chooser. The task copies
	 * dataSelected and playList, so later changes the caller makes to those lists do not reach the
	 * dialog.
	 */
	public void addToLocalPlaylist(final Class<?> cl,
			final List<DataList> playList, final List<DataList> dataSelected,
			final String songId) {

		ShowLocalPlaylistDialogTask task = new ShowLocalPlaylistDialogTask(cl,
				dataSelected, playList);
		task.execute();
	}

	/**
	 * deletePlaylistSong is given the playlist id and each item's playlist detail id rather than
	 * its song id, so the song rows stay in the local song table. The toast and
	 * DeleteLocalPlaylistEvent follow whatever deletePlaylistSong returned.
	 */
	public void deleteSongLocalPlaylist(int playListId,
			List<DataList> dataSelected) {
		dbHelper.open();
		for (DataList dataList : dataSelected) {
			dbHelper.deletePlaylistSong(playListId, dataList.getPlaylistDetailId());
		}

		dbHelper.close();

		Toast.makeText(context, R.string.song_deleted,
				Toast.LENGTH_SHORT).show();
		// refresh playlist
		EventBus.getDefault().post(new DeleteLocalPlaylistEvent(true));
	}

	/**
	 * Deletes each selected song's audio, lyric and cover files from the torrira folders and then
	 * its row in the local song table, and reports the outcome by toast and by
	 * DeleteLocalSongEvent.
	 */
	public void deleteLocalSong(List<DataList> dataSelected) {
		boolean isSuccess = false;
		// mkdir creates only the last folder level. The lyrics and album folders sit under the
		// torrira folder, so that folder must be made first.
		File melonPath = new File(Environment.getExternalStorageDirectory()
				+ "/download/torrira/");

		if (!melonPath.exists()) {
			melonPath.mkdir();
		}

		File lyricPath = new File(Environment.getExternalStorageDirectory()
				+ "/download/torrira/lyrics/");

		if (!lyricPath.exists()) {
			lyricPath.mkdir();
		}

		File albumPath = new File(Environment.getExternalStorageDirectory()
				+ "/download/torrira/album/");

		if (!albumPath.exists()) {
			albumPath.mkdir();
		}

		dbHelper.open();
		for (DataList dataList : dataSelected) {

			int songId = dataList.getSongId();
			String songName = FilenameFilterManager.getCleanFileName(dataList.getSongName(), false);
			int albumId = dataList.getAlbumId();

			// As the download and the player name it: songId, a dash, the file-safe songName, then
			// whatever getContentType returns for that id, e.g. song 12 "Intro?" gives "12-Intro_"
			// plus that type. A scanned local song has no id in its name.
			String contentType = new DatabaseFunction(context).getContentType(String.valueOf(songId));
			File musicFile = new File(melonPath + File.separator + songId + "-"
					+ songName + contentType);
			if (!musicFile.exists()) {
				musicFile = new File(melonPath + File.separator + songName + contentType);
			}

			if (musicFile.exists()) {
				musicFile.delete();
			}

			// Lyrics use the same id-dash-name stem as the audio file, with the .SLF extension,
			// and are removed only if present.
			File lyricFile = new File(lyricPath + File.separator + songId + "-"
					+ songName + ".SLF");

			if (lyricFile.exists()) {
				lyricFile.delete();
			}

			// The cover file is keyed by album id alone; for example, album 7 gives 7.png.
			File coverFile = new File(albumPath + File.separator + albumId
					+ ".png");

			if (coverFile.exists()) {
				coverFile.delete();
			}

			// isSuccess is overwritten on each pass, so the toast and the event report the
			// database result for the last song in dataSelected. With an empty dataSelected it
			// stays false and the failure toast shows.
			isSuccess = dbHelper.deleteSong(dataList.getSongId());
		}

		dbHelper.close();

		if (isSuccess) {
			Utils.showToast(context,
					context.getResources().getString(R.string.song_deleted),
					true);
		} else {
			Utils.showToast(context,
					context.getResources().getString(R.string.song_delete_failed),
					true);

		}

		EventBus.getDefault().post(new DeleteLocalSongEvent(isSuccess));

	}

	/**
	 * Offers the user's online playlists so the selected songs can be added to one of them. The
	 * progress dialog stays up until the playlist list arrives, and the builder's positive button
	 * opens CreatePlaylistDialog instead of picking an existing playlist.
	 */
	public void addToOnlinePlaylist(final Class<?> cl,
			final List<DataList> playList, final List<DataList> dataSelected,
			final String songId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		showProgress(true);

		builder.setTitle(R.string.add_to_playlist);
		builder.setPositiveButton(R.string.create_new_playlist,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createOnlinePlaylistDialog = new CreatePlaylistDialog(
								context, cl, dataSelected);
						createOnlinePlaylistDialog.show();
					}
				});

		MyPlaylistsRequest request = new MyPlaylistsRequest.Builder(userId)
				.setOffset(0).setLimit(0)
				.setPlaylistType("MY").build();

		MelonRequestManager.getInstance(context).getMyPlaylist2(
				new Response.Listener<DataLists>() {

					@Override
					public void onResponse(DataLists response) {
						showProgress(false);

						// playList is the caller's list; it is cleared and refilled here so that
						// the chooser's row positions match its indexes.
						playList.clear();

						// Picks one of three cases. An empty page while totalSize is non-zero is
						// treated as a load error, for example listData empty with totalSize 4. A
						// totalSize of 0 offers to create a playlist, even if listData is not
						// empty. Anything else shows the chooser.
						if (response.listData.isEmpty()
								&& !(response.totalSize == 0)) {
							AlertDialog.Builder pesan = new AlertDialog.Builder(
									context);
							pesan.setMessage(R.string.err_retrieving_data)
									.setCancelable(false)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

												}
											});
							AlertDialog alert = pesan.create();
							alert.show();
						} else {

							if (response.totalSize == 0) {
								AlertDialog.Builder pesan = new AlertDialog.Builder(
										context);
								pesan.setMessage(R.string.no_playlist_found)
										.setCancelable(false)
										.setPositiveButton(R.string.yes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

														createOnlinePlaylistDialog = new CreatePlaylistDialog(
																context, cl,
																dataSelected);
														createOnlinePlaylistDialog
																.show();

													}
												})
										.setNegativeButton(R.string.no,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

													}
												});
								alert = pesan.create();
								alert.show();
							} else {

								// Each server entry becomes a DataList holding name, id and the
								// two Y/N flags; the click handler below reads only the id and the
								// name.
								for (int i = 0; i < response.listData.size(); i++) {
									DataList dl = new DataList();

									dl.setPlaylistName(response.listData.get(i).playlistName);
									dl.setPlaylistId(response.listData.get(i).playlistId);
									dl.setScrapPlaylistYN(response.listData.get(i).scrapPlaylistYN);
									dl.setSharedPlaylistYN(response.listData.get(i).sharedPlaylistYN);
									dl.setImagelist(R.drawable.my);

									playList.add(dl);

								}

								PlayListAdapterDialog playListAdapter = new PlayListAdapterDialog(
										context, playList);

								ListView modeList = new ListView(context);
								modeList.setAdapter(playListAdapter);
								builder.setView(modeList);

								// The song ids are copied out before any row can be tapped, so the
								// dataSelected.clear() in the click handler does not empty the
								// request.
								final List<Integer> listSongId = new ArrayList<Integer>();

								for (int i = 0; i < dataSelected.size(); i++) {
									listSongId.add(dataSelected.get(i)
											.getSongId());
								}

								modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										Timber.d("Playlist Id : %d - Playlist Name : %s",
												playList.get(position)
														.getPlaylistId(),
												playList.get(position)
														.getPlaylistName());

										showProgress(true);
										// Sends the chosen playlist's current name together with
										// the song ids to add; the success listener then shows
										// song_added and routes to MainActivity.
										UpdateMyPlaylistRequest request = new UpdateMyPlaylistRequest.Builder(
												userId,
												playList.get(position)
														.getPlaylistId())
												.setPlaylistName(
														playList.get(position)
																.getPlaylistName())
												.setListAddSongId(listSongId)
												.build();

										MelonRequestManager
												.getInstance(context)
												.updateMyPlaylist(
														successUpdatePlaylistListener(),
														errorUpdatePlaylistListener(),
														request,
														REQUEST_TAG_EDITMYPLAYLIST);

										// Clears the caller's selection once the request is sent.
										// The chooser is then closed through the alert field,
										// which holds this chooser because it is assigned just
										// below, before show().
										dataSelected.clear();
										if (alert.isShowing())
											alert.dismiss();

									}
								});
								alert = builder.create();
								alert.show();
							}
						}

					}

				}, new Response.ErrorListener() {
					// A network failure shows the same load error message as an empty page.
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						AlertDialog.Builder pesan = new AlertDialog.Builder(
								context);
						pesan.setMessage(R.string.err_retrieving_data)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

											}
										});
						AlertDialog alert = pesan.create();
						alert.show();

					}
				}, request, REQUEST_TAG_MYPLAYLIST_LOAD);

	}

	/**
	 * Keeps songs whose sellDrmYN is Y in either case, while checkLimitedSongs keeps the N ones,
	 * so a value that is neither ends up in neither list. Example: values Y, n and X give one song
	 * here, one there, and drop X.
	 */
	public ArrayList<DataList> checkUnlimitedSongs(
			List<DataList> itemSelections, Activity activity) {
		ArrayList<DataList> unlimitedSongs = new ArrayList<DataList>();

		for (DataList song : itemSelections) {
			if (song.getSellDrmYN().equalsIgnoreCase("Y")) {
				unlimitedSongs.add(song);
			}
		}

		return unlimitedSongs;
	}

	public ArrayList<DataList> checkLimitedSongs(List<DataList> itemSelections,
			Activity activity) {
		ArrayList<DataList> limitedSongs = new ArrayList<DataList>();

		for (DataList song : itemSelections) {
			if (song.getSellDrmYN().equalsIgnoreCase("N")) {
				limitedSongs.add(song);
			}
		}

		return limitedSongs;
	}

	/**
	 * Hands the whole list to DownloadBox, whose constructor does the work; the new object is not
	 * kept here.
	 */
	public void downloadSong(List<DataList> items, Activity activity) {

		Timber.d("Download total : %d", items.size());

		new DownloadBox(items, true, this.context, activity);
	}

	/**
	 * activity must be a FragmentActivity, or the cast throws ClassCastException. The dialog is
	 * added under the tag shareDialog.
	 */
	public void shareSocialMedia(DataList item, Activity activity) {

		FragmentManager fragmentManager = ((FragmentActivity) activity)
				.getSupportFragmentManager();
		ShareDialogFragment.newInstance(item.getSongId(), item.getAlbumId(),
				item.getArtistName(), item.getSongName()).show(
				fragmentManager, "shareDialog");

	}

	/**
	 * Lists every song in the local database with checkboxes. On OK it creates an online playlist
	 * named playlistName that holds the checked songs' ids, or an empty playlist if none is
	 * checked. CreatePlaylistDialog calls it when it has no preselected songs. If the local table
	 * is empty it shows a message whose OK button finishes the current activity.
	 */
	public void showAddSongToPlaylist(final String playlistName) {

		final ArrayList<DataList> dataSelected = new ArrayList<DataList>();
		final ArrayList<DataList> names = new ArrayList<DataList>();
		dbHelper.open();
		Cursor cur = dbHelper.fetchAllSong();
		// Only older platforms have the activity manage the cursor; on newer ones the explicit
		// close below releases it.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}
		// moveToFirst returns false on an empty cursor, which leads to the empty-library branch.
		if (cur.moveToFirst()) {
			dataSelected.clear();

			View view = LayoutInflater.from(context).inflate(
					R.layout.layout_add_song_playlist, null, false);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(R.string.add_to_playlist);

			ListView modeList = (ListView) view.findViewById(R.id.listSong);

			names.clear();
			do {
				DataList dl = new DataList();

				// Columns are read by position: 0 song id, 1 name, 2 artist id, 3 artist name, 4
				// genre id, 5 genre, 6 album id, 7 album name, 8 play time, 11 lyric flag. Any
				// change to the column order of fetchAllSong must be matched here.
				dl.setSongId(cur.getInt(0));
				dl.setSongName(cur.getString(1));
				dl.setArtistId(cur.getInt(2));
				dl.setArtistName(cur.getString(3));
				dl.setGenreId(Utils.parseIntToString(cur.getInt(4)));
				dl.setGenre(cur.getString(5));
				dl.setAlbumId(cur.getInt(6));
				dl.setAlbumName(cur.getString(7));
				dl.setPlaytime(cur.getInt(8));
				dl.setSlfLyricYN(cur.getString(11));
				// The content type is looked up per song id and stored as the row's DRM type.
				dl.setDrmType(new DatabaseFunction(context).getContentType(Integer.toString(cur.getInt(0))));

				names.add(dl);

				// The path is PATH plus the song id only, for example ".../download/torrira/12".
				// dataParcer is a field, so songs from every call accumulate in it.
				final Song song = new Song(cur.getInt(0), cur.getString(1),
						cur.getString(3), cur.getString(7), PATH + cur.getInt(0), cur.getInt(6),
						cur.getInt(8), cur.getInt(4), cur.getString(11));
				dataParcer.add(song);

			} while (cur.moveToNext());
			cur.close();

			// The adapter is given the same names list whose checkBefore flags the click handler
			// below updates.
			SongAdapterList adapter1 = new SongAdapterList(context, names,
					false, false);
			modeList.setAdapter(adapter1);

			dbHelper.close();

			builder.setView(view);
			final Dialog dialog = builder.create();

			Button addOk = (Button) view.findViewById(R.id.addOk);

			addOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The picker closes before the request is sent; the progress dialog then stays
					// up until successAddPlaylistListener or errorAddPlaylistListener hides it.
					dialog.dismiss();
					showProgress(true);

					// Both branches send an add request for the same name; they differ only in
					// whether a song id list is attached.
					if (!dataSelected.isEmpty()) {
						List<Integer> listSongId = new ArrayList<Integer>();
						for (int i = 0; i < dataSelected.size(); i++) {
							listSongId.add(dataSelected.get(i).getSongId());
						}

						AddMyPlaylistRequest request = new AddMyPlaylistRequest.Builder(
								userId, playlistName).setListAddSongId(
								listSongId).build();

						MelonRequestManager.getInstance(context).addMyPlaylist(
								successAddPlaylistListener(),
								errorAddPlaylistListener(), request,
								REQUEST_TAG_ADDMYPLAYLIST);
					} else {
						AddMyPlaylistRequest request = new AddMyPlaylistRequest.Builder(
								userId, playlistName).build();

						MelonRequestManager.getInstance(context).addMyPlaylist(
								successAddPlaylistListener(),
								errorAddPlaylistListener(), request,
								REQUEST_TAG_ADDMYPLAYLIST);
					}

				}
			});

			Button addCancel = (Button) view.findViewById(R.id.addCancel);

			addCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, // The AdapterView
																// where the
																// click
																// happened.
						View arg1, // The view within the AdapterView that was
									// clicked (this will be a view provided by
									// the adapter).
						int position, // The position of the view in the
										// adapter.
						long arg3 // The row id of the item that was clicked.
				) {
					// Selection follows the checkbox in the tapped row: a checked box is unchecked
					// and its item removed from dataSelected, otherwise the box is checked and the
					// item added. The names entry at the same position gets the matching
					// checkBefore flag, so redrawn rows keep their state.
					RelativeLayout rowLayout = (RelativeLayout) arg1;

					Object o = arg0.getAdapter().getItem(position);

					DataList pilihan = (DataList) o;

					CheckBox checkbox = (CheckBox) rowLayout
							.findViewById(R.id.checkbox1);

					if (checkbox.isChecked()) {
						checkbox.setChecked(false);
						((DataList) names.get(position)).setCheckBefore(false);
						dataSelected.remove(pilihan);
					} else {
						checkbox.setChecked(true);
						((DataList) names.get(position)).setCheckBefore(true);
						dataSelected.add(pilihan);
						Timber.d("Selected Data Added SongId : %d", pilihan.getSongId());
					}
				}
			});

			dialog.show();

		} else {
			cur.close();
			dbHelper.close();
			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			pesan.setMessage(R.string.empty_song_list)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Confirming the empty-library message closes the calling
									// activity.
									activity.finish();

								}
							});
			AlertDialog alert = pesan.create();
			alert.show();
		}
	}

	/**
	 * Lists every local song with checkboxes and, on OK, adds the checked ones to a local
	 * playlist. A playlistId of 0 means the last row of getAllPlaylist, which is the playlist
	 * CreateLocalPlaylistDialog has just created; any other id is used as given. With no local
	 * songs it shows a toast after 500 ms and posts AddLocalPlaylistEvent instead of opening a
	 * dialog.
	 */
	public void showAddSongToLocalPlaylist(final int playlistId) {

		final List<DataList> dataSelected = new ArrayList<DataList>();
		final List<DataList> names = new ArrayList<DataList>();
		dbHelper.open();
		Cursor cur = dbHelper.fetchAllSong();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}

		// An empty song table goes to the else branch below.
		if (cur.getCount()>0 && cur.moveToFirst()) {
			dataSelected.clear();

			View view = LayoutInflater.from(context).inflate(
					R.layout.layout_add_song_playlist, null, false);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(R.string.add_to_playlist);

			ListView modeList = (ListView) view.findViewById(R.id.listSong);

			names.clear();
			do {
				DataList dl = new DataList();

				dl.setSongId(cur.getInt(0));
				dl.setSongName(cur.getString(1));
				dl.setArtistId(cur.getInt(2));
				dl.setArtistName(cur.getString(3));
				dl.setGenreId(Utils.parseIntToString(cur.getInt(4)));
				dl.setGenre(cur.getString(5));
				dl.setAlbumId(cur.getInt(6));
				dl.setAlbumName(cur.getString(7));
				dl.setPlaytime(cur.getInt(8));
				dl.setSlfLyricYN(cur.getString(11));
				dl.setDrmType(new DatabaseFunction(context).getContentType(Integer.toString(cur.getInt(0))));

				names.add(dl);
				final Song song = new Song(cur.getInt(0), cur.getString(1),
						cur.getString(3), cur.getString(7), PATH + cur.getInt(0),
						cur.getInt(6), cur.getInt(8), cur.getInt(4),
						cur.getString(11));
				dataParcer.add(song);

			} while (cur.moveToNext());
			cur.close();

			// Uses SongAdapterAddList rows, unlike showAddSongToPlaylist, which uses
			// SongAdapterList.
			SongAdapterAddList adapter1 = new SongAdapterAddList(context, names,
					false, false);
			modeList.setAdapter(adapter1);

			dbHelper.close();

			builder.setView(view);
			final Dialog dialog = builder.create();

			Button addOk = (Button) view.findViewById(R.id.addOk);

			addOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// With nothing checked, the picker stays open and only a prompt is shown.
					if (dataSelected.size() > 0) {
						dbHelper.open();
						// Id 0 selects the last playlist row; if getAllPlaylist returns no rows,
						// no songs are linked, but the success message still shows.
						if (playlistId == 0) {
							Cursor c = dbHelper.getAllPlaylist();
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
								activity.startManagingCursor(c);
							}

							if (c.moveToLast()) {
								for (int i = 0; i < dataSelected.size(); i++) {

									dbHelper.addToPlaylist(c.getInt(0),
											dataSelected.get(i).getSongId());

								}
							}
							c.close();

						} else {

							for (int i = 0; i < dataSelected.size(); i++) {
								dbHelper.addToPlaylist(playlistId, dataSelected
										.get(i).getSongId());
							}
						}

						dbHelper.close();
						
						AlertDialog.Builder pesan = new AlertDialog.Builder(			
								context);
						pesan.setMessage(
								R.string.success_add_song)
								.setCancelable(false)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

											}
										});
						alert = pesan.create();
						alert.show();

						// Lets subscribed screens reload their local playlists before the picker
						// closes.
						EventBus.getDefault()
								.post(new AddLocalPlaylistEvent(true));
						dialog.dismiss();
					} else {
						AlertDialog.Builder pesan = new AlertDialog.Builder(
								context);
						pesan.setMessage(
								activity.getString(R.string.please_select_song_add_playlist))
								.setCancelable(false)
								.setPositiveButton(
										activity.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

											}
										});
						alert = pesan.create();
						alert.show();
					}
				}
			});

			Button addCancel = (Button) view.findViewById(R.id.addCancel);

			addCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Cancel still posts AddLocalPlaylistEvent, since CreateLocalPlaylistDialog
					// may already have created the playlist before this picker opened.
					EventBus.getDefault().post(new AddLocalPlaylistEvent(true));
					dialog.dismiss();
				}
			});

			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, // The AdapterView
																// where the
																// click
																// happened.
						View arg1, // The view within the AdapterView that was
									// clicked (this will be a view provided by
									// the adapter).
						int position, // The position of the view in the
										// adapter.
						long arg3 // The row id of the item that was clicked.
				) {
					RelativeLayout rowLayout = (RelativeLayout) arg1;

					Object o = arg0.getAdapter().getItem(position);

					DataList pilihan = (DataList) o;

					CheckBox checkbox = (CheckBox) rowLayout
							.findViewById(R.id.checkbox1);

					if (checkbox.isChecked()) {
						checkbox.setChecked(false);
						((DataList) names.get(position)).setCheckBefore(false);
						dataSelected.remove(pilihan);
					} else {
						checkbox.setChecked(true);
						((DataList) names.get(position)).setCheckBefore(true);
						dataSelected.add(pilihan);
						Timber.d("Selected Data Added SongId : %d", pilihan.getSongId());
					}
				}
			});

			// The window attributes are applied after show(): full width, height fitted to the
			// content, and the soft keyboard kept hidden.
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			cur.close();
			dbHelper.close();
			// The toast and event run 500 ms later on the calling thread's Looper. The message is
			// res_empty_song for id 0 and playlist_was_created for any other id.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (playlistId == 0) {
						Utils.showToast(context,
								activity.getString(R.string.res_empty_song),
								true);
					} else {
						Utils.showToast(context,
								activity.getString(R.string.playlist_was_created),
								true);
					}

					EventBus.getDefault().post(new AddLocalPlaylistEvent(true));
				}
			}, 500);

		}

	}

	/**
	 * Reads the local playlists off the UI thread and then, back on the UI thread, either offers
	 * to create a playlist or shows a chooser. The chooser saves the selected songs into the
	 * picked playlist and opens that playlist.
	 */
	public class ShowLocalPlaylistDialogTask extends
			AsyncTask<String, Void, String> {

		private final String TAG = ShowLocalPlaylistDialogTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		List<DataList> dataSelected = new ArrayList<DataList>();
		List<DataList> playList = new ArrayList<DataList>();
		Dialog playDialog;
		Class<?> cl;

		/**
		 * Copies the given lists, so the task works on its own snapshot of the caller's data.
		 */
		public ShowLocalPlaylistDialogTask(Class<?> cl,
				List<DataList> dataSelected, List<DataList> playList) {
			this.cl = cl;
			this.dataSelected.addAll(dataSelected);
			this.playList.addAll(playList);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(context.getString(R.string.please_wait));
			dialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {

			String result;
			dbHelper.open();
			Cursor c1 = dbHelper.getAllPlaylist();

			if (c1.moveToFirst()) {
				// Replaces the snapshot passed in by the caller with the playlist rows from the
				// database.
				playList.clear();

				do {
					DataList dl = new DataList();

					dl.setPlaylistId(c1.getInt(0));
					dl.setPlaylistName(c1.getString(1));
					dl.setImagelist(R.drawable.bbplaylist);
					playList.add(dl);
				} while (c1.moveToNext());
				result = "2";
			} else {
				result = "1";
			}
			c1.close();
			dbHelper.close();
			return result;
		}

		@Override
		protected void onPostExecute(String entity) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The "1" branch offers CreateLocalPlaylistNewDialog with the selected songs.
			// playDialog is still null there, because it is set only in the "2" branch.
			if (entity.equals("1")) {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(R.string.res_empty_playlist)
						.setCancelable(false)
						.setPositiveButton(
								activity.getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										CreateLocalPlaylistNewDialog createLocalPlaylistNewDialog = new CreateLocalPlaylistNewDialog(
												context, dataSelected);
										createLocalPlaylistNewDialog.show();
										if (playDialog != null) {
											playDialog.dismiss();
										}

									}
								})
						.setNegativeButton(
								activity.getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				alert = pesan.create();
				alert.show();
			} else if (entity.equals("2")) {

				final View view = LayoutInflater.from(context).inflate(
						R.layout.layout_choose_playlist, null, false);
				final ListView modeList = (ListView) view
						.findViewById(R.id.listSong);

				PlayListAdapter adapter2 = new PlayListAdapter(context,
						playList);
				modeList.setAdapter(adapter2);

				builder.setTitle(R.string.select_playlist);
				builder.setView(view);

				// The chooser's create button opens CreateLocalPlaylistDialog, which asks for a
				// name and then shows its own song picker; the songs selected earlier are not
				// passed to it.
				Button createOk = (Button) view.findViewById(R.id.createOk);

				createOk.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						CreateLocalPlaylistDialog createPlaylist = new CreateLocalPlaylistDialog(
								context);
						createPlaylist.show();
						if (playDialog != null) {
							playDialog.dismiss();
						}
					}
				});

				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, // The AdapterView
																	// where the
																	// click
																	// happened.
							View arg1,
							int arg2,
							long arg3 // The row id of the item that was clicked.
					) {
						// arg2 is the tapped position, which indexes playList because the adapter
						// was built from that list.
						DataList dl = playList.get(arg2);

						dbHelper.open();

						for (int i = 0; i < dataSelected.size(); i++) {
							// Each selected song is first written to the local song table with the
							// current userId and then linked to the chosen playlist; the genre id
							// string is converted back to an int for the table.
							dbHelper.addSong(
									dataSelected.get(i).getSongId(),
									dataSelected.get(i).getSongName(),
									dataSelected.get(i).getArtistId(),
									dataSelected.get(i).getArtistName(),
									Utils.parseStringToInt(dataSelected.get(i)
											.getGenreId()), "", dataSelected
											.get(i).getAlbumId(), dataSelected
											.get(i).getAlbumName(), dataSelected
											.get(i).getPlaytime(), 1,
									dataSelected.get(i).getSlfLyricYN(), userId);

							dbHelper.addToPlaylist(dl.getPlaylistId(),
									dataSelected.get(i).getSongId());
						}

						dbHelper.close();
						// playDialog is assigned before show() below, so it is set by the time any
						// row can be tapped.
						if (playDialog.isShowing()) {
							playDialog.dismiss();
						}
						Toast.makeText(context,
								activity.getString(R.string.success_add_song),
								Toast.LENGTH_SHORT).show();
						// Opens the chosen playlist's detail screen with startActivityForResult
						// and request code 0.
						Intent myIntent = DetailPlaylistActivity.newIntent(
								context,
								3,
								dl.getPlaylistName(), dl.getPlaylistId(), "");
						activity.startActivityForResult(myIntent, 0);

					}
				});

				playDialog = builder.create();
				playDialog.show();
				WindowManager.LayoutParams params = playDialog.getWindow()
						.getAttributes();

				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;

				playDialog.getWindow().setAttributes(params);
				playDialog.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} else {

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(context.getString(R.string.err_retrieving_data))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alert = pesan.create();
				alert.show();
			}
		}
	}

	/**
	 * Asks for a local playlist name. OK reuses an existing playlist with that name or creates a
	 * new one, then opens showAddSongToLocalPlaylist for it.
	 */
	public class CreateLocalPlaylistDialog extends Dialog implements
			View.OnClickListener {

		EditText playlistName;
		Button ok;
		Button cancel;

		public CreateLocalPlaylistDialog(final Context context) {
			super(context);

			setContentView(R.layout.create_android_playlist);
			setTitle(R.string.create_new_playlist);
			setCancelable(false);

			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			playlistName = (EditText) findViewById(R.id.playlistName);
			ok = (Button) findViewById(R.id.playlistOk);
			cancel = (Button) findViewById(R.id.playlistCancel);

			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == ok) {
				// Hides the soft keyboard before the next dialog appears.
				InputMethodManager inputManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(
						playlistName.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Only an exactly empty name is refused; a name made of spaces passes this check.
				if (!playlistName.getText().toString().equals("")) {

					dbHelper.open();

					// This first cursor is closed at once; only its row count decides whether the
					// name is already taken.
					Cursor existing = dbHelper.checkPlaylistNameExist(
							playlistName.getText().toString());
					boolean nameExists = existing.getCount() > 0;
					existing.close();
					if (nameExists) {
						Cursor c = dbHelper.checkPlaylistNameExist(playlistName
								.getText().toString());

						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							activity.startManagingCursor(c);
						}

						c.moveToFirst();
						// The existing playlist's id is read from column 1 of this cursor; for
						// example, a match with 9 there opens the picker for playlist 9.
						int existingId = c.getInt(1);
						c.close();
						showAddSongToLocalPlaylist(existingId);
					} else {
						dbHelper.createPlaylist(playlistName.getText()
								.toString());

						// 0 tells showAddSongToLocalPlaylist to use the last playlist row, which
						// is the one just created.
						showAddSongToLocalPlaylist(0);
					}

					dbHelper.close();
					dismiss();
				} else {
					Toast.makeText(context, context.getString(R.string.empty_playlist_name),
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == cancel) {
				dismiss();
			}
		}
	}

	/**
	 * Used when there are no local playlists yet: it creates the playlist and adds the songs
	 * picked earlier straight away, with no song picker.
	 */
	public class CreateLocalPlaylistNewDialog extends Dialog implements
			View.OnClickListener {

		EditText playlistName;
		Button ok;
		Button cancel;
		List<DataList> dataSelected = new ArrayList<DataList>();

		public CreateLocalPlaylistNewDialog(final Context context,
				final List<DataList> dataSelected) {
			super(context);
			// Holds the task's list itself rather than a copy.
			this.dataSelected = dataSelected;

			setContentView(R.layout.create_android_playlist);
			setTitle(R.string.create_new_playlist);
			setCancelable(false);

			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			playlistName = (EditText) findViewById(R.id.playlistName);
			ok = (Button) findViewById(R.id.playlistOk);
			cancel = (Button) findViewById(R.id.playlistCancel);

			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == ok) {

				if (!playlistName.getText().toString().equals("")) {
					dbHelper.open();
					dbHelper.createPlaylist(playlistName.getText().toString());
					dbHelper.close();

					// Songs are linked only when some were picked; the toast, the event and the
					// dismiss follow in that case.
					if (dataSelected.size() > 0) {
						dbHelper.open();
						Cursor c = dbHelper.getAllPlaylist();

						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							activity.startManagingCursor(c);
						}

						// the newly created playlist is the last one
						if (c.moveToLast()) {

							for (int i = 0; i < dataSelected.size(); i++) {

								dbHelper.addToPlaylist(c.getInt(0),
										dataSelected.get(i).getSongId());
							}
						}
						c.close();
						dbHelper.close();
						Toast.makeText(context,
								activity.getString(R.string.success_add_song),
								Toast.LENGTH_SHORT).show();

						EventBus.getDefault()
								.post(new AddLocalPlaylistEvent(true));
						dismiss();
					}

				} else {
					Toast.makeText(context, context.getString(R.string.empty_playlist_name),
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == cancel) {
				dismiss();
			}
		}
	}

	/**
	 * Saves the user id and a logStatus of 1 in the login preferences; commit writes them
	 * synchronously before returning.
	 */
	@Override
	public void onTaskCompleted(Object response, int taskId) {

		Bundle bundle = new Bundle();

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login", Context.MODE_PRIVATE);

		Editor editor = sharedPreferences.edit();
		editor.putInt("userId", userId);
		editor.putInt("logStatus", 1);
		editor.commit();

		bundle.putInt("logClose", 1);

	}

	/**
	 * Rebuilds the dialog from context when a dismiss override has set the field to null, and sets
	 * the message and the non-cancelable flag again on each show.
	 */
	private void showProgress(boolean isShow) {
		if (isShow) {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Edits an online playlist's name. OK sends the update and leaves the dialog open until the
	 * edit listeners close it.
	 */
	public class RenameOnlinePlaylistDialog extends Dialog implements
			View.OnClickListener {
		private int playlistId;
		private EditText playlistName;
		private Button ok;
		private Button cancel;

		public RenameOnlinePlaylistDialog(final Context context,
				int playlistId, String strPlaylistName) {
			super(context);
			setContentView(R.layout.rename_playlist);
			setTitle(R.string.rename_playlist_title);
			setCancelable(false);

			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			this.playlistId = playlistId;

			playlistName = (EditText) findViewById(R.id.playlistRename);
			ok = (Button) findViewById(R.id.renamePlaylistOk);
			cancel = (Button) findViewById(R.id.renamePlaylistCancel);

			playlistName.setText(strPlaylistName);

			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == ok) {

				if (!playlistName.getText().toString().equals("")) {
					showProgress(true);

					// The request carries the new name and no song id list.
					UpdateMyPlaylistRequest request = new UpdateMyPlaylistRequest.Builder(
							userId, playlistId).setPlaylistName(
							playlistName.getText().toString()).build();

					MelonRequestManager.getInstance(context).updateMyPlaylist(
							successEditPlaylistListener(),
							errorEditPlaylistListener(), request,
							REQUEST_TAG_EDITMYPLAYLIST);
				} else {
					Toast.makeText(context,
							R.string.empty_playlist_name,
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == cancel) {
				this.dismiss();
			}
		}

		/**
		 * Besides closing the dialog, this hides and drops the shared progress dialog and cancels
		 * pending requests tagged REQUEST_TAG_EDITMYPLAYLIST, the same tag that
		 * addToOnlinePlaylist uses when adding songs to a playlist.
		 */
		@Override
		public void dismiss() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			RequestManager.getInstance()
					.cancelPendingRequests(REQUEST_TAG_EDITMYPLAYLIST);
			super.dismiss();
		}
	}

	public class RenameLocalPlaylistDialog extends Dialog implements
			View.OnClickListener {
		private int playlistId;
		private EditText playlistName;
		private Button ok;
		private Button cancel;

		public RenameLocalPlaylistDialog(final Context context,
				int playlistId, String strPlaylistName) {
			super(context);
			setContentView(R.layout.rename_playlist);
			setTitle(R.string.rename_playlist_title);
			setCancelable(false);

			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			this.playlistId = playlistId;

			this.playlistName = (EditText) findViewById(R.id.playlistRename);
			this.ok = (Button) findViewById(R.id.renamePlaylistOk);
			this.cancel = (Button) findViewById(R.id.renamePlaylistCancel);

			this.playlistName.setText(strPlaylistName);

			this.ok.setOnClickListener(this);
			this.cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == this.ok) {

				if (!this.playlistName.getText().toString().equals("")) {
					renamePlaylist(playlistId, this.playlistName.getText()
							.toString());
				} else {
					Toast.makeText(context,
							R.string.empty_playlist_name,
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == this.cancel) {
				this.dismiss();
			}
		}

		/**
		 * Posts UpdateLocalPlaylistEvent only on success, but closes the database and the dialog
		 * in either case.
		 */
		public void renamePlaylist(int playlistId, String newPlaylistName) {
			dbHelper.open();
			boolean success = dbHelper.updatePlaylist(playlistId,
					newPlaylistName);
			if (success) {
				// refresh playlist
				Toast.makeText(context, R.string.playlist_updated,
						Toast.LENGTH_SHORT).show();

				EventBus.getDefault().post(new UpdateLocalPlaylistEvent(true));
			}
			dbHelper.close();
			this.dismiss();
		}
	}

	/**
	 * Asks for a name for a new online playlist. With preselected songs it sends the add request
	 * at once; without them it passes the name to showAddSongToPlaylist so local songs can be
	 * picked first.
	 */
	public class CreatePlaylistDialog extends Dialog implements View.OnClickListener {

		private EditText playlistName;
		private Button ok;
		private Button cancel;
		private Class<?> cl;
		private List<DataList> dataSelected = new ArrayList<DataList>();

		public CreatePlaylistDialog(final Context context, Class<?> cl,
				List<DataList> dataSelected) {
			super(context);

			setContentView(R.layout.create_android_playlist);
			setTitle(R.string.create_new_playlist);
			setCancelable(false);

			WindowManager.LayoutParams params = getWindow().getAttributes();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			getWindow().setAttributes(params);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			this.cl = cl;

			// Copies the list, so clearing it below does not touch the caller's selection.
			this.dataSelected.addAll(dataSelected);

			playlistName = (EditText) findViewById(R.id.playlistName);
			ok = (Button) findViewById(R.id.playlistOk);
			cancel = (Button) findViewById(R.id.playlistCancel);

			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == ok) {

				if (!TextUtils.isEmpty(playlistName.getText().toString())) {
					Timber.d("dataSelected " + dataSelected.size());
					if (dataSelected != null && !dataSelected.isEmpty()) {
						List<Integer> listSongId = new ArrayList<Integer>();

						for (int i = 0; i < dataSelected.size(); i++) {
							listSongId.add(dataSelected.get(i).getSongId());
						}

						// The copy is emptied after the ids are taken, so pressing OK again would
						// take the else branch.
						dataSelected.clear();
						showProgress(true);

						AddMyPlaylistRequest request = new AddMyPlaylistRequest.Builder(
								userId, playlistName.getText().toString())
								.setListAddSongId(listSongId).build();

						MelonRequestManager.getInstance(context).addMyPlaylist(
								successAddPlaylistListener(),
								errorAddPlaylistListener(), request,
								REQUEST_TAG_ADDMYPLAYLIST);

					} else {
						// This dialog closes here, while in the other branch it stays open until
						// the add listeners close it.
						showAddSongToPlaylist(playlistName.getText().toString());

						dismiss();
					}

				} else {
					Toast.makeText(context,
							R.string.empty_playlist_name,
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == cancel) {
				this.dismiss();
			}
		}

		/**
		 * Also cancels pending requests tagged REQUEST_TAG_ADDMYPLAYLIST and drops the shared
		 * progress dialog.
		 */
		@Override
		public void dismiss() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			RequestManager.getInstance().cancelPendingRequests(
					REQUEST_TAG_ADDMYPLAYLIST);
			super.dismiss();
		}
	}

	/**
	 * After a playlist is created, the user confirms twice. The first OK closes
	 * CreatePlaylistDialog and shows song_added. Then MainActivity is brought forward with
	 * ACTION_MY_PLAYLIST_ADD, or, if the menu already runs in MainActivity, AddMyPlaylistEvent is
	 * posted.
	 */
	private Response.Listener<Success> successAddPlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);

				String msg = "";
				msg = TorriRaApp.getInstance().getString(
						R.string.playlist_created);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Timber.d("activity name = "
												+ activity.getClass().getName());
										Timber.d("main name = "
												+ MainActivity.class.getName());

										createOnlinePlaylistDialog.dismiss();

										AlertDialog.Builder pesan = new AlertDialog.Builder(
												context);
										pesan.setMessage(R.string.song_added)
												.setCancelable(false)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {

															}
														});
										alert = pesan.create();
										alert.show();

										// Compares class names, so a subclass of MainActivity
										// counts as another activity.
										if (!activity.getClass().getName()
												.equals(MainActivity.class
														.getName())) {
											Intent intent = new Intent(
													context, MainActivity.class);
											// With CLEAR_TOP and SINGLE_TOP, a MainActivity
											// already in the task receives this intent through
											// onNewIntent, and the activities above it are
											// finished.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											intent.setAction(ACTION_MY_PLAYLIST_ADD);
											context.startActivity(intent);
										} else {
											EventBus.getDefault().post(
													new AddMyPlaylistEvent(true));
										}

									}
								});
				alert = pesan.create();
				alert.show();

			}
		};
	}

	/**
	 * Shows fail_create_playlist; its OK button closes CreatePlaylistDialog, whose dismiss
	 * override also cancels pending add requests.
	 */
	private Response.ErrorListener errorAddPlaylistListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

				String msg = "";

				msg = TorriRaApp.getInstance().getString(
						R.string.fail_create_playlist);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										createOnlinePlaylistDialog.dismiss();
									}
								});
				alert = pesan.create();
				alert.show();

			}
		};
	}

	/**
	 * On success the current activity is replaced by a new instance of the same class, started
	 * with userId and logStatus extras, and the old instance is finished.
	 */
	private Response.Listener<Success> successSharePlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_share_playlist_success),
						Toast.LENGTH_LONG).show();

				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				Intent myIntent = new Intent(context, activity.getClass());
				myIntent.putExtras(bundle);
				activity.startActivity(myIntent);
				activity.finish();

			}
		};
	}

	private Response.ErrorListener errorSharePlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				Toast.makeText(context,
						TorriRaApp.getInstance().getString(R.string.msg_share_playlist_failed), Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * Uses the same restart pattern as successSharePlaylistListener, with the scrap success
	 * message.
	 */
	private Response.Listener<Success> successScrapPlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_scrap_playlist_success),
						Toast.LENGTH_LONG).show();

				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				Intent myIntent = new Intent(context, activity.getClass());
				myIntent.putExtras(bundle);
				activity.startActivity(myIntent);
				activity.finish();

			}
		};
	}

	private Response.ErrorListener errorScrapPlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				Toast.makeText(context,
						TorriRaApp.getInstance().getString(R.string.msg_scrap_playlist_failed), Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * Posts DeleteMyPlaylistEvent so subscribed screens can reload; the error listener posts
	 * nothing.
	 */
	private Response.Listener<Success> successDeletePlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_delete_playlist_success),
						Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new DeleteMyPlaylistEvent(true));
			}
		};
	}

	private Response.ErrorListener errorDeletePlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				Toast.makeText(context,
						TorriRaApp.getInstance().getString(R.string.msg_delete_playlist_failed), Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * Both edit listeners close renameOnlinePlaylistDialog, whose dismiss override also clears the
	 * progress dialog field; only success posts UpdateMyPlaylistEvent.
	 */
	private Response.Listener<Success> successEditPlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);
				renameOnlinePlaylistDialog.dismiss();
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_rename_playlist_success),
						Toast.LENGTH_LONG).show();

				EventBus.getDefault().post(new UpdateMyPlaylistEvent(true));
			}
		};
	}

	private Response.ErrorListener errorEditPlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				renameOnlinePlaylistDialog.dismiss();

				Toast.makeText(context,
						TorriRaApp.getInstance().getString(R.string.msg_rename_playlist_failed), Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * Routes like the add listener, using ACTION_MY_PLAYLIST_UPDATE and UpdateMyPlaylistEvent, but
	 * needs only one confirmation.
	 */
	private Response.Listener<Success> successUpdatePlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);

				String msg = "";

				msg = TorriRaApp.getInstance().getString(
						R.string.song_added);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Timber.d("activity name = "
												+ activity.getClass().getName());
										Timber.d("main name = "
												+ MainActivity.class.getName());

										if (!activity.getClass().getName()
												.equals(MainActivity.class
														.getName())) {
											Intent intent = new Intent(
													context, MainActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											intent.setAction(ACTION_MY_PLAYLIST_UPDATE);
											context.startActivity(intent);
										} else {
											EventBus.getDefault().post(
													new UpdateMyPlaylistEvent(
															true));
										}

									}
								});
				alert = pesan.create();
				alert.show();
			}
		};
	}

	/**
	 * Shows add_song_failed and posts no event, so the screens keep their current state.
	 */
	private Response.ErrorListener errorUpdatePlaylistListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

				String msg = "";

				msg = TorriRaApp.getInstance().getString(
						R.string.add_song_failed);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				alert = pesan.create();
				alert.show();

			}
		};
	}

	/**
	 * Posts two events in this order: RemoveMyPlaylistEvent, then BackPressEvent.
	 */
	private Response.Listener<Success> successRemoveSongPlaylistListener() {
		return new Response.Listener<Success>() {

			@Override
			public void onResponse(Success response) {
				showProgress(false);
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_remove_song_playlist_success),
						Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new RemoveMyPlaylistEvent(true));
				EventBus.getDefault().post(new BackPressEvent(true));

			}
		};
	}

	/**
	 * A failure only shows a toast; no event is posted.
	 */
	private Response.ErrorListener errorRemoveSongPlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				Toast.makeText(
						context,
						TorriRaApp.getInstance().getString(
								R.string.msg_remove_song_playlist_failed),
						Toast.LENGTH_LONG).show();
			}
		};
	}

}
