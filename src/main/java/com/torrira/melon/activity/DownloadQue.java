/*
 * Shows the pending download queue from the local database and follows the progress of the first
 * queued song. progress() reloads every queued row into names and binds a DownloadQueAdapter. When
 * rows exist and tunggu is false, it pulls the current percentage; with no rows it shows a
 * one-time dialog that leaves the screen. Progress arrives through the "download" shared
 * preferences: any change there calls startPercentProgressUpdater. That method writes the
 * "percent" value into the first row, or on "OK", "..." or "RTO" updates state and reloads. A
 * context menu lets rows be deleted and the first row be re-downloaded.
 */
package com.torrira.melon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torrira.melon.R;
import com.torrira.melon.adapter.DownloadQueAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.LibraryEvent;
import com.torrira.melon.fermyth.DownloadBox;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import timber.log.Timber;

public class DownloadQue extends BaseActivity {

    /**
     * Decides how the empty-queue dialog leaves: true just finishes, false navigates up to the
     * parent and posts a LibraryEvent.
     */
    private static final String EXTRA_FROM_MYPAGE = "extra.DownloadQue.from_my_page";

    public static Intent newIntent(Context context, boolean fromMyPage) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_FROM_MYPAGE, fromMyPage);

        Intent intent = new Intent(context, DownloadQue.class);
        intent.putExtras(extras);
        return intent;
    }

    private TodoDbAdapter dbHelper;
    private ListView lv;

    /**
     * Rebuilt by every progress() call; index 0 is the row startPercentProgressUpdater writes
     * into.
     */
    private ArrayList<DataList> names = new ArrayList<DataList>();
    /**
     * Holds only the row picked from the context menu, since DownloadBox takes a list.
     */
    private ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    private DownloadQueAdapter adapter1;
    private AccountManagerHelper mAccountManagerHelper;
    private String userId;
    private MenuFunction menuFunction;
    private SharedPreferences pref;
    /**
     * Set true by startPercentProgressUpdater before it reloads, so progress() does not call the
     * updater again; later preference changes still reach it through the listener.
     */
    private boolean tunggu;
    /**
     * Set once the empty-queue dialog has been shown, so later empty reloads do not open it again.
     */
    private boolean closenya;

    private Cursor cursor;
    private Activity act = this;

    private final Handler handler = new Handler();

    private boolean fromMyPage = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        act.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dbHelper = new TodoDbAdapter(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.download_queue));
        actionBar.show();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.songlist_que);

        // Defaults to true when the extra is absent; getExtras() itself must be non-null, which
        // holds for intents built by newIntent.
        fromMyPage = getIntent().getExtras().getBoolean(EXTRA_FROM_MYPAGE, true);

        lv = (ListView) findViewById(R.id.listSong);

        mAccountManagerHelper = AccountManagerHelper.getInstance();
        userId = mAccountManagerHelper.getUserData("user_data.user_id");
        menuFunction = new MenuFunction(this, this);
        pref = getSharedPreferences("download", Context.MODE_PRIVATE);
        // Registered here and removed in onDestroy. The listener fires for any key changed in
        // "download", including this class's own writes of "percent".
        pref.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        tunggu = false;
        closenya = false;

        // Loads the queue right away; progress() opens and closes the database itself.
        progress();

        registerForContextMenu(lv);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pref.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            startPercentProgressUpdater();
        }
    };

    /**
     * Called from onCreate, after a delete, and from the updater. Column indexes are positional,
     * so they must match fetchAllSongProgressQue's column order. Index 12 supplies the lyric flag
     * and 9 the value stored as playlistId, which the context menu compares with 2 to enable
     * re-download.
     */
    public void progress() {

        dbHelper.open();
        cursor = dbHelper.fetchAllSongProgressQue();
        Timber.d("Song queue size : %d", cursor.getCount());
        // Before Honeycomb the activity also manages the cursor; it is still closed at the end of
        // this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            startManagingCursor(cursor);
        }

        names.clear();
        if (cursor.moveToFirst()) {

            do {
                DataList dl = new DataList();
                dl.setSongId(cursor.getInt(0));
                dl.setSongName(cursor.getString(1));
                dl.setArtistId(cursor.getInt(2));
                dl.setArtistName(cursor.getString(3));
                dl.setGenreId(Utils.parseIntToString(cursor
                        .getInt(4)));
                dl.setGenre(cursor.getString(5));
                dl.setAlbumId(cursor.getInt(6));
                dl.setAlbumName(cursor.getString(7));
                dl.setPlaytime(cursor.getInt(8));
                dl.setSlfLyricYN(cursor.getString(12));
                dl.setPlaylistId(cursor.getInt(9));
                // Placeholder shown until startPercentProgressUpdater writes a real percentage
                // into the first row.
                dl.setPercent("....");
                names.add(dl);
            } while (cursor.moveToNext());

            Timber.d("Names size : %d", names.size());
            // A new adapter is built on each reload, and the progress text starts at "0".
            adapter1 = new DownloadQueAdapter(this, names, false, true);
            adapter1.setProgress("0");
            lv.setAdapter(adapter1);

            // Reached only after at least one row was added, so the updater runs whenever tunggu
            // is still false.
            if (names.size() > 0 || names.get(0).getPlaylistId() == 2) {
                if (tunggu == false) {
                    Timber.d("Enter Update");
                    startPercentProgressUpdater();
                }
            }

        } else {
            Timber.d("This is entry to box");
            // Refreshes the previous adapter, if any, after names was cleared above.
            if (adapter1 != null)
                adapter1.notifyDataSetChanged();
            if (closenya == false) {
                try {
                    AlertDialog.Builder pesan = new AlertDialog.Builder(this);
                    pesan.setMessage(R.string.download_queue_empty)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if(fromMyPage) {
                                        finish();
                                    } else {
                                        // When fromMyPage is false, leaves through up navigation
                                        // and posts LibraryEvent(true) on the default EventBus.
                                        Intent upIntent = NavUtils.getParentActivityIntent(DownloadQue.this);
                                        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        NavUtils.navigateUpTo(DownloadQue.this,
                                                upIntent);

                                        EventBus.getDefault().post(new LibraryEvent(true));
                                    }
                                }
                            });
                    // Marked before show(), so the toast fallback also counts as the one-time
                    // notice.
                    closenya = true;
                    AlertDialog alert = pesan.create();
                    alert.show();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e("BadTokenException Occurred : " + e.getMessage(), e);
                    Toast.makeText(this,
                            R.string.download_queue_empty,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Both are released on every path, so progress() can be called repeatedly.
        dbHelper.close();
        cursor.close();
    }

    /**
     * Rows whose playlistId is not 2 start with both actions disabled. Any row except the first
     * then gets delete enabled and re-download disabled. The first row gets both only when its
     * playlistId is 2. Example: position 0 with playlistId 0 keeps both disabled; position 3
     * allows delete only, whatever its playlistId.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Object o = lv.getAdapter().getItem(info.position);
        DataList pilihan = (DataList) o;
        menu.setHeaderTitle(R.string.choose_action);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_context_menu, menu);

        MenuItem redownloadMenuItem = menu.findItem(R.id.ctx_menu_redownload_song);
        MenuItem deleteMenuItem = menu.findItem(R.id.ctx_menu_delete_song);

        if (pilihan.getPlaylistId() != 2) {
            if (redownloadMenuItem != null)
                redownloadMenuItem.setEnabled(false);
            if (deleteMenuItem != null)
                deleteMenuItem.setEnabled(false);
        }
        if (info.position != 0) {
            if (redownloadMenuItem != null)
                redownloadMenuItem.setEnabled(false);
            if (deleteMenuItem != null)
                deleteMenuItem.setEnabled(true);
        } else if (info.position == 0 && pilihan.getPlaylistId() == 2) {
            if (redownloadMenuItem != null)
                redownloadMenuItem.setEnabled(true);
            if (deleteMenuItem != null)
                deleteMenuItem.setEnabled(true);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        dataSelected.clear();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Object o = lv.getAdapter().getItem(info.position);
        DataList pilihan = (DataList) o;
        dataSelected.add(pilihan);

        switch (item.getItemId()) {
            // Resets the song's download status to 0 in the database, then restarts it through
            // DownloadBox. isDrm is true only when the stored content type equals ".dcf", ignoring
            // case; an empty or null type leaves it false.
            case R.id.ctx_menu_redownload_song:

                dbHelper.open();
                dbHelper.updateDownload(pilihan.getSongId(), 0);
                dbHelper.close();

                DatabaseFunction df = new DatabaseFunction(this);
                String contentType = df.getContentType(String.valueOf(pilihan.getSongId()));
                boolean isDrm = false;
                if (!TextUtils.isEmpty(contentType)) {
                    isDrm = contentType.equalsIgnoreCase(".dcf");
                }
                Timber.d("DownloadBox redownload");
                new DownloadBox(dataSelected, isDrm, this, this);

                return true;

            // Removes the song from the queue table and reloads, which shows the empty-queue
            // dialog if this was the last row and it has not appeared before.
            case R.id.ctx_menu_delete_song:
                dbHelper.open();
                dbHelper.deleteSongProggress(pilihan.getSongId());
                dbHelper.close();
                progress();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads "percent" from the "download" preferences, defaulting to "..". "OK" or "..." sets the
     * first row's playlistId to 0, resets "percent" to "..." and reloads. "RTO" resets "percent"
     * to "..", stores download status 2 for that song and reloads. Any other value, such as "45",
     * becomes the first row's percent text. It returns at once on an empty list, where
     * names.get(0) would throw.
     */
    public void startPercentProgressUpdater() {
        Timber.d("Start Updater");
        if (names.isEmpty())
            return;
        String percent = pref.getString("percent", "..");
        Timber.d("Download Percentage : %s", percent);
        if (!percent.equals("OK") && !percent.equalsIgnoreCase("...")) {
            if (!percent.equals("RTO")) {
                Timber.d("Other");
                names.get(0).setPercent(percent);
                if (adapter1 != null)
                    adapter1.notifyDataSetChanged();
                else {
                    adapter1 = new DownloadQueAdapter(DownloadQue.this, names, false, true);
                    lv.setAdapter(adapter1);
                }
            } else {
                Timber.d("RTO");
                SharedPreferences sp = getSharedPreferences("download", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("percent", "..").commit();
                dbHelper.open();
                dbHelper.updateDownload(names.get(0).getSongId(), 2);
                dbHelper.close();
                // Set before progress() so the reload does not call straight back into this
                // method.
                tunggu = true;
                progress();
            }
        } else {
            names.get(0).setPlaylistId(0);
            if (adapter1 != null)
                adapter1.notifyDataSetChanged();
            Timber.d("OK or ...");
            SharedPreferences sp = getSharedPreferences("download", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("percent", "...").commit();
            tunggu = true;
            progress();
        }
    }

}
