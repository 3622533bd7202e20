/*
 * Shows a paged grid of new albums and switches the screen between four states: a progress stub,
 * an empty stub, a panel for no connection or maintenance, and the grid itself. The first page is
 * requested from onResume, refreshGrid or a swipe refresh, and later pages come from an
 * endless-scroll listener; offset moves forward by limit after each page is added. The maintenance
 * state comes from SharedPreferences at view creation and from EventBus MaintenanceEvents, and
 * while it is set, load results are ignored and refreshing is blocked. A local broadcast with a
 * true RESULT extra and a swipe refresh both reset the paging state and load again. An overflow
 * popup on each album either plays all its songs through the host's SongListener or opens the
 * album's detail screen.
 */
package com.torrira.melon.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailSearchAlbumActivity;
import com.torrira.melon.adapter.AlbumMusicAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.NewAlbumRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 */
public class FreshFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These three tags mark the first-page, next-page and album-songs requests, so onDestroyView
     * and onRefresh can cancel each group on its own.
     */
    private final String REQUEST_TAG_FRESH_LOAD = "request.FreshFragment.load";
    private final String REQUEST_TAG_FRESH_LOAD_MORE = "request.FreshFragment.load_more";
    private final String REQUEST_TAG_FRESH_DETAIL_ALBUM = "request.FreshFragment.detail_album";
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private ActionMode actionMode;
    private GridView gridFresh;
    private SongListener songListener;
    private AlbumMusicAdapter adapter;
    private List<DataList> items = new ArrayList<>();
    private List<DataList> itemSelections = new ArrayList<>();
    private List<DataList> playlist = new ArrayList<>();
    private SwipeRefreshLayout freshSwipeRefresh;
    /**
     * Stays false until the first response or error arrives, so the swipe gesture starts out
     * disabled; onRefresh sets it back to false while its own reload is in flight.
     */
    private boolean isFinishedRequest;
    private TodoDbAdapter dbHelper;
    private MenuFunction menuFunction;
    private LinearLayout linierNoInternet;
    private TextView txtNoInternet;
    private ImageView imgNoInternet;
    private InternetChecking internetChecking;
    /**
     * Offset for the next page request, advanced by limit after each page is added: 0 before
     * loading, 20 after the first page, 40 after one more.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    private int logStatus;
    private int userId;
    private int bit = 128;
    private boolean isMaintenance = false;

    /**
     * Key of the boolean extra read from the refresh broadcast; a missing extra counts as false.
     */
    private String PARAM_RESULT = "RESULT";

    /**
     * The argument bundle is empty; all state is built later in the lifecycle.
     */
    public static FreshFragment newInstance() {
        Bundle bundle = new Bundle();
        FreshFragment fragment = new FreshFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fails early with ClassCastException if the host activity does not implement SongListener.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSongListener(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, until onDestroy, so onEvent gets
        // MaintenanceEvents even while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * The grid starts hidden and the progress stub shown; setting a ViewStub to VISIBLE inflates
     * it, while setting the empty stub to GONE leaves it uninflated.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fresh, container, false);
        gridFresh = (GridView) rootView.findViewById(R.id.grid_fresh);
        gridFresh.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_fresh);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_fresh);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);
        freshSwipeRefresh  = (SwipeRefreshLayout)rootView.findViewById(R.id.freshSwipeRefresh);
        txtNoInternet = (TextView)rootView.findViewById(R.id.txt_no_internet);
        imgNoInternet = (ImageView)rootView.findViewById(R.id.img_no_internet);
        return rootView;
    }

    /**
     * Runs after the view is created, so songListener, which onDestroyView clears, is set again
     * each time the view is rebuilt.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        internetChecking = new InternetChecking(getActivity());
        setSongListener(getActivity());
    }

    /**
     * checkMaintenaceStatus needs the view fields filled in by onCreateView; since no request has
     * finished yet, checkSwipeRefreshStatus leaves the swipe gesture disabled.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkMaintenaceStatus();
        freshSwipeRefresh.setOnRefreshListener(this);
        freshSwipeRefresh.setColorSchemeResources(R.color.green);
        checkSwipeRefreshStatus();
    }

    /**
     * The gesture is enabled, and any spinner stopped, only when the last request has ended and
     * maintenance is off; otherwise it is disabled and the spinner state is left as it is.
     */
    private void checkSwipeRefreshStatus(){
        if(isFinishedRequest && !isMaintenance){
            freshSwipeRefresh.setRefreshing(false);
            freshSwipeRefresh.setEnabled(true);
        }else{
            freshSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * The maintenance text is HTML, and LinkMovementMethod makes its links clickable; a missing
     * text key gives an empty message. If maintenance is off, the panel gets back the no-internet
     * image and retry text but stays hidden behind the progress stub until onResume loads.
     */
    private void checkMaintenaceStatus() {
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
        boolean mStatus = mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false);

        if(mStatus){
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            gridFresh.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        }else{
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            gridFresh.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
        }
    }

    @Override public void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so refresh broadcasts sent while
        // the fragment is stopped are missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(freshReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freshReceiver);
        super.onStop();
    }

    @Override public void onResume() {
        super.onResume();
        // If the adapter already holds albums, it is attached to the grid again with no network
        // call; otherwise the first page is requested with the builder's default offset and a
        // limit of 20.
        if(!isMaintenance){
            if(adapter != null && !adapter.isEmpty()){
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                gridFresh.setVisibility(View.VISIBLE);
                gridFresh.setAdapter(adapter);
            }else{
                NewAlbumRequest request = new NewAlbumRequest.Builder()
                        .setLimit(limit)
                        .build();
                MelonRequestManager.getInstance(getActivity())
                        .getNewAlbum2(successLoadFreshListener(),
                                errorLoadFreshListener(), request, REQUEST_TAG_FRESH_LOAD);
            }
        }
            // listener for endless scrolling
            gridFresh.setOnScrollListener(new EndlessScrollListener(2, offset) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    NewAlbumRequest request = new NewAlbumRequest.Builder()
                            .setOffset(FreshFragment.this.offset)
                            .setLimit(FreshFragment.this.limit)
                            .build();
                    MelonRequestManager.getInstance(getActivity())
                            .getNewAlbum2(successLoadMoreFreshListener(),
                                    errorLoadMoreFreshListener(), request, REQUEST_TAG_FRESH_LOAD_MORE);
                }
            });
            gridFresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes items, the same list handed to the adapter when the first
                    // page arrived.
                    DataList album = items.get(position);
                    Intent intent = DetailSearchAlbumActivity.newIntent(getActivity(),
                            2,
                            album.getAlbumName(),
                            album.getAlbumId());
                    getActivity().startActivity(intent);
                }
            });
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroyView() {
        // Requests still pending under this fragment's tags are cancelled before its views go
        // away.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_FRESH_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_FRESH_LOAD_MORE);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_FRESH_DETAIL_ALBUM);
        songListener = null;
        super.onDestroyView();
    }

    @Override public void onClick(View v) {
        // The adapter receives this fragment as its overflow click listener, and only the popup
        // image's id opens the menu.
        if(v.getId() == R.id.image_popup){
            showMusicPopMenu(v);
        }
    }

    /**
     * Outside maintenance, a broadcast with a true RESULT drops all albums and paging state and
     * shows the progress stub; refreshGrid then finds no adapter and requests the first page. A
     * false or missing RESULT does nothing. During maintenance, the panel is drawn again from the
     * saved preference text.
     */
    private BroadcastReceiver freshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(!isMaintenance){
                boolean result = intent.getBooleanExtra(PARAM_RESULT, false);
                if(result){
                    items.clear();
                    adapter = null;
                    offset = 0;
                    totalSize = 0;
                    gridFresh.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    refreshGrid();
                }
            }else{
                SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

                imgNoInternet.setImageResource(R.drawable.maintenance_icon);
                txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
                txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
                gridFresh.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
            }

        }
    };

    /**
     * With albums in the adapter, the grid is only shown again; with none, a fresh first page of
     * limit items is requested. In maintenance, the maintenance panel is shown instead and nothing
     * is loaded.
     */
    private void refreshGrid(){
        if(!isMaintenance) {
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                gridFresh.setVisibility(View.VISIBLE);
                gridFresh.setAdapter(adapter);
            } else {
                NewAlbumRequest request = new NewAlbumRequest.Builder()
                        .setLimit(limit)
                        .build();
                MelonRequestManager.getInstance(getActivity())
                        .getNewAlbum2(successLoadFreshListener(),
                                errorLoadFreshListener(), request, REQUEST_TAG_FRESH_LOAD);
            }
        }else{
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            gridFresh.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Checked with instanceof before the cast, so the exception message names the host activity.
     */
    private void setSongListener(Activity activity){
        if(!(activity instanceof SongListener)){
            throw new ClassCastException(activity.toString() + " must implement SongListener");
        }
        songListener = (SongListener) activity;
    }

    private void updateSelectionMusic(int position){
        if(itemSelections.isEmpty() || itemSelections.size() >= 0){
            if(itemSelections.contains(items.get(position))){
                Timber.d("Remove selection");
                itemSelections.remove(items.get(position));
            }else{
                Timber.d("Add selection");
                itemSelections.add(items.get(position));
            }
        }
        if(!itemSelections.isEmpty()){
            Timber.d("itemSelections size : %d , here %s", itemSelections.size(), itemSelections.toString());
        }

        String title = getResources().getQuantityString(R.plurals.selected_music, gridFresh.getCheckedItemCount(), gridFresh.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    /**
     * Fetches the album's songs with the arguments 0 and 100, replaces itemSelections with them
     * and plays from index 0. Both the success and error paths mark the request finished so swipe
     * refresh can be enabled again.
     */
    private void requestPlayAll(final DataList album){
        MelonRequestManager.getInstance(getActivity())
                .getSongByAlbum2(new Response.Listener<DataLists>() {
                    @Override public void onResponse(DataLists response) {
                        Timber.d("Play All");
                        isFinishedRequest = true;
                        itemSelections.clear();
                        itemSelections.addAll(response.listData);
                        songListener.playSelectedSong(itemSelections, 0, true);
                        checkSwipeRefreshStatus();
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        isFinishedRequest = true;
                        String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        checkSwipeRefreshStatus();
                    }
                }, 0, 100, album.albumId, REQUEST_TAG_FRESH_DETAIL_ALBUM);
    }

    private void showMusicPopMenu(final View view) {
        // Posted to the view's queue, so the menu is built after the current click has been
        // handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The overflow view's tag must hold the DataList for its album, or this cast
                // throws.
                final DataList album = (DataList) view.getTag();

                // Creating the instance of PopupMenu
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                // Inflating the Popup using xml file
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_album_music, popupMenu.getMenu());

                // registering popup with OnMenuItemClickListener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Returning false for ids other than the two known ones leaves those menu
                    // items unhandled.
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if(id == R.id.popupmenu_album_music_playall){
                            requestPlayAll(album);
                        } else if(id == R.id.popupmenu_album_music_view){
                            Intent intent = DetailSearchAlbumActivity.newIntent(getActivity(),
                                    2,
                                    album.getAlbumName(),
                                    album.getAlbumId());
                            getActivity().startActivity(intent);
                        } else {
                            return false;
                        }
                        return true;
                    }
                });

                popupMenu.show();//showing popup menu
            }
        });
    }

    private void saveDB(List<DataList> listData) {
        dbHelper.open();
        dbHelper.deleteFavorite();
        for (int i = 0; i < listData.size(); i++) {
            dbHelper.createFavorite(listData.get(i).songId, listData.get(i).songName, listData.get(i).artistName, listData.get(i).albumName, listData
                    .get(i).playtime);

        }
        Timber.d("tb_song_favorite added");
        dbHelper.close();
    }

    /**
     * Ignored entirely during maintenance, and then isFinishedRequest is not set either. A
     * positive size builds the adapter only when none exists or it is empty, so a late duplicate
     * first page does not replace shown albums. A size of 0 shows the empty stub; any other size
     * only hides the progress stub.
     */
    private Response.Listener<DataLists> successLoadFreshListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                if(!isMaintenance) {
                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    if (response.size > 0) {
                        gridFresh.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        if (adapter == null || adapter.isEmpty()) {
                            items = response.listData;
                            adapter = new AlbumMusicAdapter(getActivity(), items);
                            // totalSize from the response caps how many albums the adapter expects
                            // across all pages.
                            adapter.setMaxLimit(response.totalSize);
                            adapter.setOverflowClickListener(FreshFragment.this);
                            gridFresh.setAdapter(adapter);
                            offset += limit;
                        }
                        stubEmpty.setVisibility(View.GONE);
                    } else if (response.size == 0) {
                        gridFresh.setVisibility(View.INVISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    /**
     * Runs even during maintenance and shows the shared panel with whatever image and text it last
     * received, while still marking the request finished.
     */
    private Response.ErrorListener errorLoadFreshListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                gridFresh.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * Pages are appended through changeData, and offset moves forward, only when the adapter
     * already holds albums; an empty page changes nothing but the swipe state.
     */
    private Response.Listener<DataLists> successLoadMoreFreshListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                if(!isMaintenance) {
                    isFinishedRequest = true;
                    if (response.size > 0) {
                        gridFresh.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubProgress.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        if (adapter != null && !adapter.isEmpty()) {
                            adapter.changeData(response.listData);
                            adapter.setMaxLimit(response.totalSize);
                            offset += limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    /**
     * A failed next page keeps the albums already shown and only shows the error message as a
     * toast.
     */
    private Response.ErrorListener errorLoadMoreFreshListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * Without a connection, the panel is shown and the spinner stopped. During maintenance, or
     * while an earlier request is still running, the spinner is just stopped. Otherwise paging is
     * reset, pending load-more requests are cancelled so a late page cannot land in the new list,
     * and refreshGrid requests page one. The spinner keeps turning until that response's
     * checkSwipeRefreshStatus stops it.
     */
    @Override public void onRefresh() {
        if (internetChecking.isInternetOn()) {
            if(!isMaintenance) {
                if(isFinishedRequest) {
                    isFinishedRequest = false;
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_FRESH_LOAD_MORE);
                    items.clear();
                    adapter = null;
                    offset = 0;
                    totalSize = 0;
                    gridFresh.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    refreshGrid();
                }else{
                    freshSwipeRefresh.setRefreshing(false);
                }
            } else {
                freshSwipeRefresh.setRefreshing(false);
            }
        } else {
            gridFresh.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            freshSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Called by EventBus for each posted MaintenanceEvent. Turning maintenance on shows the
     * event's HTML text; turning it off restores the no-internet assets, shows the grid, and lets
     * refreshGrid either show the albums again or request them.
     */
    public void onEvent(MaintenanceEvent event){
        if(event.isMaintenance()) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            gridFresh.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        }else{
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            gridFresh.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
            refreshGrid();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
