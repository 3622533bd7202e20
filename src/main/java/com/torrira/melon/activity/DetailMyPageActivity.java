/*
 * Shows a my-page detail screen whose content depends on a menu type passed in the Intent.
 * MY_SERVICE_TYPE yields a MyServiceFragment and MY_HISTORY_TYPE a HistoryDRMFragment. newIntent
 * stores the type and title. onCreate reads them, sets the action bar, picks the fragment and adds
 * it to content_frame only when there is no saved state. The home button navigates up to the
 * manifest parent with clear-top and single-top flags.
 */
package com.torrira.melon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrira.melon.R;
import com.torrira.melon.fragment.HistoryDRMFragment;
import com.torrira.melon.fragment.MyServiceFragment;

/**
 * @see 마이페이지 상세화면
 *
 */
public class DetailMyPageActivity extends BaseActivity {

    private static final String EXTRA_MENU_TYPE = "extra.DetailMyPageActivity.menu_type";
    private static final String EXTRA_TITLE = "extra.DetailMyPageActivity.title";

    private static final String STATE_TITLE = "state.DetailMyPageActivity.title";
    private static final String STATE_POSITION = "state.DetailMyPageActivity.position";

    /**
     * These are the values for EXTRA_MENU_TYPE and select which fragment onCreate builds.
     */
    public static final int MY_SERVICE_TYPE = 0;
    public static final int MY_HISTORY_TYPE = 1;

    private int menuType = 0;

    private CharSequence title;
    private int position = 0;

    public static Intent newIntent(Context context, int menuType, String title) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_MENU_TYPE, menuType);
        args.putString(EXTRA_TITLE, title);

        final Intent intent = new Intent(context, DetailMyPageActivity.class);
        intent.putExtras(args);
        return intent;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_mypage);

        Bundle bundle = getIntent().getExtras();
        // Here getExtras() is used without a null guard. A missing type defaults to 0, which is
        // MY_SERVICE_TYPE.
        menuType = bundle.getInt(EXTRA_MENU_TYPE, 0);
        title = bundle.getCharSequence(EXTRA_TITLE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        // The switch runs on every creation, but its result is added only on first creation. A
        // menuType other than 0 or 1 leaves fragment null.
        Fragment fragment = null;
        switch(menuType) {
            case MY_SERVICE_TYPE:
                fragment = MyServiceFragment.newInstance();
                break;
            case MY_HISTORY_TYPE:
                fragment = HistoryDRMFragment.newInstance();
                break;
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The parent comes from the manifest. The flags bring an existing parent instance
                // forward and drop this screen from above it.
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
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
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
        // Only the title is written. This class has no onRestoreInstanceState, so after recreation
        // onCreate takes the title from the intent extras again.
        outState.putCharSequence(STATE_TITLE, title);

        super.onSaveInstanceState(outState);

    }
}
