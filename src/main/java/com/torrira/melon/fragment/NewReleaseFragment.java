/*
 * A fragment that shows a paged grid of new-release songs. onResume either reattaches an adapter
 * that already holds data or requests the first page, and an endless-scroll listener requests
 * later pages at the current offset. A successful first load builds the adapter and caches the
 * songs in the local table through saveDB; a failed first load rebuilds the list from that table
 * and shows the error as a toast. A tap plays a song through the host activity's SongListener, a
 * long press opens a multi-select action mode, and each item's overflow view opens a popup with
 * the same actions for one song.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.adapter.MusicAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NewReleaseFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener {
    /**
     * The two tags let onDestroyView cancel first-page and next-page requests separately.
     */
    private final String REQUEST_TAG_NEWRELEASE_LOAD = "request.NewReleaseFragment.load";
    private final String REQUEST_TAG_NEWRELEASE_LOAD_MORE = "request.NewReleaseFragment.load_more";

    private TodoDbAdapter dbHelper;
    private ViewStub stubProgress, stubEmpty;
    private GridView gridNewRelease;
    private MusicAdapter adapter;
    private SongListener songListener;
    private MenuFunction menuFunction;
    private AccountManagerHelper mAccountManagerHelper;

    private ActionMode actionMode;
    /**
     * Songs backing the adapter: replaced by the response list on the first successful load, and
     * appended to by the cache fallback in errorLoadNewReleaseListener.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Songs chosen in action mode, or the single song picked from a popup; it is cleared whenever
     * an action mode is created or destroyed and whenever a popup opens.
     */
    private List<DataList> itemSelections = new ArrayList<DataList>();
    /**
     * Passed to addToOnlinePlaylist; nothing in this class adds to it.
     */
    private List<DataList> playlist = new ArrayList<DataList>();

    /**
     * Start index of the next page request, advanced by limit after each page the adapter accepts,
     * e.g. 0, then 20, then 40.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;

    /**
     * The fragment is created with an empty arguments Bundle.
     */
    public static NewReleaseFragment newInstance() {
        Bundle arguments = new Bundle();
        NewReleaseFragment fragment = new NewReleaseFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public NewReleaseFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SongListener.
        setSongListener(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_release, container, false);
        gridNewRelease = (GridView) rootView.findViewById(R.id.grid_new_release);
        // The grid stays hidden with the progress stub shown until a response arrives or onResume
        // reattaches a filled adapter.
        gridNewRelease.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_newrelease);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_newrelease);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set again here because onDestroyView nulls it when the view is rebuilt.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        setSongListener(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is a field and outlives the view, so a filled adapter is reattached to the
        // new grid instead of being fetched again.
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);

            gridNewRelease.setVisibility(View.VISIBLE);
            gridNewRelease.setAdapter(adapter);
        } else {
            MelonRequestManager.getInstance(getActivity()).getNewSong2(successLoadNewReleaseListener(), errorLoadNewReleaseListener(),
                    offset, limit, null, 0, REQUEST_TAG_NEWRELEASE_LOAD);
        }

        // onLoadMore ignores its page and count arguments and requests from the fragment's offset
        // field, so each request starts where the last accepted page ended.
        gridNewRelease.setOnScrollListener(new EndlessScrollListener(2, offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                MelonRequestManager.getInstance(getActivity()).getNewSong2(successLoadMoreNewReleaseListener(), errorLoadMoreNewReleaseListener(),
                        offset, limit, null, 0, REQUEST_TAG_NEWRELEASE_LOAD_MORE);
            }
        });

        gridNewRelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("setOnItemClickListener");
                // While an action mode is active, a tap toggles the song's selection instead of
                // playing it.
                if (actionMode != null) {
                    updateSelectionMusic(position);
                } else {
                    // songListener is nulled in onDestroyView, and onAttach and onActivityCreated set it again.
                    // On failure, the listener is fetched from the activity and the call is
                    // retried once; a second failure is not caught.
                    try {
                        songListener.playSelectedSong(items, position, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.d("Is data not empty : %b", items.isEmpty());
                        setSongListener(getActivity());
                        songListener.playSelectedSong(items, position, true);
                    }
                }
            }
        });

        gridNewRelease.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts an action mode only when none is active; otherwise it
                // returns false.
                boolean withHandled = false;
                if (actionMode != null) {
                    withHandled = false;
                } else {
                    // The order matters: starting the mode runs onCreateActionMode, which clears
                    // itemSelections and must happen before the selection is added.
                    // updateSelectionMusic also needs actionMode to be non-null to set the title.
                    actionMode = getActivity().startActionMode(NewReleaseFragment.this);
                    gridNewRelease.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    gridNewRelease.setItemChecked(position, true);
                    updateSelectionMusic(position);

                    withHandled = true;
                }
                return withHandled;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Pending page requests are cancelled before the view goes away, because their callbacks
        // update the grid and the stubs.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_NEWRELEASE_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_NEWRELEASE_LOAD_MORE);

        // Set again in onActivityCreated when the view is recreated.
        songListener = null;
        super.onDestroyView();
    }

    /** ActionMode.Callback implementation */
    @Override
    public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
        // Each handled item calls mode.finish(), which runs onDestroyActionMode and clears
        // itemSelections, so every action reads the selection before finishing the mode.
        boolean withHandled = false;
        int id = item.getItemId();
        Account user = mAccountManagerHelper.getAccount();

        if (id == R.id.cabmenu_music_download) {
            if (user == null) {
                menuFunction.loginUser();
            } else {
                ArrayList<DataList> limitedSongs = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                ArrayList<DataList> unlimitedSongs = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());

                // For example, if checkLimitedSongs returns one song, the download dialog gets
                // both lists; if it returns none, both lists go straight to the host, which must
                // be a MainActivity for the cast to succeed.
                if (!limitedSongs.isEmpty()) {
                    DownloadDialogFragment dialogFragment = DownloadDialogFragment.newInstance(0, unlimitedSongs, limitedSongs);
                    dialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                } else {
                    ((MainActivity)getActivity()).onDownloadLimitedNext(unlimitedSongs, limitedSongs);
                }
            }
            mode.finish();

            withHandled = true;
        } else if (id == R.id.cabmenu_music_play) {
            // Plays every selected song together. This branch does not check for an account,
            // unlike download and playlist.
            songListener.playSelectedMultiSong(itemSelections, true);
            mode.finish();

            withHandled = true;
        } else if (id == R.id.cabmenu_music_my_playlist) {
            if (user == null) {
                menuFunction.loginUser();
            } else {
                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
            }
            mode.finish();

            withHandled = true;
        }

        return withHandled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Download is removed from the menu unless an account exists and its
        // "user_data.service_drm" value equals "Y", ignoring case.
        itemSelections.clear();
        mode.getMenuInflater().inflate(R.menu.menu_cab_music, menu);

        Account user = mAccountManagerHelper.getAccount();
        if (user == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")) {
            menu.removeItem(R.id.cabmenu_music_download);
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Unchecks every item. Switching the choice mode back to none is posted to the grid's
        // queue and runs after this callback returns.
        gridNewRelease.clearChoices();
        for (int i = 0; i < gridNewRelease.getCount(); i++) {
            gridNewRelease.setItemChecked(i, false);
        }
        gridNewRelease.post(new Runnable() {
            @Override
            public void run() {
                gridNewRelease.setChoiceMode(GridView.CHOICE_MODE_NONE);
            }
        });
        itemSelections.clear();
        actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed after onCreateActionMode.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The adapter registers this fragment as its overflow click listener, and only the
        // image_popup view is handled here.
        switch (v.getId()) {
            case R.id.image_popup :
                showMusicPopMenu(v);
                break;
        }
    }

    private void setSongListener(final Activity activity) {
        if (!(activity instanceof SongListener)) {
            throw new ClassCastException(activity.toString() + " must implement SongListener");
        }

        songListener = (SongListener) activity;
    }

    private void updateSelectionMusic(int position) {
        // Toggles the song at the given position: List.contains and remove match by
        // DataList.equals, so a second tap on the same song removes it.
        if (itemSelections.isEmpty() || itemSelections.size() >= 0) {
            if (itemSelections.contains(items.get(position))) {
                Timber.d("Remove selection");
                itemSelections.remove(items.get(position));
            } else {
                Timber.d("Add selection");
                itemSelections.add(items.get(position));
            }
        }

        if (!itemSelections.isEmpty()) {
            Timber.d("itemSelections size : %d , here %s", itemSelections.size(), itemSelections.toString());
        }

        // The title counts checked grid items, not itemSelections; for example, 3 checked items
        // pass 3 as both the plural quantity and the format argument.
        String title = getResources().getQuantityString(R.plurals.selected_music, gridNewRelease.getCheckedItemCount(),
                gridNewRelease.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    private void showMusicPopMenu(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                itemSelections.clear();

                // The overflow view's tag is expected to hold its row's DataList; the cast fails
                // otherwise.
                final DataList song = (DataList) view.getTag();
                itemSelections.add(song);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_music, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean withHandled = false;
                        Account user = mAccountManagerHelper.getAccount();

                        int id = item.getItemId();
                        if (id == R.id.popupmenu_music_play) {
                            // Playback starts at this song's index within the full list, so the
                            // rest of the page stays queued after it.
                            int position = items.indexOf(song);
                            songListener.playSelectedSong(items, position, true);
                            withHandled = true;
                        } else if (id == R.id.popupmenu_music_download) {
                            if (user == null) {
                                menuFunction.loginUser();
                            } else {
                                ArrayList<DataList> limitedSongs = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                                ArrayList<DataList> unlimitedSongs = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());

                                if (!limitedSongs.isEmpty()) {
                                    DownloadDialogFragment dialogFragment = DownloadDialogFragment.newInstance(0, unlimitedSongs, limitedSongs);
                                    dialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                                } else {
                                    ((MainActivity)getActivity()).onDownloadLimitedNext(unlimitedSongs, limitedSongs);
                                }
                            }
                            withHandled = true;
                        } else if (id == R.id.popupmenu_music_my_playlist) {
                            if (user == null) {
                                menuFunction.loginUser();
                            } else {
                                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
                            }
                            withHandled = true;
                        } else if (id == R.id.popupmenu_music_share) {
                            menuFunction.shareSocialMedia(song, getActivity());
                            withHandled = true;
                        }
                        return withHandled;
                    }
                });

                // Download is hidden under the same account and "service_drm" rule used by
                // onCreateActionMode.
                Account user = mAccountManagerHelper.getAccount();
                if (user == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")) {
                    popupMenu.getMenu().removeItem(R.id.popupmenu_music_download);
                }
                popupMenu.show();
            }
        });
    }

    /**
     * Deletes the rows stored under 0, then inserts one row per song with 0 as that argument. The
     * table therefore holds only the latest saved list. The database is opened and closed within
     * the call.
     */
    private void saveDB(final List<DataList> data) {
        dbHelper.open();
        dbHelper.deleteGenreNew(0);
        for (int i = 0; i < data.size(); i++) {
            dbHelper.createGenreNew(data.get(i).songId, data.get(i).songName, data.get(i).artistName,
                    data.get(i).albumName, 0, data.get(i).playtime);
        }
        Timber.d("tb_song_genre_new added; genre : %d", 0);
        dbHelper.close();
    }

    private Response.Listener<DataLists> successLoadNewReleaseListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                stubProgress.setVisibility(View.INVISIBLE);
                // A positive size shows the grid, a size of 0 shows the empty stub, and any other
                // value only hides the progress stub.
                if (response.size > 0) {
                    gridNewRelease.setVisibility(View.VISIBLE);

                    // The adapter is built only when there is none or it is empty; for example, a
                    // first response of 20 songs with totalSize 55 sets the max limit to 55 and
                    // moves offset from 0 to 20.
                    if (adapter == null || adapter.isEmpty()) {
                        items = response.listData;
                        adapter = new MusicAdapter(getActivity(), items);
                        adapter.setMaxLimit(response.totalSize);
                        adapter.setOverflowClickListener(NewReleaseFragment.this);
                        gridNewRelease.setAdapter(adapter);

                        offset += limit;
                    }

                    // The cache is rewritten on every positive response, even when the existing
                    // adapter was kept.
                    saveDB(items);
                } else if (response.size == 0) {
                    gridNewRelease.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener errorLoadNewReleaseListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stubProgress.setVisibility(View.INVISIBLE);
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());

                // On error the grid is shown anyway and filled from the cached rows if there are
                // any; the toast appears either way.
                gridNewRelease.setVisibility(View.VISIBLE);

                // Load Data from table tb_song_genre_new if response not success
                dbHelper.open();
                DataList dp;
                Cursor c = dbHelper.getGenreNew(0);
                if (c.moveToFirst()) {
                    do {
                        dp = new DataList();
                        // Cursor columns are read by index: 0 to 3 hold id, name, artist and
                        // album, and 5 holds playtime; column 4 is not read.
                        dp.setSongId(c.getInt(0));
                        dp.setSongName(c.getString(1));
                        dp.setArtistName(c.getString(2));
                        dp.setAlbumName(c.getString(3));
                        dp.setPlaytime(c.getInt(5));
                        items.add(dp);
                    } while (c.moveToNext());
                    // The adapter is rebuilt only when the cursor returned at least one row, so an
                    // empty cache leaves the grid without a new adapter.
                    adapter = new MusicAdapter(getActivity(), items);
                    adapter.setOverflowClickListener(NewReleaseFragment.this);
                    gridNewRelease.setAdapter(adapter);
                }
                c.close();
                dbHelper.close();

                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<DataLists> successLoadMoreNewReleaseListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                if (response.size > 0) {
                    gridNewRelease.setVisibility(View.VISIBLE);

                    // A later page is used only if a filled adapter exists; changeData receives
                    // the page and the max limit is updated. Offset then advances, for example
                    // from 20 to 40.
                    if (adapter != null && !adapter.isEmpty()) {
                        adapter.changeData(response.listData);
                        adapter.setMaxLimit(response.totalSize);

                        offset += limit;
                    }
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreNewReleaseListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page only shows a toast; offset is unchanged, so the next scroll
                // trigger requests the same page again.
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
