/*
 * Shows a grid of featured albums fetched through MelonRequestManager.getAlbumMelonPick and
 * switches between a progress stub, the grid, an empty stub and a no-internet panel depending on
 * the outcome. Tapping an album, or choosing an entry in its overflow popup, fetches that album's
 * songs into itemSelections and then plays them through the host's SongListener, starts a download
 * flow, or adds them to an online playlist. The list items backs the adapter and is cleared, with
 * the adapter set to null, before each reload. isFinishedRequest gates the swipe-to-refresh
 * control. A reload is triggered by a swipe or by a local broadcast whose RESULT extra is true.
 * The host activity must implement SongListener, which onAttach checks.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.adapter.AlbumMusicAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.AlbumBrief;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the overflow-icon click listener handed to the adapter and as the swipe-refresh
 * listener, so both kinds of event arrive here.
 */
public class MelonPickFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Contextual action mode whose title updateSelectionMusic rewrites with the grid's
     * checked-item count; that method dereferences it, so it must be set before selections change.
     */
    private ActionMode actionMode;
    /**
     * Backing list for the adapter; grid click positions index straight into it, so it must stay
     * in the same order as the adapter's data.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Shared scratch list: each album-songs response clears it and refills it before playing,
     * downloading or adding to a playlist, so its contents belong to the most recent response.
     */
    private List<DataList> itemSelections = new ArrayList<DataList>();
    private AlbumMusicAdapter adapter;

    /**
     * Stays false until a load, or an album-songs request, calls back; checkSwipeRefreshStatus
     * enables swipe only when it is true, and onRefresh sets it false so a second swipe cannot
     * start an overlapping reload.
     */
    private boolean isFinishedRequest;

    private GridView gridMelonPick;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private LinearLayout linierNoInternet;
    private SwipeRefreshLayout melonPickSwipeRefresh;

    private AccountManagerHelper mAccountManagerHelper;
    private TodoDbAdapter dbHelper;
    /**
     * Passed unchanged to menuFunction.addToOnlinePlaylist when adding an album's songs to an
     * online playlist.
     */
    private List<DataList> playlist = new ArrayList<DataList>();
    private int logStatus;

    /**
     * Paging counters; both the refresh broadcast and onRefresh reset offset and totalSize to 0
     * together with items.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    private int bit = 128;
    /**
     * Request tags group Volley requests so they can be cancelled as a set: LOAD and DETAIL_ALBUM
     * in onDestroyView, LOAD_MORE in onRefresh.
     */
    private final String REQUEST_TAG_MELONPICK_LOAD = "request.MelonPickFragment.load";
    private final String REQUEST_TAG_MELONPICK_LOAD_MORE = "request.MelonPickFragment.load_more";
    private final String REQUEST_TAG_MELONPICK_DETAIL_ALBUM = "request.MelonPickFragment.detail_album";

    /**
     * Creates the fragment with an empty arguments bundle; it reads no arguments back.
     */
    public static MelonPickFragment newInstance() {
        Bundle args = new Bundle();
        MelonPickFragment fragment = new MelonPickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SongListener songListener;
    private MenuFunction menuFunction;
    private InternetChecking internetChecking;

    private int userId;

    /**
     * Key of the boolean extra that melonPickReceiver checks before reloading; a missing extra
     * counts as false.
     */
    private String PARAM_RESULT = "RESULT";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with ClassCastException if the host activity does not implement SongListener,
        // because the play path calls songListener without a null check.
        setSongListener(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account helper used to decide whether a login is required and whether the download menu
        // entry is offered.
        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_melon_pick, container, false);
        gridMelonPick = (GridView) rootView.findViewById(R.id.grid_melon_pick);
        // Keeps the grid hidden until the first response decides which of the grid, empty stub or
        // no-internet panel to show.
        gridMelonPick.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_melonpick);
        // Making a ViewStub visible inflates its layout, so the progress indicator appears
        // straight away while the load runs.
        stubProgress.setVisibility(View.VISIBLE);

        // Stays uninflated until a response with zero albums sets it VISIBLE; setting GONE on a
        // stub that has not been inflated does not inflate it.
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_melonpick);

        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);

        linierNoInternet.setVisibility(View.INVISIBLE);
        melonPickSwipeRefresh= (SwipeRefreshLayout) rootView.findViewById(R.id.melonPickSwipeRefresh);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreate because the database adapter, menu helper and
        // connectivity checker all need the attached activity.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        melonPickSwipeRefresh.setOnRefreshListener(this);
        melonPickSwipeRefresh.setColorSchemeResources(R.color.green);
        // On a fresh view isFinishedRequest is still false, so swipe stays disabled until the
        // first load succeeds or fails.
        checkSwipeRefreshStatus();
    }

    /**
     * Syncs the swipe control with isFinishedRequest: once a request has called back it stops the
     * spinner and re-enables swipe; otherwise it disables swipe so no refresh can start
     * mid-request.
     */
    private void checkSwipeRefreshStatus(){
        if (isFinishedRequest){
            melonPickSwipeRefresh.setRefreshing(false);
            melonPickSwipeRefresh.setEnabled(true);
        }else{
            melonPickSwipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receiver lives from onStart to onStop, so refresh broadcasts sent while the fragment is
        // stopped are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(melonPickReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(melonPickReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the view is recreated but the adapter kept its data, the grid is rebound to that
        // adapter without a network call.
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            gridMelonPick.setVisibility(View.VISIBLE);
            gridMelonPick.setAdapter(adapter);
        } else {
            // No usable adapter, so the album list is loaded; whichever callback runs hides the
            // progress stub and sets isFinishedRequest.
            MelonRequestManager.getInstance(getActivity()).getAlbumMelonPick(
                    new Response.Listener<AlbumBrief[]>() {
                        @Override
                        public void onResponse(AlbumBrief[] response) {
                            isFinishedRequest = true;
                            stubProgress.setVisibility(View.INVISIBLE);
                            if (response.length > 0) {
                                gridMelonPick.setVisibility(View.VISIBLE);
                                linierNoInternet.setVisibility(View.INVISIBLE);
                                stubEmpty.setVisibility(View.GONE);
                                // Converts the response only if no populated adapter exists yet,
                                // so items is not filled twice if one was already built.
                                if (adapter == null || adapter.isEmpty()) {
                                    // Copies each AlbumBrief field by field into a DataList, the
                                    // type the adapter and the song requests use.
                                    for (AlbumBrief temp : response) {
                                        DataList dataList = new DataList();
                                        dataList.setAlbumId(temp.albumId);
                                        dataList.setAlbumName(temp.albumName);
                                        dataList.setGenreId(temp.genreId);
                                        dataList.setGenre(temp.genre);
                                        dataList.setMainArtistName(temp.mainArtistName);
                                        dataList.setMainArtistId(temp.mainArtistId);
                                        dataList.setMainSongId(temp.mainSongId);
                                        dataList.setMainSongName(temp.mainSongName);
                                        dataList.setSeriesNo(temp.seriesNo);
                                        dataList.setIssueDate(temp.issueDate);
                                        dataList.setAdultYN(temp.adultYN);
                                        dataList.setAlbumLImgPath(temp.albumLImgPath);
                                        dataList.setAlbumMImgPath(temp.albumMImgPath);
                                        dataList.setAlbumSImgPath(temp.albumSImgPath);
                                        items.add(dataList);
                                    }

                                    adapter = new AlbumMusicAdapter(getActivity(), items);
                                    // Caps the adapter at the number of albums returned; for
                                    // example, 12 albums give a limit of 12.
                                    adapter.setMaxLimit(response.length);
                                    // Overflow icons clicked in grid cells are routed to onClick,
                                    // which opens the popup for that cell.
                                    adapter.setOverflowClickListener(MelonPickFragment.this);
                                    gridMelonPick.setAdapter(adapter);
                                }


                            }else if (response.length == 0){
                                gridMelonPick.setVisibility(View.INVISIBLE);
                                linierNoInternet.setVisibility(View.INVISIBLE);
                                stubEmpty.setVisibility(View.VISIBLE);
                            }
                            checkSwipeRefreshStatus();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley error, whatever its cause, is shown as the no-internet
                            // panel, and swipe is re-enabled so the user can retry.
                            isFinishedRequest = true;
                            stubProgress.setVisibility(View.INVISIBLE);
                            gridMelonPick.setVisibility(View.INVISIBLE);
                            linierNoInternet.setVisibility(View.VISIBLE);
                            stubEmpty.setVisibility(View.GONE);
                            checkSwipeRefreshStatus();
                        }
                    }, REQUEST_TAG_MELONPICK_LOAD);
        }

        // Set on every resume; the click position selects from items, and that album's songs are
        // fetched and played.
        gridMelonPick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                requestPlayAll(items.get(position));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding load and album-detail requests so their callbacks are not delivered
        // once this view hierarchy is gone.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPICK_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPICK_DETAIL_ALBUM);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the overflow image id is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.image_popup){
            showMusicPopMenu(v);
        }
    }

    /**
     * Reloads when the broadcast's RESULT extra is true; unlike onRefresh it neither checks
     * connectivity nor waits for isFinishedRequest.
     */
    private BroadcastReceiver melonPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(PARAM_RESULT, false)){
                items.clear();
                // Setting adapter to null makes refreshGrid take its network branch instead of
                // rebinding stale data.
                adapter = null;
                offset = 0;
                totalSize = 0;

                gridMelonPick.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshGrid();
            }
        }
    };

    /**
     * Same decision as onResume without resetting the click listener: it rebinds an existing
     * populated adapter, or else fetches the album list and shows the grid, empty stub or
     * no-internet panel.
     */
    private void refreshGrid(){
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            gridMelonPick.setVisibility(View.VISIBLE);
            gridMelonPick.setAdapter(adapter);
        } else {
            MelonRequestManager.getInstance(getActivity()).getAlbumMelonPick(
                    new Response.Listener<AlbumBrief[]>() {
                        @Override
                        public void onResponse(AlbumBrief[] response) {
                            isFinishedRequest = true;
                            stubProgress.setVisibility(View.INVISIBLE);
                            if (response.length > 0) {
                                gridMelonPick.setVisibility(View.VISIBLE);
                                linierNoInternet.setVisibility(View.INVISIBLE);
                                stubEmpty.setVisibility(View.GONE);
                                // Guards against appending the response to items when a populated
                                // adapter already exists.
                                if (adapter == null || adapter.isEmpty()) {
                                    for (AlbumBrief temp : response) {
                                        DataList dataList = new DataList();
                                        dataList.setAlbumId(temp.albumId);
                                        dataList.setAlbumName(temp.albumName);
                                        dataList.setGenreId(temp.genreId);
                                        dataList.setGenre(temp.genre);
                                        dataList.setMainArtistName(temp.mainArtistName);
                                        dataList.setMainArtistId(temp.mainArtistId);
                                        dataList.setMainSongId(temp.mainSongId);
                                        dataList.setMainSongName(temp.mainSongName);
                                        dataList.setSeriesNo(temp.seriesNo);
                                        dataList.setIssueDate(temp.issueDate);
                                        dataList.setAdultYN(temp.adultYN);
                                        dataList.setAlbumLImgPath(temp.albumLImgPath);
                                        dataList.setAlbumMImgPath(temp.albumMImgPath);
                                        dataList.setAlbumSImgPath(temp.albumSImgPath);
                                        items.add(dataList);
                                    }

                                    adapter = new AlbumMusicAdapter(getActivity(), items);
                                    // Limit follows the response size, so after a refresh it
                                    // matches the newly returned album count.
                                    adapter.setMaxLimit(response.length);
                                    adapter.setOverflowClickListener(MelonPickFragment.this);
                                    gridMelonPick.setAdapter(adapter);
                                }


                            }else if (response.length == 0){
                                gridMelonPick.setVisibility(View.INVISIBLE);
                                linierNoInternet.setVisibility(View.INVISIBLE);
                                stubEmpty.setVisibility(View.VISIBLE);
                            }
                            checkSwipeRefreshStatus();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Marks the request finished even on failure so swipe-to-refresh is
                            // re-enabled for a retry.
                            isFinishedRequest = true;
                            stubProgress.setVisibility(View.INVISIBLE);
                            gridMelonPick.setVisibility(View.INVISIBLE);
                            linierNoInternet.setVisibility(View.VISIBLE);
                            stubEmpty.setVisibility(View.GONE);
                            checkSwipeRefreshStatus();
                        }
                    }, REQUEST_TAG_MELONPICK_LOAD);
        }
    }

    /**
     * Stores the host as the listener that receives selected songs for playback.
     */
    private void setSongListener(Activity activity) {
        if (!(activity instanceof SongListener)) {
            throw new ClassCastException(activity.toString() + " must implement SongListener");
        }

        songListener = (SongListener) activity;
    }

    /**
     * Toggles the album at position in itemSelections: an album already there is removed,
     * otherwise it is added.
     */
    private void updateSelectionMusic(int position) {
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

        // The title count comes from the grid's checked items, not from itemSelections; with 3
        // checked cells the plural string is formatted with 3.
        String title = getResources().getQuantityString(R.plurals.selected_music,
                gridMelonPick.getCheckedItemCount(), gridMelonPick.getCheckedItemCount());

        actionMode.setTitle(title);
    }

    /**
     * Fetches the songs of one album, passing 0 and 100 with its id under the detail tag, then
     * hands them to the host for playback.
     */
    private void requestPlayAll(DataList album){
        MelonRequestManager.getInstance(getActivity()).getSongByAlbum2(
                new Response.Listener<DataLists>() {
                    @Override
                    public void onResponse(DataLists response) {
                        Timber.d("Play All");
                        isFinishedRequest = true;
                        itemSelections.clear();
                        // Replaces the previous selection with this album's songs, so playback
                        // never mixes in songs from an earlier album.
                        itemSelections.addAll(response.listData);

                        Timber.d("itemSelections = " + itemSelections.size());
                        Timber.d("songListener = " + songListener.toString());
                        try {
                            // Starts at index 0 with true as the third argument; exceptions are
                            // printed and swallowed so checkSwipeRefreshStatus still runs.
                            songListener.playSelectedSong(itemSelections, 0,
                                    true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkSwipeRefreshStatus();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFinishedRequest = true;
                        // Turns the Volley error into a user-facing message and shows it as a
                        // short toast.
                        String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                        checkSwipeRefreshStatus();
                    }
                }, 0, 100, album.albumId, REQUEST_TAG_MELONPICK_DETAIL_ALBUM);
    }

    /**
     * Fetches the album's songs, then asks for a login when no account exists; otherwise it splits
     * the songs into limited and unlimited lists for the download flow.
     */
    private void requestDownload(DataList album){
        MelonRequestManager.getInstance(getActivity()).getSongByAlbum2(
                new Response.Listener<DataLists>() {
                    @Override
                    public void onResponse(DataLists response) {
                        Timber.d("Play All");
                        isFinishedRequest = true;
                        itemSelections.clear();
                        itemSelections.addAll(response.listData);

                        final Account accountUser = mAccountManagerHelper.getAccount();
                        if (accountUser == null) {
                            menuFunction.loginUser();
                        } else {
                            // Both lists are derived from the same itemSelections through
                            // menuFunction; the split decides which path follows.
                            ArrayList<DataList> songsLimited = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                            ArrayList<DataList> songsUnlimited = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());

                            // If any song is limited a DownloadDialogFragment is shown as a child
                            // fragment; otherwise both lists go straight to the host, which must
                            // be a MainActivity for the cast to succeed.
                            if (!songsLimited.isEmpty()) {
                                DownloadDialogFragment downloadDialog = DownloadDialogFragment.newInstance(0, songsUnlimited, songsLimited);
                                downloadDialog.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                            } else {
                                ((MainActivity) (getActivity())).onDownloadLimitedNext(songsUnlimited, songsLimited);
                            }
                        }
                        checkSwipeRefreshStatus();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFinishedRequest = true;
                        String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                        checkSwipeRefreshStatus();
                    }
                }, 0, 100, album.albumId, REQUEST_TAG_MELONPICK_DETAIL_ALBUM);
    }

    /**
     * Fetches the album's songs, then either asks for a login or adds them to an online playlist
     * through menuFunction.
     */
    private void requestMyPlaylist(DataList album){
        MelonRequestManager.getInstance(getActivity()).getSongByAlbum2(
                new Response.Listener<DataLists>() {
                    @Override
                    public void onResponse(DataLists response) {
                        Timber.d("Play All");
                        isFinishedRequest = true;
                        itemSelections.clear();
                        itemSelections.addAll(response.listData);

                        final Account accountUser = mAccountManagerHelper.getAccount();
                        if (accountUser == null) {
                            menuFunction.loginUser();
                        } else {
                            // Passes this fragment's class, the playlist field and the just-loaded
                            // songs, with null as the last argument.
                            menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
                        }
                        checkSwipeRefreshStatus();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFinishedRequest = true;
                        String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                        checkSwipeRefreshStatus();
                    }
                }, 0, 100, album.albumId, REQUEST_TAG_MELONPICK_DETAIL_ALBUM);
    }

    /**
     * Builds the popup inside view.post, so it runs on the UI thread after pending layout work;
     * the clicked view's tag must hold the DataList for that cell.
     */
    private void showMusicPopMenu(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                final DataList album = (DataList) view.getTag();

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_melonpick, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns false for ids the switch does not handle, so the popup reports
                        // those clicks as not consumed.
                        boolean isSuccess = true;
                        switch (item.getItemId()) {
                            case R.id.popupmenu_melonpick_playall:
                                requestPlayAll(album);
                                break;
                            case R.id.popupmenu_melonpick_download:
                                requestDownload(album);
                                break;
                            case R.id.popupmenu_melonpick_my_playlist:
                                requestMyPlaylist(album);
                                break;
                            default:
                                isSuccess = false;
                                break;
                        }
                        return isSuccess;
                    }
                });

                // Download is only offered to logged-in users with the DRM service
                final Account accountUser = mAccountManagerHelper.getAccount();
                if (accountUser == null) {
                    popupMenu.getMenu().removeItem(R.id.popupmenu_melonpick_download);
                } else {
                    // Any value other than a case-insensitive "Y" removes the download entry
                    // before the menu is shown.
                    String downloadable = mAccountManagerHelper.getUserData("user_data.service_drm");
                    if (!downloadable.equalsIgnoreCase("Y"))
                        popupMenu.getMenu().removeItem(R.id.popupmenu_melonpick_download);
                }

                popupMenu.show();
            }
        });
    }

    /**
     * Opens the database, clears favorites through deleteFavorite, writes one row per song from
     * its id, name, artist, album and play time, then closes it; a list of 5 songs leads to 5
     * createFavorite calls.
     */
    private void saveDB(List<DataList> listData) {
        dbHelper.open();
        dbHelper.deleteFavorite();

        for (int i = 0; i < listData.size(); i++) {
            dbHelper.createFavorite(listData.get(i).songId, listData.get(i).songName, listData.get(i).artistName, listData.get(i).albumName, listData.get(i).playtime);
        }

        Timber.d("tb_song_favorite added");

        dbHelper.close();
    }

    /**
     * Starts a full reload only when the device is online and no request is in flight; otherwise
     * it just stops the refresh spinner.
     */
    @Override
    public void onRefresh() {
        if (internetChecking.isInternetOn()){
            if (isFinishedRequest){
                isFinishedRequest = false;
                // Cancels any pending load-more request before clearing items, so a late page
                // cannot be added to the new list.
                RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPICK_LOAD_MORE);
                items.clear();
                adapter = null;
                offset = 0;
                totalSize = 0;

                gridMelonPick.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshGrid();
            }else{
                // A request is still running, so the swipe is dropped and the spinner is stopped.
                melonPickSwipeRefresh.setRefreshing(false);
            }
        }else{
            // Offline: shows the no-internet panel and hides the grid, but leaves items and
            // adapter untouched.
            gridMelonPick.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            melonPickSwipeRefresh.setRefreshing(false);
        }
    }
}
