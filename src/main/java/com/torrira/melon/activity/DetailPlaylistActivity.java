/*
 * Shows a playlist detail screen and answers two callbacks from its content. The
 * DetailTitleListener callback lets the fragment replace the action bar title. The
 * DownloadDialogListener callback receives songs split into unlimited and limited lists, then
 * either starts a download or shows a dialog. newIntent packs the playlist type, title, id and an
 * enum string. onCreate unpacks them, sets up the action bar, builds a MenuFunction and, on first
 * creation only, adds a DetailPlaylistFragment. The title field follows every change to the action
 * bar title and is saved across recreation.
 */
package com.torrira.melon.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailPlaylistFragment;
import com.torrira.melon.fragment.DownloadDialogFragment;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.listener.DownloadDialogListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;

/**
 * @see Detail Playlist 화면
 */

public class DetailPlaylistActivity extends BaseActivity implements DetailTitleListener, DownloadDialogListener {

	private static final String EXTRA_PLAYLIST_TYPE = "extra.DetailPlaylistActivity.playlist_type";
	private static final String EXTRA_TITLE = "extra.DetailPlaylistActivity.title";
	private static final String EXTRA_PLAYLIST_ID = "extra.DetailPlaylistActivity.playlist_id";
	private static final String EXTRA_PLAYLIST_ENUM = "extra.DetailPlaylistActivity.playlist_enum";

	private static final String STATE_TITLE = "state.DetailPlaylistActivity.title";
	
	/**
	 * These are the playlist kinds passed through EXTRA_PLAYLIST_TYPE to the fragment.
	 * MELON_PLAYLIST_TYPE is also the default when the extra is absent.
	 */
	public static final int MELON_PLAYLIST_TYPE = 1;
	public static final int MY_PLAYLIST_TYPE = 2;
	public static final int LOCAL_PLAYLIST_TYPE = 3;

	private int playlistType = MELON_PLAYLIST_TYPE;
	private CharSequence title;
	private int playlistId;
	private String enumPlayList;
	
	private ActionBar actionBar;
	private MenuFunction menuFunction;

	public static Intent newIntent(Context context, int playlistType, String title, int id, String _enum) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_PLAYLIST_TYPE, playlistType);
		args.putString(EXTRA_TITLE, title);
		args.putInt(EXTRA_PLAYLIST_ID, id);
		args.putString(EXTRA_PLAYLIST_ENUM, _enum);

		final Intent intent = new Intent(context, DetailPlaylistActivity.class);
		intent.putExtras(args);
		return  intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_playlist);

		Bundle extras = getIntent().getExtras();
		// Each key has its own default. A missing type becomes MELON_PLAYLIST_TYPE and a missing
		// id becomes 0, while the title and the enum string come back null.
		playlistType = extras.getInt(EXTRA_PLAYLIST_TYPE, MELON_PLAYLIST_TYPE);
		title = extras.getCharSequence(EXTRA_TITLE);
		playlistId = extras.getInt(EXTRA_PLAYLIST_ID, 0);
		enumPlayList = extras.getString(EXTRA_PLAYLIST_ENUM);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);

		// This is built once here and used later by onDownloadLimitedNext to start downloads.
		menuFunction = new MenuFunction(this, this);

		// The fragment is added only when there is no saved state. The fragment manager restores
		// it otherwise.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, DetailPlaylistFragment.newInstance(playlistType, playlistId, enumPlayList))
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The flags reuse an existing parent instance on the back stack and clear this
				// screen from above it.
				Intent intent = NavUtils.getParentActivityIntent(this);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		title = savedInstanceState.getCharSequence(STATE_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putCharSequence(STATE_TITLE, title); 
		
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onDetailShow(String title) {
		// Falls back to fetching the action bar if the field is still null, and enables its up
		// arrow.
		if (actionBar == null) {
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Keeping the field in step means onSaveInstanceState stores the title supplied by the
		// fragment rather than the one from the intent.
		this.title = title;
		actionBar.setTitle(title);
	}
	
	// Download 레벨 체크 및 다운로드 실행
	@Override
	public void onDownloadLimitedNext(ArrayList<DataList> songs_unlimited,
			ArrayList<DataList> songs_limited) {
		
		// Without an account nothing happens: there is no download and no dialog.
		AccountManagerHelper accountManager = AccountManagerHelper.getInstance();
		Account account = accountManager.getAccount();
		if (account == null)
			return;
		
		String drm = accountManager.getUserData("user_data.service_drm");
		String non_drm = accountManager.getUserData("user_data.service_non_drm");
		// Either service flag equal to "Y", in any letter case, lets the download go ahead. For
		// example, drm "n" with non_drm "y" downloads. Only songs_unlimited is passed on.
		if (drm.equalsIgnoreCase("Y") || non_drm.equalsIgnoreCase("Y")) {
			menuFunction.downloadSong(songs_unlimited, this);
		} else {
			// With both flags other than "Y", a DownloadDialogFragment of type 1 is shown, tagged
			// with its class name.
			DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(1, null, null);
			dialog.show(getSupportFragmentManager(), DownloadDialogFragment.class.getName());
		}
	}


	/**
	 * Empty body: this activity does nothing when the limited-download flow finishes.
	 */
	@Override
	public void onDownloadLimitedFinish() {
		
	}

}
