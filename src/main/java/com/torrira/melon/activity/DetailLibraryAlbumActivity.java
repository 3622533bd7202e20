/*
 * Hosts a DetailLibraryAlbumFragment for the album id taken from the launch intent. The title goes
 * in the action bar, and Up navigation returns to the declared parent. The title is saved and
 * restored across recreation, and the fragment is added only on first creation.
 */
package com.torrira.melon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailLibraryAlbumFragment;

public class DetailLibraryAlbumActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "extra.DetailLibraryAlbumActivity.title";
    private static final String EXTRA_ALBUM_ID = "extra.DetailLibraryAlbumActivity.album_id";

    /**
     * Bundle key that keeps the title across recreation.
     */
    private static final String STATE_TITLE = "state.DetailLibraryAlbumActivity.title";

    private int albumId;
    private CharSequence title;
    private ActionBar actionBar;

    public DetailLibraryAlbumActivity() {

    }

    public static Intent newIntent(Context packageContext, String title, int albumId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putInt(EXTRA_ALBUM_ID, albumId);

        Intent i = new Intent(packageContext, DetailLibraryAlbumActivity.class);
        i.putExtras(bundle);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_library);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read with getCharSequence even though the factory stores a String, which this call
            // returns as a CharSequence.
            title = extras.getCharSequence(EXTRA_TITLE);
            albumId = extras.getInt(EXTRA_ALBUM_ID);
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        FragmentManager fm = getSupportFragmentManager();
        // Skipped after recreation, because the fragment manager restores the fragment that was
        // already added.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, DetailLibraryAlbumFragment.newInstance(albumId)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {

            case android.R.id.home:
                backToParentActivity();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Runs after onCreate. The restored title replaces the field, but the action bar keeps the
     * title that onCreate set from the intent.
     */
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
        // Put into the bundle before calling super, so it is saved with the rest of the state.
        outState.putCharSequence(STATE_TITLE, title);
        super.onSaveInstanceState(outState);
    }


    /**
     * Also callable from outside the class. CLEAR_TOP and SINGLE_TOP return to an existing parent
     * instance rather than stacking a new one.
     */
    public void backToParentActivity() {
        Intent intent = NavUtils.getParentActivityIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(this, intent);
    }
}
