/*
 * Hosts an artist detail screen. newIntent packs a title and an artist id into Intent extras, and
 * onCreate reads them back to set the action bar title. On first creation only, onCreate also adds
 * a DetailLibraryArtistFragment for that id into content_frame. The title is carried across
 * recreation through saved state, and the home button navigates up to the declared parent
 * activity.
 */
package com.torrira.melon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailLibraryArtistFragment;

/**
 * @see Detail Library Artis 화면
 */

public class DetailLibraryArtistActivity extends BaseActivity {

	/**
	 * Extra and state keys carry this class name as a prefix, which keeps them apart from the keys
	 * the other detail activities use.
	 */
	private static final String EXTRA_TITLE = "extra.DetailLibraryArtistActivity.title";
	private static final String EXTRA_ARTIST_ID = "extra.DetailLibraryArtistActivity.artist_id";
	private static final String STATE_TITLE = "state.DetailLibraryArtistActivity.title";

	private CharSequence title;
	private int artistId;

	private ActionBar actionBar;

	public static Intent newIntent(Context context, String title, int artist_id) {
		Bundle args = new Bundle();
		args.putString(EXTRA_TITLE, title);
		args.putInt(EXTRA_ARTIST_ID, artist_id);

		final Intent intent = new Intent(context, DetailLibraryArtistActivity.class);
		intent.putExtras(args);
		return  intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_library);

		Bundle extras = getIntent().getExtras();
		// Without extras, title stays null and artistId stays 0, so the fragment is created for id
		// 0.
		if (extras != null) {
			title = extras.getCharSequence(EXTRA_TITLE);
			artistId = extras.getInt(EXTRA_ARTIST_ID);
		}

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);

		// On recreation the fragment manager brings back the fragment that was already added, so
		// adding it only when there is no saved state avoids a second copy in content_frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, DetailLibraryArtistFragment.newInstance(artistId))
				.commit();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// The up arrow is consumed here and result stays true; any other item returns whatever
			// super decides.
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
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The title is written before super, into the same bundle that onRestoreInstanceState
		// reads back under STATE_TITLE.
		outState.putCharSequence(STATE_TITLE, title);
		super.onSaveInstanceState(outState);
	}

	public void backToParentActivity() {
		final Intent intent = NavUtils.getParentActivityIntent(this);
		// CLEAR_TOP removes the activities above an existing parent instance, and SINGLE_TOP hands
		// the intent to that instance instead of recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, intent);
	}

}
