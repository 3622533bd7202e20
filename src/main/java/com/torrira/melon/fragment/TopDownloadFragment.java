/*
 * Shows a grid of weekly chart songs fetched page by page with Volley, stores the first page in a
 * local table, and falls back to that table when the first load fails. onResume sends the first
 * request only when the adapter has no data, then attaches scroll, click and long-click listeners.
 * The endless scroll listener asks for later pages using the shared offset, and each successful
 * page moves that offset forward by limit. A long click starts a contextual action mode that
 * gathers tapped songs in itemSelections, while each cell's overflow button opens a popup for one
 * song. Both menus send play to the activity's SongListener and send download and playlist actions
 * to MenuFunction, which asks for login when there is no account.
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
import android.view.MenuInflater;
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

public class TopDownloadFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener {


    /**
     * These tags let onDestroyView cancel only this fragment's first-page and next-page requests.
     */
    private final String REQUEST_TAG_TOPDOWNLOAD_LOAD = "request.TopDownloadFragment.load";
    private final String REQUEST_TAG_TOPDOWNLOAD_LOAD_MORE = "request.TopDownloadFragment.load_more";

    private GridView gridTopDownload;
    /**
     * Backs the adapter and the grid positions used by the click handlers. The first successful
     * response replaces it, and the cache read on error appends to it.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Holds the songs chosen in action mode, or the single song from a popup. It is cleared when a
     * mode starts or ends and before each popup builds.
     */
    private List<DataList> itemSelections = new ArrayList<DataList>();
    private MusicAdapter adapter;
    private ActionMode actionMode;

    private SongListener songListener;
    private MenuFunction menuFunction;

    /**
     * Passed unchanged to addToOnlinePlaylist. Nothing in this class adds to it.
     */
    private List<DataList> playlist = new ArrayList<DataList>();
    private ViewStub stubEmpty;
    private ViewStub stubProgress;
    private TodoDbAdapter dbHelper;
    /**
     * Paging position sent with every request. It starts at 0 and grows by limit after each
     * successful page, so with limit 20 the second request asks for offset 20.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    private AccountManagerHelper mAccountManagerHelper;

    public TopDownloadFragment() {
    }

    public static TopDownloadFragment newInstance() {
        Bundle args = new Bundle();

        TopDownloadFragment fragment = new TopDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException if the host activity does not implement
        // SongListener.
        setSongListener(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_download, container, false);

        gridTopDownload = (GridView) rootView.findViewById(R.id.grid_top_download);

        // The grid stays hidden behind the progress stub until the first response or error decides
        // what to show. The empty stub is used only for a zero-size response.
        gridTopDownload.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_topdownload);
        stubProgress.setVisibility(View.VISIBLE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_topdownload);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the application context. The adapter is opened and closed around each use in saveDB
        // and the first-load error handler.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        // onDestroyView clears songListener, so a recreated view needs it bound again here.
        setSongListener(getActivity());

        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the adapter already holds data, for example when the view is recreated, it is
        // reattached without a new request. Otherwise the first page is requested at the current
        // offset.
        if (adapter == null || adapter.isEmpty()) {
            MelonRequestManager.getInstance(getActivity()).getChartLatestWeekly2(successLoadTopDownloadListener(), errorLoadTopDownloadListener(), offset, limit, REQUEST_TAG_TOPDOWNLOAD_LOAD);
        } else {
            stubProgress.setVisibility(View.INVISIBLE);
            gridTopDownload.setVisibility(View.VISIBLE);
            gridTopDownload.setAdapter(adapter);
        }

        // Each load-more request sends the shared offset and ignores the page argument. Which page
        // arrives therefore depends on how many successful responses have advanced offset.
        gridTopDownload.setOnScrollListener(new EndlessScrollListener(2, offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                MelonRequestManager.getInstance(getActivity()).getChartLatestWeekly2(successLoadMoreTopDownloadListener(), errorLoadMoreTopDownloadListener(), offset, limit, REQUEST_TAG_TOPDOWNLOAD_LOAD_MORE);
            }
        });
        gridTopDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("setOnItemClickListener");
                // While an action mode is active, taps toggle selection instead of playing.
                if (actionMode != null) {
                    updateSelectionMusic(position);
                } else {
                    try {
                        // If playing throws, the listener is rebound from the current activity and
                        // the call is tried once more. A second failure propagates.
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
        gridTopDownload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;

                // A long click during an active mode is not consumed.
                if (actionMode != null) {
                    handled = false;
                } else {
                    // Passing this fragment as the callback makes onCreateActionMode run first and
                    // clear itemSelections, before the first selection is added below.
                    actionMode = getActivity().startActionMode(TopDownloadFragment.this);

                    // set the multi choice mode
                    gridTopDownload.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    gridTopDownload.setItemChecked(position, true);

                    updateSelectionMusic(position);

                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Both tags are cancelled so pending responses for this view are dropped once the view is
        // gone.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_TOPDOWNLOAD_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_TOPDOWNLOAD_LOAD_MORE);

        // The listener is dropped together with the view. onActivityCreated, or the click
        // fallback, binds it again.
        songListener = null;
        super.onDestroyView();
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = false;

        int itemId = menuItem.getItemId();

        // The account is read once per click. A null account sends download and playlist actions
        // to login instead.
        Account account = mAccountManagerHelper.getAccount();

        if (itemId == R.id.cabmenu_music_download) {
            if (account == null) {
                menuFunction.loginUser();
            } else {
                // MenuFunction splits the selection into limited and unlimited songs. If any
                // limited song exists, the download dialog decides what to do. Otherwise both
                // lists go straight to MainActivity.
                ArrayList<DataList> limitedFreeSongs = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                ArrayList<DataList> nolimitedFreeSongs = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                if (!limitedFreeSongs.isEmpty()) {
                    DownloadDialogFragment fragment = DownloadDialogFragment.newInstance(0, nolimitedFreeSongs, limitedFreeSongs);
                    fragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                } else {
                    ((MainActivity) getActivity()).onDownloadLimitedNext(nolimitedFreeSongs, limitedFreeSongs);
                }
            }
            // Finishing the mode triggers onDestroyActionMode, which clears the selection and the
            // checked cells. Each handled branch does this.
            actionMode.finish();
            handled = true;
        } else if (itemId == R.id.cabmenu_music_play) {
            songListener.playSelectedMultiSong(itemSelections, true);
            actionMode.finish();
            handled = true;
        } else if (itemId == R.id.cabmenu_music_my_playlist) {
            if (account == null) {
                menuFunction.loginUser();
            } else {
                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
            }
            actionMode.finish();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        itemSelections.clear();
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_music, menu);

        Account account = mAccountManagerHelper.getAccount();
        // The download item stays only when an account exists and its "user_data.service_drm"
        // value equals Y in any case.
        if (account == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y"))
            menu.removeItem(R.id.cabmenu_music_download);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Besides clearChoices, each position is unchecked explicitly. The choice mode is reset
        // only on a later post, after the unchecking has been applied.
        gridTopDownload.clearChoices();
        for (int i = 0; i < gridTopDownload.getCount(); i++)
            gridTopDownload.setItemChecked(i, false);

        // reset the choice mode after the unchecking has been applied
        gridTopDownload.post(new Runnable() {
            @Override
            public void run() {
                gridTopDownload.setChoiceMode(GridView.CHOICE_MODE_NONE);
            }
        });

        itemSelections.clear();
        // Clearing the field makes taps play songs again and lets the next long click start a new
        // mode.
        this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed after creation.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The adapter gets this fragment as its overflow click listener. Only the image_popup view
        // opens the song menu.
        if (v.getId() == R.id.image_popup) {
            showMusicPopMenu(v);
        }
    }

    private void setSongListener(Activity activity) {
        if (activity instanceof SongListener) {
            songListener = (SongListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement SongListener");
        }
    }

    private void updateSelectionMusic(int position) {
        // Toggles the song at the tapped position. contains and remove compare using
        // DataList.equals.
        if (itemSelections.isEmpty() || itemSelections.size() >= 0) {
            if (itemSelections.contains(items.get(position))) {
                Timber.d("Remove selection");
                itemSelections.remove(items.get(position));
            } else {
                Timber.d("Add selection");
                itemSelections.add(items.get(position));
            }
        }

        if (!itemSelections.isEmpty())
            Timber.d("itemSelections size : %d , here %s", itemSelections.size(), itemSelections.toString());
        // The title counts the grid's checked cells, not itemSelections. With three cells checked,
        // the plural string is formatted with 3.
        String title = getResources().getQuantityString(R.plurals.selected_music, gridTopDownload.getCheckedItemCount(), gridTopDownload.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    private void showMusicPopMenu(final View view) {
        // Building the popup is deferred with post until the current click event has finished.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The selection is replaced by the cell's tagged song, so download and playlist
                // can reuse the same list-based calls as action mode.
                itemSelections.clear();
                final DataList song = (DataList) view.getTag();
                itemSelections.add(song);
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_music, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;

                        int itemId = item.getItemId();

                        Account account = mAccountManagerHelper.getAccount();

                        if (itemId == R.id.popupmenu_music_play) {
                            int position = items.indexOf(song);
                            songListener.playSelectedSong(items, position, true);
                            handled = true;

                        } else if (itemId == R.id.popupmenu_music_download) {
                            if (account == null) {
                                menuFunction.loginUser();
                            } else {
                                ArrayList<DataList> limitedFreeSongs = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                                ArrayList<DataList> nolimitedFreeSongs = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                                if (!limitedFreeSongs.isEmpty()) {
                                    DownloadDialogFragment fragment = DownloadDialogFragment.newInstance(0, nolimitedFreeSongs, limitedFreeSongs);
                                    fragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                                } else {
                                    ((MainActivity) getActivity()).onDownloadLimitedNext(nolimitedFreeSongs, limitedFreeSongs);
                                }
                            }
                            handled = true;
                        } else if (itemId == R.id.popupmenu_music_my_playlist) {
                            if (account == null) {
                                menuFunction.loginUser();
                            } else {
                                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
                            }
                            handled = true;

                        } else if (itemId == R.id.popupmenu_music_share) {
                            menuFunction.shareSocialMedia(song, getActivity());
                            handled = true;
                        }
                        return handled;
                    }
                });

                Account account = mAccountManagerHelper.getAccount();

                // Applies the same download gate as the action mode menu: an account must exist
                // and service_drm must equal Y.
                if (account == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y"))
                    popupMenu.getMenu().removeItem(R.id.popupmenu_music_download);
                popupMenu.show();
            }
        });
    }

    /**
     * Replaces the cached top-100 table with the given list. It deletes every row first, then
     * inserts one row per song in list order, keeping only id, name, artist, album and playtime.
     */
    private void saveDB(List<DataList> data) {

        dbHelper.open();
        dbHelper.deleteTop100();

        for (int i = 0; i < data.size(); i++) {

            dbHelper.createTop100(
                    data.get(i).songId,
                    data.get(i).songName,
                    data.get(i).artistName,
                    data.get(i).albumName,
                    data.get(i).playtime
            );
        }

        Timber.d("tb_song_top100 added");
        dbHelper.close();
    }

    //Listener
    private Response.Listener<DataLists> successLoadTopDownloadListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                stubProgress.setVisibility(View.INVISIBLE);
                // A positive size shows the grid, and a size of zero shows the empty stub. Any
                // other value only hides the progress stub.
                if (response.size > 0) {
                    gridTopDownload.setVisibility(View.VISIBLE);

                    // The adapter is built only when none with data exists. The response list
                    // becomes items directly, and offset advances by limit once.
                    if (adapter == null || adapter.isEmpty()) {
                        items = response.listData;
                        adapter = new MusicAdapter(getActivity(), items);
                        adapter.setMaxLimit(response.totalSize);
                        adapter.setOverflowClickListener(TopDownloadFragment.this);
                        gridTopDownload.setAdapter(adapter);

                        offset = offset + limit;
                    }

                    // Every positive response rewrites the cache with the current items.
                    saveDB(items);

                } else if (response.size == 0) {
                    gridTopDownload.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);


                }
            }
        };
    }

    private Response.ErrorListener errorLoadTopDownloadListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed first load, cached rows are appended to items and shown through a
                // new adapter that has no max limit set. If the cache is empty, the grid is shown
                // without an adapter. The error toast appears in both cases.
                stubProgress.setVisibility(View.INVISIBLE);
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                gridTopDownload.setVisibility(View.VISIBLE);

                dbHelper.open();

                DataList dl;
                int songId, playtime;
                String artistName, songName, albumName;

                Cursor c = dbHelper.getTop100();
                if (c.moveToFirst()) {
                    do {
                        dl = new DataList();
                        // Column indices 0 to 4 read id, name, artist, album and playtime, in the
                        // order getTop100 returns them.
                        songId = c.getInt(0);
                        songName = c.getString(1);
                        artistName = c.getString(2);
                        albumName = c.getString(3);
                        playtime = c.getInt(4);

                        dl.setSongId(songId);
                        dl.setSongName(songName);
                        dl.setArtistName(artistName);
                        dl.setAlbumName(albumName);
                        dl.setPlaytime(playtime);

                        items.add(dl);
                    } while (c.moveToNext());

                    adapter = new MusicAdapter(getActivity(), items);
                    adapter.setOverflowClickListener(TopDownloadFragment.this);
                    gridTopDownload.setAdapter(adapter);
                }
                c.close();

                dbHelper.close();

                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<DataLists> successLoadMoreTopDownloadListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                // New rows go through changeData and the max limit is updated. When the adapter is
                // missing or empty, the response is ignored and offset stays put, so the next
                // scroll asks for the same page.
                if (response.size > 0) {
                    gridTopDownload.setVisibility(View.VISIBLE);
                    if (adapter == null || adapter.isEmpty()) ;
                    else {
                        adapter.changeData(response.listData);
                        adapter.setMaxLimit(response.totalSize);
                        offset = offset + limit;
                    }
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreTopDownloadListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Load-more errors only show a toast. offset is unchanged, so a later scroll
                // retries the same page.
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
