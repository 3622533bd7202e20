/*
 * Hosts an album detail screen that needs both an album id and its artist id. newIntent packs the
 * title and both ids into extras. onCreate unpacks them, titles the action bar and, on first
 * creation only, adds a DetailLibraryArtistAlbumFragment built from both ids. The title survives
 * recreation through saved state. Two exits are offered: the manifest parent through NavUtils, or
 * MainActivity directly.
 */
package com.torrira.melon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailLibraryArtistAlbumFragment;

/**
 * @see Detail Library Album 화면
 */

public class DetailLibraryArtistAlbumActivity extends BaseActivity {

	private static final String EXTRA_TITLE = "extra.DetailLibraryArtistAlbumActivity.title";
	private static final String EXTRA_ALBUM_ID = "extra.DetailLibraryArtistAlbumActivity.album_id";
	private static final String EXTRA_ARTIST_ID = "extra.DetailLibraryArtistAlbumActivity.artist_id";
	/**
	 * The state key only has to match between onSaveInstanceState and onRestoreInstanceState, and
	 * both of them use this constant.
	 */
	private static final String STATE_TITLE = "state.DetailLibraryAlbumActivity.title";

	private CharSequence title;
	private int albumId;
	private int artistId;

	private ActionBar actionBar;

	public static Intent newIntent(Context context, String title, int album_id, int artist_id) {
		Bundle args = new Bundle();
		args.putString(EXTRA_TITLE, title);
		args.putInt(EXTRA_ALBUM_ID, album_id);
		args.putInt(EXTRA_ARTIST_ID, artist_id);

		final Intent intent = new Intent(context, DetailLibraryArtistAlbumActivity.class);
		intent.putExtras(args);
		return  intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_library);

		Bundle extras = getIntent().getExtras();
		// Without extras, albumId and artistId stay 0 and the title stays null.
		if (extras != null) {
			title = extras.getCharSequence(EXTRA_TITLE);
			albumId = extras.getInt(EXTRA_ALBUM_ID);
			artistId = extras.getInt(EXTRA_ARTIST_ID);
		}

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);

		if (savedInstanceState == null) {
			// Runs only when there is no saved state, because on recreation the fragment manager
			// restores the fragment it already holds.
			getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, DetailLibraryArtistAlbumFragment.newInstance(albumId, artistId))
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// Home goes up to the parent. Other items fall through to super, and its return value
			// is passed back unchanged.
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
		// Only the field is refreshed here. The action bar title was already set in onCreate from
		// the extras.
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

	public void backToParentActivity() {
		final Intent intent = NavUtils.getParentActivityIntent(this);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, intent);
	}

	public void backToMainActivity() {
		// Targets MainActivity by class instead of the manifest parent. CLEAR_TOP pops the
		// activities above an existing MainActivity, SINGLE_TOP reuses that instance, and finish()
		// closes this screen even if it was not cleared from the stack.
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}


}
