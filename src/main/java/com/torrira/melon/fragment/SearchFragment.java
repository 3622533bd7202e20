/*
 * Shows one kind of search result (artists, songs or albums, picked by an integer type) in a list,
 * loads it page by page over the network, and lets the user open, play, download or add results to
 * a playlist. A SearchQueryEvent on the event bus supplies the query. The fragment builds a
 * SearchRequest, passes it to the request manager with a success and an error listener, and those
 * listeners switch visibility among the list, a progress stub, an empty stub, a shared no-internet
 * or maintenance panel and linierTorriRa. Paging runs on the offset and limit fields: each
 * successful page raises offset by limit, and a shared endless scroll listener asks for more while
 * the adapter holds fewer rows than the reported total. A maintenance flag, read from preferences
 * or delivered by MaintenanceEvent, stops loading and shows a maintenance message instead.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailSearchAlbumActivity;
import com.torrira.melon.activity.DetailSearchArtistActivity;
import com.torrira.melon.activity.SearchActivity;
import com.torrira.melon.adapter.SearchAlbumAdapter;
import com.torrira.melon.adapter.SearchArtistAdapter;
import com.torrira.melon.adapter.SearchSongAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.event.SearchQueryEvent;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SelectedSongEvent;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.SearchRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SearchFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by newInstance and read in onCreate, which reads the arguments bundle
     * without a null check, so the fragment is expected to be built through newInstance.
     */
    private static final String ARGS_SEARCH_INIT = "argument.SearchFragment.initialized";
    private static final String ARGS_SEARCH_QUERY = "argument.SearchFragment.query";
    private static final String ARGS_SEARCH_TYPE = "argument.SearchFragment.type";

    /**
     * Keys for the instance state written in onSaveInstanceState and read back in
     * onActivityCreated, so a recreated fragment can reissue the same query.
     */
    private static final String STATE_POSITION = "state.SearchFragment.position";
    private static final String STATE_QUERY = "state.SearchFragment.query";

    //Request
    private final String REQUEST_TAG_SEARCH_SONG_LOAD = "request.SearchFragment.song.load";
    /**
     * Each search kind has a first-page tag and a later-page tag. onDestroyView cancels all six;
     * onRefresh cancels only the later-page tags before it starts a fresh first page.
     */
    private final String REQUEST_TAG_SEARCH_SONG_LOAD_MORE = "request.SearchFragment.song.load_more";

    private final String REQUEST_TAG_SEARCH_ARTIST_LOAD = "request.SearchFragment.artist.load";
    private final String REQUEST_TAG_SEARCH_ARTIST_LOAD_MORE = "request.SearchFragment.artist.load_more";

    private final String REQUEST_TAG_SEARCH_ALBUM_LOAD = "request.SearchFragment.album.load";
    private final String REQUEST_TAG_SEARCH_ALBUM_LOAD_MORE = "request.SearchFragment.album.load_more";

    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private ListView listSearch;
    private SearchSongAdapter songAdapter;
    private SearchArtistAdapter artistAdapter;
    private SearchAlbumAdapter albumAdapter;

    /**
     * 0 selects artists, 1 songs and 2 albums in every request and click branch; any other value
     * sends no request and treats clicks as song clicks.
     */
    private int searchType;
    /**
     * When true, onResume only shows the idle layout and sends nothing. A SearchQueryEvent sets it
     * to false, so later resumes reload the current query.
     */
    private boolean isInit;
    /**
     * Only saved and restored with the instance state; nothing else in this class reads it.
     */
    private int position = 0;
    private LinearLayout linierTorriRa;
    /**
     * Rows currently shown. A first-page success replaces the whole list with the response data,
     * and list positions index into it for selection and for SelectedSongEvent.
     */
    private List<DataList> items = new ArrayList<>();
    /**
     * Songs chosen in the contextual action mode, or the single song picked from a row's popup.
     * Both entry points clear it first, so the two never mix.
     */
    private List<DataList> itemSelections = new ArrayList<>();
    private List<DataList> playlist = new ArrayList<>();
    private MenuFunction menuFunction;
    /**
     * Non-null while the multi-select contextual bar is open. The click listeners check it to
     * choose between toggling a selection and normal navigation.
     */
    private ActionMode actionMode;

    /**
     * Row index the next page starts at. It is reset to 0 for each new query, refresh or reconnect
     * and rises by limit after each non-empty page, so with limit 20 the later requests start at
     * rows 20, 40 and so on.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;

    private String searchQuery = "";

    private LinearLayout linierNoInternet;
    private InternetChecking internetChecking;
    /**
     * Starts false, so swipe-to-refresh stays disabled until the first response arrives. The
     * listeners set it to true, and onRefresh sets it back to false to block a second refresh
     * while one is loading.
     */
    private boolean isFinishedRequest;
    /**
     * Set by checkMaintenaceStatus and by the MaintenanceEvent handler. While true, success
     * listeners ignore responses and the load entry points show the maintenance panel instead.
     */
    private boolean isMaintenance = false;
    /**
     * Name of the boolean extra read from the reconnect broadcast; only a true value starts a
     * reload.
     */
    private String PARAM_RESULT = "RESULT";
    private TextView txtNoInternet;
    private ImageView imgNoInternet;
    private SwipeRefreshLayout searchSwipeRefresh;
    private AccountManagerHelper mAccountManagerHelper;

    /**
     * With init set to true the fragment opens idle and sends no request until a SearchQueryEvent
     * arrives.
     */
    public static SearchFragment newInstance(boolean init, int searchType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGS_SEARCH_INIT, init);
        bundle.putInt(ARGS_SEARCH_TYPE, searchType);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        isInit = bundle.getBoolean(ARGS_SEARCH_INIT);
        searchType = bundle.getInt(ARGS_SEARCH_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        listSearch = (ListView) rootView.findViewById(R.id.list_search);
        // These are starting states only; checkMaintenaceStatus, called from onViewCreated just
        // after this, sets the list, panel and stubs again.
        listSearch.setVisibility(View.GONE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_searchs);
        stubProgress.setVisibility(View.GONE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_searchs);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.GONE);
        linierTorriRa = (LinearLayout) rootView.findViewById(R.id.linier_musik_asik);
        linierTorriRa.setVisibility(View.VISIBLE);

        searchSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.searchSwipeRefresh);
        txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);
        imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring the query here, before onResume, lets the first-page request in onResume
        // search for the same text after recreation.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
            searchQuery = savedInstanceState.getString(STATE_QUERY);
        }

        // Built once the activity exists. menuFunction handles login prompts, the limited and
        // unlimited split for downloads, playlist adds and sharing; internetChecking is only used
        // by onRefresh.
        menuFunction = new MenuFunction(getActivity(), getActivity());
        internetChecking = new InternetChecking(getActivity());
        mAccountManagerHelper = AccountManagerHelper.getInstance();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Maintenance is checked before the swipe state is set, because checkSwipeRefreshStatus
        // reads isMaintenance.
        checkMaintenaceStatus();
        searchSwipeRefresh.setOnRefreshListener(this);
        searchSwipeRefresh.setColorSchemeResources(R.color.green);
        checkSwipeRefreshStatus();
    }

    /**
     * The gesture is enabled only when a response has come back and maintenance is off. Otherwise
     * it is disabled, which also stops a pull while the first load is still running.
     */
    private void checkSwipeRefreshStatus() {
        if (isFinishedRequest && !isMaintenance) {
            searchSwipeRefresh.setRefreshing(false);
            searchSwipeRefresh.setEnabled(true);
        } else {
            searchSwipeRefresh.setEnabled(false);
        }
    }

    private void checkMaintenaceStatus() {
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
        // The flag and its text are kept in a private preferences file. When the flag is set, the
        // shared no-internet panel takes the maintenance icon and HTML text, and
        // LinkMovementMethod makes its links clickable. Otherwise the panel goes back to the
        // normal failure message and the list is shown.
        if (mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false)) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            listSearch.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            linierTorriRa.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so query events, maintenance
        // events and reconnect broadcasts are handled only while the fragment is started.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // During maintenance, resuming changes nothing. Otherwise an init fragment shows the idle
        // layout, and a fragment with a query sends a first-page request for its searchType and
        // installs the click listeners.
        if (!isMaintenance) {

            if (isInit) {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
            } else {

                if (artistAdapter == null || artistAdapter.isEmpty() || songAdapter == null || songAdapter.isEmpty() || albumAdapter == null || albumAdapter.isEmpty()) {

                    // Resetting offset means the request below starts at row 0, and its success
                    // listener then raises offset to the value of limit, which is 20 by default.
                    offset = 0;
                    SearchRequest request = new SearchRequest.Builder(searchQuery).setLimit(limit).build();
                    if (searchType == 0) {
                        MelonRequestManager.getInstance(getActivity()).searchArtist2(successLoadSearchArtistListener(),
                                errorLoadSearchArtistListener(), request, REQUEST_TAG_SEARCH_ARTIST_LOAD);
                    } else if (searchType == 1) {
                        MelonRequestManager.getInstance(getActivity()).searchSong2(successLoadSearchSongListener(),
                                errorLoadSearchSongListener(), request, REQUEST_TAG_SEARCH_SONG_LOAD);
                    } else if (searchType == 2) {
                        MelonRequestManager.getInstance(getActivity()).searchAlbum2(successLoadSearchAlbumListener(),
                                errorLoadSearchAlbumListener(), request, REQUEST_TAG_SEARCH_ALBUM_LOAD);
                    }

                } else {
                    stubProgress.setVisibility(View.INVISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    linierTorriRa.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    listSearch.setVisibility(View.VISIBLE);
                    listSearch.setAdapter(songAdapter);
                }


                listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Timber.d("setOnItemClickListener");
                        if (actionMode != null) {
                            updateSelectionMusic(position);
                        } else {
                            DataList song = (DataList) parent.getAdapter().getItem(position);
                            if (searchType == 0) {
                                Intent intent = DetailSearchArtistActivity.newIntent(getActivity().getApplicationContext(), searchType, song.getArtistName(), song.getArtistId());
                                getActivity().startActivity(intent);
                            } else if (searchType == 2) {
                                Intent intent = DetailSearchAlbumActivity.newIntent(getActivity().getApplicationContext(), searchType, song.getAlbumName(), song.getAlbumId());
                                getActivity().startActivity(intent);
                            } else {
                                EventBus.getDefault().post(new SelectedSongEvent(items, position, true));
                                getActivity().finish();
                            }
                        }
                    }
                });

                listSearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press opens the action mode only when none is open. It switches
                        // the list to multiple choice, checks the pressed row and records it. When
                        // a mode is already open, the press is returned unconsumed.
                        boolean consume = false;
                        if (actionMode != null) {
                            consume = false;
                        } else {
                            consume = true;
                            actionMode = getActivity().startActionMode(SearchFragment.this);
                            listSearch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            listSearch.setItemChecked(position, true);
                            updateSelectionMusic(position);
                        }
                        return consume;
                    }
                });

            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the super call together with the query, which onActivityCreated reads
        // back.
        outState.putInt(STATE_POSITION, position);
        outState.putString(STATE_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Undoes both registrations made in onStart, in the same order.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancelling every tag stops a late response from reaching listeners that would change
        // views belonging to a destroyed view hierarchy.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ARTIST_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ARTIST_LOAD_MORE);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_SONG_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_SONG_LOAD_MORE);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ALBUM_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ALBUM_LOAD_MORE);

        super.onDestroyView();
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Each action reads itemSelections before actionMode.finish(), because finishing runs
        // onDestroyActionMode, which clears that list. Download and playlist prompt a login when
        // no account exists. Play posts the selection and also closes the hosting activity.
        boolean consume = false;
        int menuItemId = menuItem.getItemId();
        Account accountUser = mAccountManagerHelper.getAccount();
        if (menuItemId == R.id.cabmenu_music_download) {
            if (accountUser == null) {
                menuFunction.loginUser();
            } else {
                // The selection is split by menuFunction into two lists. If any song falls in the
                // limited list, a dialog is shown with both lists; otherwise the activity
                // continues the download directly. For example, three selected songs with one
                // limited one go through the dialog.
                ArrayList<DataList> limitlist = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                ArrayList<DataList> unlimitlist = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());

                if (!limitlist.isEmpty()) { // with limit
                    DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.newInstance(0, unlimitlist, limitlist);
                    downloadDialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                } else { // without limit
                    ((SearchActivity) getActivity()).onDownloadLimitedNext(unlimitlist, limitlist);
                }
            }
            actionMode.finish();
            consume = true;
        } else if (menuItemId == R.id.cabmenu_music_play) {
            EventBus.getDefault().post(new SelectedMultiSongEvent(itemSelections, true));
            actionMode.finish();
            getActivity().finish();
            consume = true;
        } else if (menuItemId == R.id.cabmenu_music_my_playlist) {
            if (accountUser == null) {
                menuFunction.loginUser();
            } else {
                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
            }
            actionMode.finish();
            consume = true;
        }
        return consume;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Clears any leftover selection. The download item stays only when an account exists and
        // its service_drm user data equals Y, ignoring case.
        itemSelections.clear();
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_music, menu);
        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser == null){
            menu.removeItem(R.id.cabmenu_music_download);
        }else if(!mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")){
            menu.removeItem(R.id.cabmenu_music_download);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the choices and unchecking each row removes all check marks. The switch back to
        // no choice mode is posted to the list's message queue, so it runs after this callback
        // returns. Setting actionMode to null returns taps to normal navigation.
        listSearch.clearChoices();
        for (int i = 0; i < listSearch.getCount(); i++) {
            listSearch.setItemChecked(i, false);
        }
        listSearch.post(new Runnable() {
            @Override
            public void run() {
                listSearch.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
        itemSelections.clear();
        this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu built in onCreateActionMode was not
        // changed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the row overflow image is handled. The song adapter is the only adapter given this
        // fragment as its overflow listener, so popups appear only for song rows.
        int id = view.getId();
        if (id == R.id.image_popup) {
            showMusicPopMenu(view);
        }
    }

    /**
     * Sends the same first-page request as onResume for the current query and searchType. In
     * maintenance it instead repaints the maintenance panel from preferences. Callers are
     * onRefresh, the reconnect receiver and the end of maintenance, and each of them resets paging
     * first.
     */
    private void refreshList() {

        if (!isMaintenance) {

            if (artistAdapter == null || artistAdapter.isEmpty() || songAdapter == null || songAdapter.isEmpty() || albumAdapter == null || albumAdapter.isEmpty()) {

                offset = 0;
                SearchRequest request = new SearchRequest.Builder(searchQuery).setLimit(limit).build();
                if (searchType == 0) {
                    MelonRequestManager.getInstance(getActivity()).searchArtist2(successLoadSearchArtistListener(),
                            errorLoadSearchArtistListener(), request, REQUEST_TAG_SEARCH_ARTIST_LOAD);
                } else if (searchType == 1) {
                    MelonRequestManager.getInstance(getActivity()).searchSong2(successLoadSearchSongListener(),
                            errorLoadSearchSongListener(), request, REQUEST_TAG_SEARCH_SONG_LOAD);
                } else if (searchType == 2) {
                    MelonRequestManager.getInstance(getActivity()).searchAlbum2(successLoadSearchAlbumListener(),
                            errorLoadSearchAlbumListener(), request, REQUEST_TAG_SEARCH_ALBUM_LOAD);
                }

            } else {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listSearch.setVisibility(View.VISIBLE);
                listSearch.setAdapter(songAdapter);
            }

        } else {
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * A new query clears isInit so later resumes reload it. The progress stub is shown while every
     * other state is hidden, and a first page is requested. During maintenance the query is
     * ignored and the maintenance panel is shown.
     */
    public void onEvent(SearchQueryEvent event) {
        if (!isMaintenance) {
            isInit = false;
            searchQuery = event.getQuery();
            // A new query pages from its own first row.
            offset = 0;
            stubProgress.setVisibility(View.VISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);

            if (artistAdapter == null || artistAdapter.isEmpty() || songAdapter == null || songAdapter.isEmpty() || albumAdapter == null || albumAdapter.isEmpty()) {
                SearchRequest request = new SearchRequest.Builder(searchQuery).setLimit(limit).build();
                if (searchType == 0) {
                    MelonRequestManager.getInstance(getActivity()).searchArtist2(successLoadSearchArtistListener(),
                            errorLoadSearchArtistListener(), request, REQUEST_TAG_SEARCH_ARTIST_LOAD);
                } else if (searchType == 1) {
                    MelonRequestManager.getInstance(getActivity()).searchSong2(successLoadSearchSongListener(),
                            errorLoadSearchSongListener(), request, REQUEST_TAG_SEARCH_SONG_LOAD);
                } else if (searchType == 2) {
                    MelonRequestManager.getInstance(getActivity()).searchAlbum2(successLoadSearchAlbumListener(),
                            errorLoadSearchAlbumListener(), request, REQUEST_TAG_SEARCH_ALBUM_LOAD);
                }
            } else {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listSearch.setVisibility(View.VISIBLE);
                listSearch.setAdapter(songAdapter);
            }
        } else {
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    /*Receiver*/
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        // Listens for the local reconnect broadcast. When the RESULT extra is true, it drops the
        // current rows, resets paging and reloads through refreshList; a false or missing extra
        // does nothing. During maintenance it repaints the maintenance panel instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMaintenance) {
                if (intent.getBooleanExtra(PARAM_RESULT, false)) {

                    items.clear();
                    offset = 0;
                    totalSize=0;
                    listSearch.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    // linierTorriRa stays visible here until a response arrives, unlike onRefresh,
                    // which shows the progress stub instead.
                    linierTorriRa.setVisibility(View.VISIBLE);

                    refreshList();

                }
            } else {
                SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
                imgNoInternet.setImageResource(R.drawable.maintenance_icon);
                txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
                txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
                listSearch.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
            }
        }
    };
    /*Receiver*/

    private void updateSelectionMusic(int position) {
        if (itemSelections.isEmpty() || itemSelections.size() >= 0) {
            // List equality decides membership, so the row's DataList is added if absent and
            // removed if present. The position must be a valid index into items, which holds the
            // rows shown in the list.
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

        // The title count comes from the list's checked rows rather than from itemSelections. For
        // example, three checked rows pick the plural form for 3 and insert the number 3.
        String title = getResources().getQuantityString(R.plurals.selected_music, listSearch.getCheckedItemCount(), listSearch.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    private void showMusicPopMenu(View view) {
        // The work is posted to the clicked view's message queue and runs there. The view's tag
        // must hold the row's DataList. The selection is replaced by that one item, so play,
        // download and playlist act on a single song, and share passes the item directly.
        view.post(new Runnable() {
            @Override
            public void run() {
                itemSelections.clear();
                final DataList dataList = (DataList) view.getTag();
                itemSelections.add(dataList);
                PopupMenu menu = new PopupMenu(getActivity(), view);
                menu.getMenuInflater().inflate(R.menu.menu_popup_music, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean consume = false;
                        int itemId = item.getItemId();
                        Account accountUser = mAccountManagerHelper.getAccount();
                        // Play posts the one-item selection and closes the hosting activity.
                        // Download and playlist follow the same login and limited-split rules as
                        // the action mode, but no action mode is open here to finish.
                        if (itemId == R.id.popupmenu_music_play) {
                            EventBus.getDefault().post(new SelectedMultiSongEvent(itemSelections, true));
                            getActivity().finish();
                            consume = true;
                        } else if (itemId == R.id.popupmenu_music_download) {
                            if (accountUser == null) {
                                menuFunction.loginUser();
                            } else {
                                ArrayList<DataList> limitlist = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                                ArrayList<DataList> unlimitlist = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());

                                if (!limitlist.isEmpty()) { // with limit
                                    DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.newInstance(0, unlimitlist, limitlist);
                                    downloadDialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                                } else { // without limit
                                    ((SearchActivity) getActivity()).onDownloadLimitedNext(unlimitlist, limitlist);
                                }
                            }
                            consume = true;
                        } else if (itemId == R.id.popupmenu_music_my_playlist) {
                            if (accountUser == null) {
                                menuFunction.loginUser();
                            } else {
                                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, itemSelections, null);
                            }
                            consume = true;
                        }  else if (itemId == R.id.popupmenu_music_share) {
                            menuFunction.shareSocialMedia(dataList, getActivity());
                            consume = true;
                        }
                        return consume;
                    }
                });

                // The download entry is removed by the same account and service_drm check used for
                // the contextual menu.
                Account accountUser = mAccountManagerHelper.getAccount();
                if (accountUser == null) {
                    menu.getMenu().removeItem(R.id.popupmenu_music_download);
                } else if (!mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")) {
                    menu.getMenu().removeItem(R.id.popupmenu_music_download);
                }

                menu.show();
            }
        });
    }

    // ################### SEARCH SONG LOAD START #######################//
    private Response.Listener<DataLists> successLoadSearchSongListener() {
        // On a non-empty first page, the response list becomes items and gets a new song adapter
        // with this fragment as overflow listener. The total size caps the adapter, and offset
        // advances by limit. An empty page shows the empty stub. During maintenance the response
        // is dropped, and neither isFinishedRequest nor the swipe state changes.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        linierTorriRa.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        items = response.listData;
                        songAdapter = new SearchSongAdapter(getActivity(), items);
                        songAdapter.setMaxLimit(response.totalSize);
                        songAdapter.setOverflowClickListener(SearchFragment.this);
                        listSearch.setAdapter(songAdapter);
                        // The scroll listener is attached only while more rows exist. For example,
                        // a total of 45 with 20 rows loaded keeps it, while a total of 15 with 15
                        // loaded removes it.
                        listSearch.setOnScrollListener(songAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                        offset += limit;
                    } else {
                        if (response.size == 0) {
                            listSearch.setVisibility(View.INVISIBLE);
                            linierNoInternet.setVisibility(View.INVISIBLE);
                            linierTorriRa.setVisibility(View.INVISIBLE);
                            stubEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadSearchSongListener() {
        // Any failure of a first page shows the shared panel with whatever icon and text it
        // currently holds, and hides the list and progress stub.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                listSearch.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }
    // #################### SEARCH SONG LOAD END ########################//

    // ################### SEARCH SONG LOAD MORE START #######################//
    private Response.Listener<DataLists> successLoadMoreSearchSongListener() {
        // A non-empty later page goes to the existing adapter through changeData, and the cap is
        // refreshed from the reported total. The scroll listener stays only while the adapter's
        // count is below that total, and offset advances by limit. An empty page changes only the
        // finished flag and the swipe state.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        if (songAdapter != null || !songAdapter.isEmpty()) {
                            songAdapter.changeData(response.listData);
                            songAdapter.setMaxLimit(response.totalSize);
                            listSearch.setOnScrollListener(songAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            offset += limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreSearchSongListener() {
        // A failed later page keeps the rows already shown and shows a toast with the message from
        // RequestErrorHelper. offset is not advanced, so the next onLoadMore asks for the same
        // rows.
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
    // #################### SEARCH SONG LOAD MORE END ########################//

    // ################### SEARCH ARTIST LOAD START #######################//
    private Response.Listener<DataLists> successLoadSearchArtistListener() {
        // Works like the song version with an artist adapter, except that no overflow listener is
        // set, so artist rows open no popup menu.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        linierTorriRa.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        items = response.listData;
                        artistAdapter = new SearchArtistAdapter(getActivity(), items);
                        artistAdapter.setMaxLimit(response.totalSize);
                        listSearch.setAdapter(artistAdapter);
                        listSearch.setOnScrollListener(artistAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                        offset += limit;
                    } else {
                        if (response.size == 0) {
                            listSearch.setVisibility(View.INVISIBLE);
                            linierNoInternet.setVisibility(View.INVISIBLE);
                            linierTorriRa.setVisibility(View.INVISIBLE);
                            stubEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadSearchArtistListener() {
        // Same handling as the song first-page error: the list is hidden and the shared panel is
        // shown.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                listSearch.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }
    // #################### SEARCH ARTIST LOAD END ########################//

    // ################### SEARCH ARTIST LOAD MORE START #######################//
    private Response.Listener<DataLists> successLoadMoreSearchArtistListener() {
        // Later pages of artists follow the same pattern as songs: the page goes to the existing
        // artist adapter, the cap and scroll listener are refreshed, and offset moves on by limit.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        linierTorriRa.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        if (artistAdapter != null || !artistAdapter.isEmpty()) {
                            artistAdapter.changeData(response.listData);
                            artistAdapter.setMaxLimit(response.totalSize);
                            listSearch.setOnScrollListener(artistAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            offset += limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreSearchArtistListener() {
        // A failed later page of artists shows the same toast as the song version and leaves
        // offset where it was.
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
    // #################### SEARCH ARTIST LOAD MORE END ########################//

    // ################### SEARCH ALBUM LOAD START #######################//
    private Response.Listener<DataLists> successLoadSearchAlbumListener() {
        // Works like the artist version with an album adapter. When the page is empty,
        // linierTorriRa keeps whatever visibility it had, unlike the song and artist versions,
        // which hide it.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        linierTorriRa.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        items = response.listData;
                        albumAdapter = new SearchAlbumAdapter(getActivity(), items);
                        albumAdapter.setMaxLimit(response.totalSize);
                        listSearch.setAdapter(albumAdapter);
                        listSearch.setOnScrollListener(albumAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                        offset += limit;
                    } else {
                        if (response.size == 0) {
                            listSearch.setVisibility(View.INVISIBLE);
                            linierNoInternet.setVisibility(View.INVISIBLE);
                            stubEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadSearchAlbumListener() {
        // A failed first page of albums shows the shared panel, as the other first-page errors do.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                listSearch.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                linierTorriRa.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }
    // #################### SEARCH ALBUM LOAD END ########################//

    // ################### SEARCH ALBUM LOAD MORE START #######################//
    private Response.Listener<DataLists> successLoadMoreSearchAlbumListener() {
        // Later pages of albums go to the existing album adapter and advance offset by limit only
        // when the page has rows.
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    if (response.size > 0) {
                        listSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        linierTorriRa.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                        if (albumAdapter != null || !albumAdapter.isEmpty()) {
                            albumAdapter.changeData(response.listData);
                            albumAdapter.setMaxLimit(response.totalSize);
                            listSearch.setOnScrollListener(albumAdapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            offset += limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreSearchAlbumListener() {
        // A failed later page of albums shows a toast and keeps both the rows and offset
        // unchanged.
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
    // #################### SEARCH ALBUM LOAD MORE END ########################//

    private EndlessScrollListener endlessScrollListener = new EndlessScrollListener(2, offset) {
        // One listener object serves all three kinds. The request reads the current offset field,
        // not page or totalItemsCount, and searchType routes it to the matching later-page
        // listeners and tag.
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            SearchRequest request = new SearchRequest.Builder(searchQuery).setOffset(offset).setLimit(limit).build();
            if (searchType == 0) {
                MelonRequestManager.getInstance(getActivity()).searchArtist2(successLoadMoreSearchArtistListener(),
                        errorLoadMoreSearchArtistListener(), request, REQUEST_TAG_SEARCH_ARTIST_LOAD_MORE);
            } else if (searchType == 1) {
                MelonRequestManager.getInstance(getActivity()).searchSong2(successLoadMoreSearchSongListener(),
                        errorLoadMoreSearchSongListener(), request, REQUEST_TAG_SEARCH_SONG_LOAD_MORE);
            } else if (searchType == 2) {
                MelonRequestManager.getInstance(getActivity()).searchAlbum2(successLoadMoreSearchAlbumListener(),
                        errorLoadMoreSearchAlbumListener(), request, REQUEST_TAG_SEARCH_ALBUM_LOAD_MORE);
            }

        }
    };

    @Override
    public void onRefresh() {
        if (internetChecking.isInternetOn()) {
            if (!isMaintenance) {

                if (isFinishedRequest) {
                    // Clearing the flag first means another pull does nothing until a listener
                    // sets it again.
                    isFinishedRequest = false;
                    // Later-page requests still in flight are cancelled so their listeners cannot
                    // add rows or move offset after the reset below.
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ARTIST_LOAD_MORE);
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_SONG_LOAD_MORE);
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SEARCH_ALBUM_LOAD_MORE);
                    items.clear();
                    offset = 0;
                    totalSize = 0;
                    listSearch.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    linierTorriRa.setVisibility(View.INVISIBLE);

                    refreshList();
                } else {
                    searchSwipeRefresh.setRefreshing(false);
                }

            } else {
                searchSwipeRefresh.setRefreshing(false);
            }
        } else {
            listSearch.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);
            searchSwipeRefresh.setRefreshing(false);
        }

    }

    public void onEvent(MaintenanceEvent maintenanceEvent) {
        // A maintenance event shows the event's own HTML text rather than the text stored in
        // preferences. When maintenance ends, the normal panel text comes back and the current
        // query is reloaded.
        if (maintenanceEvent.isMaintenance()) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(maintenanceEvent.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            linierTorriRa.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            listSearch.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            linierTorriRa.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
            // isMaintenance is cleared just above, before this call, because refreshList would
            // otherwise repaint the maintenance panel instead of loading.
            refreshList();
        }
    }

}
