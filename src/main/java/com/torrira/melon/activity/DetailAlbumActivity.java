/*
 * Shows one album's detail fragment and offers a single action bar item. That item either fetches
 * the album's download history and passes the songs to DownloadBox, or is a buy item. Callers
 * build the launching intent with one of the two newIntent factories, and onCreate copies its
 * extras into fields that the menu and the download request read later. The download request
 * carries a tag so onDestroy can cancel it if the screen goes away first.
 */
package com.torrira.melon.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.fermyth.DownloadBox;
import com.torrira.melon.fragment.DetailAlbumFragment;
import com.torrira.melon.fragment.PurchaseNotificationDialogFragment;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DownloadHistorySongBrief;
import com.torrira.melon.network.result.PagingListDownloadHistory;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailAlbumActivity extends BaseActivity {

    /**
     * Extra keys shared by both newIntent factories and onCreate; all three must use the same
     * keys.
     */
    private static final String EXTRA_ALBUM_ID = "extra.DetailAlbumActivity.album_id";
    private static final String EXTRA_ALBUM_NAME = "extra.DetailAlbumActivity.album_name";
    private static final String EXTRA_ARTIST_NAME = "extra.DetailAlbumActivity.artist_name";
    private static final String EXTRA_ALREADY_DOWNLOAD = "extra.DetailAlbumActivity.already_download";
    private static final String EXTRA_DOWNLOAD_ID = "extra.DetailAlbumActivity.download_id";
    private static final String EXTRA_USER_ID = "extra.DetailAlbumActivity.user_id";

    /**
     * Copied from the extras in onCreate. Missing extras leave the defaults 0, null and false, and
     * false makes the menu offer the buy item.
     */
    private int albumId;
    private String albumName;
    private String artistName;
    private boolean alreadyDownload;

    /**
     * downloadId is set only by the longer factory and is null otherwise. userId is replaced from
     * the account before each download request.
     */
    private String downloadId;
    private String userId;

    /**
     * Tag of the album download request; onDestroy cancels pending requests under it.
     */
    private final String REQUEST_TAG_ALBUM_DOWNLOAD = "request.DetailAlbumActivity.download.album";

    /**
     * Created only by showProgress(true). showProgress(false) dismisses it if it is showing and
     * does nothing when it is null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Intent without download details; the activity then reads null for downloadId and userId.
     */
    public static Intent newIntent(Context packageContext, int albumId, String albumName, String artistName, boolean alreadyDownload) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ALBUM_ID, albumId);
        bundle.putString(EXTRA_ALBUM_NAME, albumName);
        bundle.putString(EXTRA_ARTIST_NAME, artistName);
        bundle.putBoolean(EXTRA_ALREADY_DOWNLOAD, alreadyDownload);

        Intent i = new Intent(packageContext, DetailAlbumActivity.class);
        i.putExtras(bundle);
        return i;
    }

    /**
     * Intent that also carries the download id and user id sent with the album download request.
     */
    public static Intent newIntent(Context packageContext, int albumId, String albumName, String artistName, boolean alreadyDownload, String downloadId, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ALBUM_ID, albumId);
        bundle.putString(EXTRA_ALBUM_NAME, albumName);
        bundle.putString(EXTRA_ARTIST_NAME, artistName);
        bundle.putBoolean(EXTRA_ALREADY_DOWNLOAD, alreadyDownload);
        bundle.putString(EXTRA_DOWNLOAD_ID, downloadId);
        bundle.putString(EXTRA_USER_ID, userId);

        Intent i = new Intent(packageContext, DetailAlbumActivity.class);
        i.putExtras(bundle);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_album);

        // Read before the action bar is set up, because the title comes from albumName.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            albumId = extras.getInt(EXTRA_ALBUM_ID);
            albumName = extras.getString(EXTRA_ALBUM_NAME);
            artistName = extras.getString(EXTRA_ARTIST_NAME);
            alreadyDownload = extras.getBoolean(EXTRA_ALREADY_DOWNLOAD);

            downloadId = extras.getString(EXTRA_DOWNLOAD_ID);
            userId = extras.getString(EXTRA_USER_ID);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(albumName);


        // Added only on first creation. After recreation the fragment manager restores the
        // existing DetailAlbumFragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment detailFragment = DetailAlbumFragment.newInstance(albumId);

            transaction.add(R.id.content_frame, detailFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itemAction;
        // Exactly one action item is added, and alreadyDownload decides which one.
        if (!alreadyDownload) {
            itemAction = menu.add(0, R.id.action_buy_album, 0, getString(R.string.buy_album));
        }
        else {
            itemAction = menu.add(0, R.id.action_download_album, 0, getString(R.string.download_album));
        }

        // setShowAsAction is called only on API 11 and above, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            itemAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as consumed; only the default branch defers to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the parent declared for this activity. CLEAR_TOP together with
                // SINGLE_TOP reuses an existing parent instance instead of creating a new one.
                Intent upIntent = NavUtils.getParentActivityIntent(DetailAlbumActivity.this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(DetailAlbumActivity.this,
                        upIntent);
                break;
            case R.id.action_download_album:

                // The account's stored user id replaces the one from the intent for this request.
                userId = AccountManagerHelper.getInstance().getUserData("user_data.user_id");

                // Requests the download history with the fixed arguments 0 and 100, the download
                // id, the user id and the request tag. The listeners run when the response
                // arrives.
                MelonRequestManager.getInstance(DetailAlbumActivity.this).getAlbumDownload(
                        new Response.Listener<PagingListDownloadHistory>() {
                            @Override
                            public void onResponse(final PagingListDownloadHistory response) {

                                // Hides the progress dialog first, whatever the response holds.
                                showProgress(false);

                                //download box
                                ArrayList<DataList> listDownload = new ArrayList<>();
                                // Only entries the response list actually holds are read, up to
                                // totalSize.
                                int totalSize = response.totalSize;
                                // downCnt and songName keep the last song read, so after the loop
                                // they describe either the song that stopped it or the final one.
                                int downCnt = 0;
                                String songName = null;

                                List<DownloadHistorySongBrief> item = response.listDownloadHistory;
                                for (int i = 0; i < totalSize && i < item.size(); i = i + 1) {
                                    DownloadHistorySongBrief songBrief = item.get(i);

                                    downCnt = songBrief.downCnt;
                                    songName = songBrief.songName;
                                    // A song downloaded 10 or more times ends the loop before it
                                    // is added. Example: counts 2, 10, 1 add only the first song
                                    // and stop at the second.
                                    if (downCnt >= 10) {
                                        break;
                                    }

                                    DataList downloadItem = new DataList();
                                    downloadItem.setUserId(songBrief.userId);
                                    downloadItem.setArtistId(songBrief.artistId);
                                    downloadItem.setArtistName(songBrief.artistName);
                                    downloadItem.setSongId(songBrief.songId);
                                    downloadItem.setSongName(songName);
                                    downloadItem.setPurchaseType(songBrief.purchaseType);
                                    downloadItem.setChargeYN(songBrief.chargeYN);
                                    downloadItem.setDownId(songBrief.downId);
                                    downloadItem.setDrmType(songBrief.drmType);
                                    downloadItem.setDownStatusCd(songBrief.downStatusCd);
                                    downloadItem.setDownCnt(downCnt);
                                    downloadItem.setBillingStatusCode(songBrief.billingStatusCode);

                                    listDownload.add(downloadItem);
                                }

                                // Continuing the example: downCnt is 10, so the limit dialog names
                                // the second song and DownloadBox is not used, even though the
                                // first song was collected.
                                if (downCnt >= 10) {

                                    String msg = getResources().getString(R.string.download_limit_exceeded, songName);
                                    PurchaseNotificationDialogFragment alertDownLimited = PurchaseNotificationDialogFragment.newInstance(0, 501, msg);
                                    alertDownLimited.show(getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());

                                } else if (totalSize > 0) {
                                    // Reached when no song read hit the limit and totalSize is
                                    // positive. If the response list itself is empty, listDownload
                                    // is passed empty.
                                    new DownloadBox(listDownload, false, DetailAlbumActivity.this, DetailAlbumActivity.this);
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On error, the progress dialog is hidden and the readable message
                                // is shown as a short toast.
                                showProgress(false);
                                String errorMsg = RequestErrorHelper.getMessage(error, DetailAlbumActivity.this);
                                Toast.makeText(DetailAlbumActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        },

                        0,
                        100,
                        downloadId,
                        userId,
                        REQUEST_TAG_ALBUM_DOWNLOAD);

                break;
            case R.id.action_buy_album:
                // The buy item only shows a toast when the album is already downloaded and
                // otherwise does nothing here.
                if (alreadyDownload) {
                    Utils.showToast(this, getString(R.string.already_download_album), true);
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels a download request still in flight so its listeners do not run against this
        // finished activity.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUM_DOWNLOAD);
        super.onDestroy();
    }

    private void showProgress(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
