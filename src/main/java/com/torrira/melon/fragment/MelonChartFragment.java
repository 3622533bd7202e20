/*
 * Shows a paged grid of chart songs fetched through MelonRequestManager, with a progress stub, an
 * empty stub and one shared panel used for both network failure and maintenance, each shown or
 * hidden as loading proceeds. The first page is requested from onResume or refreshGrid at offset 0
 * with limit 20. The success listener builds the MusicAdapter and advances offset, and an
 * EndlessScrollListener requests later pages, which are appended through changeData. A maintenance
 * flag, read from shared preferences when the view is created and updated by EventBus
 * MaintenanceEvent, blocks loading and shows the maintenance message instead. Pull-to-refresh and
 * a local broadcast both reset paging and reload, while long press and the overflow popup route
 * play, download and playlist actions through the host's SongListener and MenuFunction.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.adapter.MusicAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.PagingListChart;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as its own ActionMode.Callback for the multi-select bar, as the overflow click listener
 * handed to the adapter, and as the swipe refresh listener.
 */
public class MelonChartFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The first-page and next-page requests carry different tags, so onDestroyView can cancel both
     * kinds and onRefresh can cancel only pending next-page requests.
     */
    private final String REQUEST_TAG_MELONCHART_LOAD = "request.MelonChartFragment.load";
    private final String REQUEST_TAG_MELONCHART_LOAD_MORE = "request.MelonChartFragment.load_more";

    private GridView gridMelonChart;
    private ViewStub stubProgress;
    /**
     * A ViewStub inflates its layout the first time it is set VISIBLE; setting it GONE or
     * INVISIBLE only hides it.
     */
    private ViewStub stubEmpty;
    private LinearLayout linierNoInternet;
    private SwipeRefreshLayout melonChartSwipeRefresh;
    /**
     * linierNoInternet, txtNoInternet and imgNoInternet form one panel that is reused for both the
     * failure message and the maintenance message; only the icon and text are swapped.
     */
    private TextView txtNoInternet;
    private ImageView imgNoInternet;

    /**
     * Non-null only while the multi-select bar is open; item taps then toggle selection instead of
     * playing.
     */
    private ActionMode actionMode;
    private MenuFunction menuFunction;
    private SongListener songListener;
    private MusicAdapter adapter;

    /**
     * Backing list of the grid. It is replaced by the first page's list in the success listener
     * and cleared on refresh, and taps and the popup play action index into it.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Songs the menu actions work on. These are the multi-selected songs in action mode, or the
     * single song of the last popup menu, and the list is cleared whenever either starts.
     */
    private List<DataList> itemSelections = new ArrayList<DataList>();
    /**
     * Passed along with the selection to MenuFunction.addToOnlinePlaylist.
     */
    private List<DataList> playlist = new ArrayList<DataList>();

    private TodoDbAdapter dbHelper;

    /**
     * Index of the next page to request. It starts at 0 and rises by limit after each applied
     * page, so with limit 20 the second request asks for offset 20 and the third for 40, and
     * refresh resets it to 0.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    /**
     * When true, loading is skipped and the maintenance panel is shown. It is set from preferences
     * in checkMaintenaceStatus and from MaintenanceEvent in onEvent.
     */
    private boolean isMaintenance = false;

    private AccountManagerHelper mAccountManagerHelper;

    private InternetChecking internetChecking;
    /**
     * Set true by every response and error callback; onRefresh starts a load only when it is true
     * and clears it first, so a second pull during a load is ignored. It starts false, which keeps
     * pull-to-refresh disabled until the first response arrives.
     */
    private boolean isFinishedRequest;

    /**
     * Boolean extra key read from the refresh-connection broadcast; a reload happens only when its
     * value is true.
     */
    private String PARAM_RESULT = "RESULT";

    /**
     * Takes the SongListener as soon as the host attaches; setSongListener throws
     * ClassCastException if the host does not implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSongListener(activity);
    }

    /**
     * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in the
     * class.
     */
    public static MelonChartFragment newInstance() {
        Bundle args = new Bundle();
        MelonChartFragment fragment = new MelonChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering here and unregistering in onDestroy keeps onEvent receiving MaintenanceEvent for
     * the fragment's whole lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The grid starts hidden and the progress stub visible, which inflates it immediately; the
     * no-internet panel starts invisible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_melon_chart, container, false);
        gridMelonChart = (GridView) rootView.findViewById(R.id.grid_melon_chart);
        gridMelonChart.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_melonchart);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_melonchart);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);
        melonChartSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.melonChartSwipeRefresh);
        txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);
        imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the helpers that need a live activity, and takes the SongListener again because
        // onDestroyView sets it to null.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        internetChecking = new InternetChecking(getActivity());
        mAccountManagerHelper = AccountManagerHelper.getInstance();
        setSongListener(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Maintenance status must be read before the refresh control is configured, because
        // checkSwipeRefreshStatus reads isMaintenance.
        checkMaintenaceStatus();

        melonChartSwipeRefresh.setOnRefreshListener(this);
        melonChartSwipeRefresh.setColorSchemeResources(R.color.green);
        checkSwipeRefreshStatus();
    }

    /**
     * Enables pull-to-refresh and stops its spinner only when a request has finished and
     * maintenance is off; in every other case it just disables the gesture.
     */
    private void checkSwipeRefreshStatus() {
        if (isFinishedRequest && !isMaintenance) {
            melonChartSwipeRefresh.setRefreshing(false);
            melonChartSwipeRefresh.setEnabled(true);
        } else {
            melonChartSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * Reads the stored maintenance flag. When it is set, shows the maintenance icon and HTML text
     * and hides the grid and progress. Otherwise it puts the default failure text back into the
     * panel, keeps the panel hidden and shows the progress stub while the first load starts.
     */
    private void checkMaintenaceStatus() {
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
        boolean maintenance = mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false);
        if (maintenance) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            // LinkMovementMethod is needed for links inside the HTML text to respond to taps.
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            gridMelonChart.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            gridMelonChart.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so refresh-connection
        // broadcasts sent while the fragment is stopped do not reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(melonChartReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(melonChartReceiver);
        super.onStop();
    }

    /**
     * On a broadcast whose RESULT extra is true, with maintenance off, drops all loaded pages and
     * paging state, shows progress and reloads from offset 0. A false or missing extra does
     * nothing. Under maintenance it renders the maintenance panel again from preferences.
     */
    private BroadcastReceiver melonChartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMaintenance) {
                boolean isResult = intent.getBooleanExtra(PARAM_RESULT, false);
                if (isResult) {
                    items.clear();
                    // Nulling the adapter makes refreshGrid issue a new first-page request instead
                    // of reattaching the old adapter.
                    adapter = null;
                    offset = 0;
                    totalSize = 0;
                    gridMelonChart.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);

                    refreshGrid();
                }
            } else {
                SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
                imgNoInternet.setImageResource(R.drawable.maintenance_icon);
                txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
                txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
                gridMelonChart.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Requests the first page only when there is no adapter or it holds nothing. When loaded data
     * survived, for example after returning from another screen, it just reattaches the existing
     * adapter and shows the grid. The scroll, click and long-click listeners are installed again
     * on every resume, replacing the earlier ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isMaintenance) {
            if (adapter == null || adapter.isEmpty()) {
                MelonRequestManager.getInstance(getActivity()).getChartLatestMonthly(successLoadMelonPickListener(), errorLoadMelonPickListener(), offset, limit, REQUEST_TAG_MELONCHART_LOAD);
            } else {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                gridMelonChart.setVisibility(View.VISIBLE);
                gridMelonChart.setAdapter(adapter);
            }
        }

            // onLoadMore ignores its page and totalItemsCount arguments and requests at the
            // fragment's current offset, so paging follows offset as the success listeners advance
            // it.
            gridMelonChart.setOnScrollListener(new EndlessScrollListener(2, offset) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    MelonRequestManager.getInstance(getActivity()).getChartLatestMonthly(successLoadMoreMelonPickListener(), errorLoadMoreMelonPickListener(), offset, limit, REQUEST_TAG_MELONCHART_LOAD_MORE);
                }
            });

            gridMelonChart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // While action mode is open, a tap toggles the song's selection. Otherwise the
                    // whole loaded list and the tapped position go to the host's SongListener.
                    if (actionMode != null) {
                        updateSelectionMusic(position);
                    } else {
                        // If songListener is unexpectedly unavailable, the call can throw
                        // here. The listener is taken again from the host
                        // activity and the call is retried once; a second failure propagates.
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

            // Returns false, leaving the press unhandled, if action mode is already open.
            // Otherwise it starts action mode with this fragment as callback, switches the grid to
            // multiple choice and checks the pressed item. onCreateActionMode runs inside
            // startActionMode and clears itemSelections, so the song added here becomes the first
            // entry.
            gridMelonChart.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (actionMode != null) {
                        return false;
                    }
                    actionMode = getActivity().startActionMode(MelonChartFragment.this);
                    gridMelonChart.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    gridMelonChart.setItemChecked(position, true);
                    updateSelectionMusic(position);
                    return true;
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancels both kinds of tagged request and drops the listener; onActivityCreated takes the
        // listener again when a new view is built.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONCHART_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONCHART_LOAD_MORE);
        songListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears any earlier selection before the bar opens. The download item is removed unless an
     * account exists and its user_data.service_drm value equals Y, ignoring case.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        itemSelections.clear();
        mode.getMenuInflater().inflate(R.menu.menu_cab_music, menu);
        Account account = mAccountManagerHelper.getAccount();
        if (account == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")) {
            menu.removeItem(R.id.cabmenu_music_download);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    /**
     * Download and playlist need an account and start login otherwise. Download splits the
     * selection through MenuFunction into limited and unlimited lists and shows
     * DownloadDialogFragment if any limited songs exist; otherwise both lists go straight to
     * MainActivity. Each handled item finishes the mode and returns true, and unknown ids return
     * false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        boolean isSuccess = false;
        Account account = AccountManagerHelper.getInstance().getAccount();

        if (id == R.id.cabmenu_music_download) {
            if (account == null) {
                menuFunction.loginUser();
            } else {
                ArrayList<DataList> limited = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                ArrayList<DataList> unitmited = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                if (!limited.isEmpty()) {
                    DownloadDialogFragment dialogFragment = DownloadDialogFragment.newInstance(0, unitmited, limited);
                    dialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                } else {
                    ((MainActivity) getActivity()).onDownloadLimitedNext(unitmited, limited);
                }
            }
            mode.finish();
            isSuccess = true;
        } else if (id == R.id.cabmenu_music_play) {
            songListener.playSelectedMultiSong(itemSelections, true);
            mode.finish();
            isSuccess = true;
        } else if (id == R.id.cabmenu_music_my_playlist) {
            if (account == null) {
                menuFunction.loginUser();
            } else {
                // A copy is passed because mode.finish() just below triggers onDestroyActionMode,
                // which clears itemSelections.
                ArrayList<DataList> sendTo = new ArrayList<DataList>(itemSelections);
                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, sendTo, null);
            }
            mode.finish();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Unchecks every item and resets the selection. actionMode is nulled so taps play songs again,
     * and choice mode goes back to none in a runnable posted to the grid, which runs after this
     * callback returns.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        gridMelonChart.clearChoices();
        for (int i = 0; i < gridMelonChart.getCount(); i++) {
            gridMelonChart.setItemChecked(i, false);
        }

        gridMelonChart.post(new Runnable() {
            @Override
            public void run() {
                gridMelonChart.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
        });
        itemSelections.clear();
        actionMode = null;
    }

    /**
     * The adapter gets this fragment as its overflow click listener; only taps on image_popup
     * views are handled.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_popup) {
            showMusicPopMenu(view);
        }
    }

    /**
     * Shares the first-page-or-reattach logic with onResume and is called after refresh, the
     * broadcast and the end of maintenance. Under maintenance it shows the panel with the stored
     * maintenance text instead of loading.
     */
    private void refreshGrid() {
        if (!isMaintenance) {
            if (adapter == null || adapter.isEmpty()) {
                MelonRequestManager.getInstance(getActivity()).getChartLatestMonthly(successLoadMelonPickListener(), errorLoadMelonPickListener(), offset, limit, REQUEST_TAG_MELONCHART_LOAD);
            } else {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                gridMelonChart.setVisibility(View.VISIBLE);
                gridMelonChart.setAdapter(adapter);
            }
        } else {
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());

            gridMelonChart.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Throws ClassCastException when the activity does not implement SongListener, so the host is
     * required to implement it.
     */
    private void setSongListener(Activity activity) {
        if (activity instanceof SongListener) {
            songListener = (SongListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement SongListener");
        }
    }

    /**
     * Must only be called while actionMode is set, because it retitles the bar. It toggles the
     * song at position in itemSelections by equality lookup. The title count comes from the grid's
     * getCheckedItemCount rather than from the list size.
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

        if (!itemSelections.isEmpty()) {
            Timber.d("itemSelections size : %d , here %s", itemSelections.size(), itemSelections.toString());
        }

        String title = getResources().getQuantityString(R.plurals.selected_music, gridMelonChart.getCheckedItemCount(), gridMelonChart.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    /**
     * Runs on the view's queue. The song is taken from the tapped view's tag and becomes a
     * one-item selection, replacing whatever was selected before, so download and playlist act on
     * that song alone.
     */
    private void showMusicPopMenu(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                itemSelections.clear();
                final DataList song = (DataList) view.getTag();
                itemSelections.add(song);

                PopupMenu pm = new PopupMenu(getActivity(), view);
                pm.getMenuInflater().inflate(R.menu.menu_popup_music, pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        boolean isSuccess = false;
                        Account account = AccountManagerHelper.getInstance().getAccount();

                        if (id == R.id.popupmenu_music_play) {
                            // The position for playback is found by looking the tagged song up in
                            // items by equality.
                            int pos = items.indexOf(song);
                            songListener.playSelectedSong(items, pos, true);
                            isSuccess = true;
                        } else if (id == R.id.popupmenu_music_download) {
                            if (account == null) {
                                menuFunction.loginUser();
                            } else {
                                ArrayList<DataList> limited = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                                ArrayList<DataList> unitmited = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                                if (!limited.isEmpty()) {
                                    DownloadDialogFragment dialogFragment = DownloadDialogFragment.newInstance(0, unitmited, limited);
                                    dialogFragment.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                                } else {
                                    ((MainActivity) getActivity()).onDownloadLimitedNext(unitmited, limited);
                                }
                            }
                            isSuccess = true;
                        } else if (id == R.id.popupmenu_music_my_playlist) {
                            if (account == null) {
                                menuFunction.loginUser();
                            } else {
                                ArrayList<DataList> sendTo = new ArrayList<DataList>(itemSelections);
                                menuFunction.addToOnlinePlaylist(MelonPickFragment.class, playlist, sendTo, null);
                            }
                            isSuccess = true;
                        }  else if (id == R.id.popupmenu_music_share) {
                            menuFunction.shareSocialMedia(song, getActivity());
                            isSuccess = true;
                        }
                        return isSuccess;
                    }
                });

                // Uses the same rule as the action bar: download stays only for an account whose
                // service_drm value is Y.
                Account account = mAccountManagerHelper.getAccount();
                if (account == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")) {
                    pm.getMenu().removeItem(R.id.popupmenu_music_download);
                }
                pm.show();
            }
        });
    }

    /**
     * Opens the database, calls deleteFavorite, inserts one row per song with its id, name,
     * artist, album and playtime, and then closes. It is called with the full items list after
     * each first-page response.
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
     * Does nothing while maintenance is on. A non-empty page builds the adapter only when none
     * exists or it is empty: items becomes the response list, the adapter gets the total size and
     * this fragment as overflow listener, and offset moves from 0 to 20. An empty page shows the
     * empty stub, and progress is hidden in every case.
     */
    private Response.Listener<PagingListChart> successLoadMelonPickListener() {
        return new Response.Listener<PagingListChart>() {
            @Override
            public void onResponse(PagingListChart pagingList) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    if (pagingList.getSize() > 0) {
                        gridMelonChart.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);

                        if (adapter == null || adapter.isEmpty()) {
                            items = pagingList.getListChart();
                            adapter = new MusicAdapter(getActivity(), items);

                            adapter.setMaxLimit(pagingList.getTotalSize());
                            adapter.setOverflowClickListener(MelonChartFragment.this);

                            gridMelonChart.setAdapter(adapter);
                            offset += limit;
                        }
                        // Runs even when an existing adapter was kept, storing the current items.
                        saveDB(items);
                    } else if (pagingList.getSize() == 0) {
                        gridMelonChart.setVisibility(View.INVISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    /**
     * Shows the panel with whatever text it currently holds, and marks the request finished so
     * pull-to-refresh works again.
     */
    private Response.ErrorListener errorLoadMelonPickListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                gridMelonChart.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * Appends through changeData only when a non-empty adapter exists, and only then advances
     * offset. An empty page leaves offset unchanged, so the next scroll request asks for the same
     * offset again.
     */
    private Response.Listener<PagingListChart> successLoadMoreMelonPickListener() {
        return new Response.Listener<PagingListChart>() {
            @Override
            public void onResponse(PagingListChart pagingList) {
                if (!isMaintenance) {
                    isFinishedRequest = true;
                    if (pagingList.getSize() > 0) {
                        gridMelonChart.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);

                        if (adapter != null && !adapter.isEmpty()) {
                            adapter.changeData(pagingList.getListChart());
                            adapter.setMaxLimit(pagingList.getTotalSize());
                            offset += limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    /**
     * Keeps the loaded grid as it is and only shows a short toast with the message
     * RequestErrorHelper derives from the error.
     */
    private Response.ErrorListener errorLoadMoreMelonPickListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isFinishedRequest = true;
                String errorMsg = RequestErrorHelper.getMessage(volleyError, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * With no connection, shows the panel and stops the spinner at once. With maintenance on, or
     * while a request is still running, only the spinner is stopped. Otherwise it marks a request
     * in flight, cancels pending next-page requests before the list is cleared, resets paging and
     * reloads from offset 0 through refreshGrid.
     */
    @Override
    public void onRefresh() {
        if (internetChecking.isInternetOn()) {
            if (!isMaintenance) {
                if (isFinishedRequest) {
                    isFinishedRequest = false;
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONCHART_LOAD_MORE);
                    items.clear();
                    adapter = null;
                    offset = 0;
                    totalSize = 0;
                    gridMelonChart.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);

                    refreshGrid();
                } else {
                    melonChartSwipeRefresh.setRefreshing(false);
                }
            } else {
                melonChartSwipeRefresh.setRefreshing(false);
            }
        } else {
            gridMelonChart.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            melonChartSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Delivered by EventBus. Maintenance on shows the event's HTML text and blocks loading.
     * Maintenance off restores the default failure text, shows the grid and calls refreshGrid,
     * which sends a request only when there is no adapter or it is empty.
     */
    public void onEvent(MaintenanceEvent event) {
        if (event.isMaintenance()) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            gridMelonChart.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            gridMelonChart.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
            refreshGrid();
        }
    }
}
