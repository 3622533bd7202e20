package com.torrira.melon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.torrira.melon.R;
import com.torrira.melon.fragment.DetailSearchArtistFragment;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.util.Utils;

import timber.log.Timber;

@DeepLink(value = { "torrira://artist_album/{artistId}" })
public class DetailSearchArtistActivity extends BaseActivity implements
        DetailTitleListener {

    private static final String EXTRA_TITLE = "extra.DetailSearchArtistActivity.title";

    private static final String EXTRA_SEARCH_TYPE = "extra.DetailSearchArtistActivity.search_type";

    private static final String EXTRA_SEARCH_ID = "extra.DetailSearchArtistActivity.search_id";

    private static final String STATE_TITLE = "state.DetailSearchArtistActivity.title";

    // searchType and searchId are passed unchanged to DetailSearchArtistFragment.newInstance in
    // onCreate, and title becomes the initial action bar text.
    public static Intent newIntent(Context context, int searchType, String title,
                            int searchId) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_SEARCH_TYPE, searchType);
        extras.putString(EXTRA_TITLE, title);
        extras.putInt(EXTRA_SEARCH_ID, searchId);

        Intent intent = new Intent(context, DetailSearchArtistActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    private int searchType;
    private int searchId;
    // Starts empty so the field has a value when the launch intent carried no extras at all.
    private CharSequence title = "";

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_playlist);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchType = bundle.getInt(EXTRA_SEARCH_TYPE);
            title = bundle.getCharSequence(EXTRA_TITLE);
            searchId = bundle.getInt(EXTRA_SEARCH_ID);
        }

        // DeepLinkDispatch marks deep-link launches with this boolean and copies the {artistId}
        // path segment into the extras as a string, overriding whatever the block above read.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            Timber.d("Is deeplink");
            Bundle parameters = getIntent().getExtras();
            // Deep links always use search type 0, whatever the extras held.
            searchType = 0;
            String artistId = parameters.getString("artistId");
            searchId = !TextUtils.isEmpty(artistId) ? Integer.parseInt(artistId) : 0;

            Utils.trackEvent("Deep Linking", "Open Artist Album " + searchId,
                    "torrira://artist_album/" + searchId, 0L);
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would put a second copy into content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame,
                            DetailSearchArtistFragment.newInstance(searchType, searchId))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Rebuilds the parent activity's intent; CLEAR_TOP with SINGLE_TOP returns to an
            // existing parent instance instead of stacking a new one.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores only the field; the action bar text was already set from the intent in
        // onCreate.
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
        if(actionBar == null) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle(title);
    }
}
