/*
 * Hosts an album search detail screen. newIntent packs a search type, title and id into extras.
 * onCreate unpacks them, sets up the action bar, creates a ProgressDialog and a MenuFunction and,
 * on first creation only, adds a DetailSearchAlbumFragment. The fragment can retitle the action
 * bar through onDetailShow. Its download callback checks the account's service flags and either
 * downloads or shows a dialog. In onDestroy, network requests queued under this screen's tag are
 * cancelled before super runs.
 */
package com.torrira.melon.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailSearchAlbumFragment;
import com.torrira.melon.fragment.DownloadDialogFragment;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.listener.DownloadDialogListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;

/**
 * @see Detail Search Album 화면
 */

public class DetailSearchAlbumActivity extends BaseActivity implements DetailTitleListener, DownloadDialogListener {

	private static final String EXTRA_SEARCH_TYPE = "extra.DetailSearchAlbumActivity.search_type";
	private static final String EXTRA_TITLE = "extra.DetailSearchAlbumActivity.title";
	private static final String EXTRA_SEARCH_ID = "extra.DetailSearchAlbumActivity.search_id";

	private static final String STATE_TITLE = "state.DetailSearchAlbumActivity.title";


	private CharSequence title;
	private int searchId;
	private int searchType;
	private ActionBar actionBar;
	
	/**
	 * RequestManager groups requests under this tag, and onDestroy cancels everything filed under
	 * it.
	 */
	private static final String REQUEST_TAG_HISTORY_MP3_DOWNLOAD = "request.DetailSearchAlbumActivity.history.mp3";
	
	private ProgressDialog progressDialog = null;
	private boolean isPlay = false;
	private String songId;
	private String price;
	private String itemName;

	private MenuFunction menuFunction;
	
	public static Intent newIntent(Context context, int search_type, String title, int searchId) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_SEARCH_TYPE, search_type);
		args.putString(EXTRA_TITLE, title);
		args.putInt(EXTRA_SEARCH_ID, searchId);


		final Intent intent = new Intent(context, DetailSearchAlbumActivity.class);
		intent.putExtras(args);
		return  intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_playlist);

		Bundle extras = getIntent().getExtras();
		// Without extras, searchType and searchId stay 0 and the title stays null.
		if (extras != null) {
			searchType = extras.getInt(EXTRA_SEARCH_TYPE);
			title = extras.getCharSequence(EXTRA_TITLE);
			searchId = extras.getInt(EXTRA_SEARCH_ID);

		}

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);

		// The dialog is created here. showProgress creates another one only if this field is null.
		progressDialog = new ProgressDialog(this);
		menuFunction = new MenuFunction(this, this);
		
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, DetailSearchAlbumFragment.newInstance(searchType, searchId))
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				backToParentActivity();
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
		// Pending requests under REQUEST_TAG_HISTORY_MP3_DOWNLOAD are cancelled through the shared
		// RequestManager before the activity is torn down.
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.cancelPendingRequests(REQUEST_TAG_HISTORY_MP3_DOWNLOAD);
		
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super, into the bundle that onRestoreInstanceState reads back under
		// STATE_TITLE.
		outState.putCharSequence(STATE_TITLE, title);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetailShow(String title) {
		if (actionBar == null) {
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Only the action bar changes here. The title field, and so the saved state, keeps the
		// value from the intent or from the last restore.
		actionBar.setTitle(title);
	}
	
	public void backToParentActivity() {
		final Intent intent = NavUtils.getParentActivityIntent(this);
		// The parent comes from the manifest. CLEAR_TOP removes the activities above an existing
		// instance, and SINGLE_TOP reuses that instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, intent);
	}

	/**
	 * A true argument shows a non-cancelable please_wait dialog, and false dismisses the current
	 * one.
	 */
	private void showProgress(boolean show) {
		if (show) {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			
			// With cancelable off, the back button cannot close the dialog, so only
			// showProgress(false) ends it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}
	// Download 레벨 체크 및 다운로드 실행
	@Override
	public void onDownloadLimitedNext(ArrayList<DataList> songs_unlimited,
			ArrayList<DataList> songs_limited) {
		
		// Without a signed-in account the method returns with no download and no dialog.
		AccountManagerHelper accountManager = AccountManagerHelper.getInstance();
		Account account = accountManager.getAccount();
		if (account == null)
			return;
		
		String drm = accountManager.getUserData("user_data.service_drm");
		String non_drm = accountManager.getUserData("user_data.service_non_drm");
		// A "Y" in either flag, compared without case, sends songs_unlimited to downloadSong;
		// songs_limited is ignored. For example, drm "Y" with non_drm "N" downloads.
		if (drm.equalsIgnoreCase("Y") || non_drm.equalsIgnoreCase("Y")) {
			menuFunction.downloadSong(songs_unlimited, this);
		} else {
			// When neither flag is "Y", a type 1 DownloadDialogFragment is shown instead, tagged
			// with its class name.
			DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(1, null, null);
			dialog.show(getSupportFragmentManager(), DownloadDialogFragment.class.getName());
		}
	}


	/**
	 * Empty body: nothing here reacts when the limited-download flow finishes.
	 */
	@Override
	public void onDownloadLimitedFinish() {
		
	}
}
