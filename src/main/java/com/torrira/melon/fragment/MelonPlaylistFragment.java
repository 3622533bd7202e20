/*
 * Shows a paged list of shared playlists fetched through MelonRequestManager, 20 rows per request.
 * onResume asks for the first page when there is no adapter content, and the first-page listener
 * copies the rows into items, builds the adapter and advances offset. The endless scroll listener
 * asks for further pages, and the load-more listeners hand each one to the adapter.
 * Swipe-to-refresh and a local refresh broadcast both clear items, null the adapter, reset offset
 * to 0 and call refreshList to fetch again. isFinishedRequest ties this together: it keeps the
 * swipe gesture disabled, and refreshes ignored, until the pending request answers.
 */
package com.torrira.melon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.adapter.PlaylistAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;

import java.util.ArrayList;
import java.util.List;

public class MelonPlaylistFragment extends BaseFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The two tags mark first-page and next-page requests separately, so onRefresh can cancel only
     * pending next-page requests while onDestroyView cancels both.
     */
    private final String REQUEST_TAG_MELONPLAYLIST_LOAD = "request.MelonPlaylistFragment.load";
    private final String REQUEST_TAG_MELONPLAYLIST_LOAD_MORE = "request.MelonPlaylistFragment.load_more";
    private ListView listMelonPlaylist;
    private PlaylistAdapter adapter;
    private TodoDbAdapter dbHelper;
    private ViewStub stubEmpty, stubProgress;
    private LinearLayout linierNoInternet;
    private MenuFunction menuFunction;
    private int logStatus, userId;
    private SwipeRefreshLayout melonPlaylistSwipeRefresh;
    /**
     * Starts false and is set true by every success and error listener; while false the swipe
     * gesture is disabled and onRefresh ignores swipes, so only one refresh cycle runs at a time.
     */
    private boolean isFinishedRequest;
    private InternetChecking internetChecking;
    /**
     * Filled only by the first-page listener, and item clicks look rows up in it by list position.
     */
    private List<DataList> items = new ArrayList<DataList>();
    private List<DataList> itemSelections = new ArrayList<DataList>();
    private List<DataList> playlist = new ArrayList<DataList>();
    /**
     * Start index of the next page request; it grows by limit after each applied page, e.g. 0,
     * then 20, then 40, and returns to 0 on a refresh or refresh broadcast.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    private int bit = 128;
    private String PARAM_RESULT = "RESULT";

    public MelonPlaylistFragment() {
    }

    public static MelonPlaylistFragment newInstance() {
        Bundle bundle = new Bundle();
        MelonPlaylistFragment fragment = new MelonPlaylistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_melon_playlist, container, false);

        listMelonPlaylist = (ListView) rootView.findViewById(R.id.list_melon_playlist);
        // The list stays hidden and the progress stub shown until the first response chooses
        // between list, empty stub and no-internet panel.
        listMelonPlaylist.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_melonplaylist);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_melonplaylist);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);
        melonPlaylistSwipeRefresh = (SwipeRefreshLayout)
                rootView.findViewById(R.id.melonPlaylistSwipeRefresh);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        melonPlaylistSwipeRefresh.setOnRefreshListener(this);
        melonPlaylistSwipeRefresh.setColorSchemeResources(R.color.green);
        // Runs before any response has arrived, while isFinishedRequest is still false, so the
        // swipe gesture starts disabled.
        checkSwipeRefreshStatus();
    }

    /**
     * Once the current request has answered, stops the spinner and enables swipe-to-refresh;
     * otherwise keeps the gesture disabled so a second refresh cannot start over a pending one.
     */
    private void checkSwipeRefreshStatus() {
        if (isFinishedRequest) {
            melonPlaylistSwipeRefresh.setRefreshing(false);
            melonPlaylistSwipeRefresh.setEnabled(true);
        } else {
            melonPlaylistSwipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a refresh broadcast sent while the
        // fragment is stopped is not seen.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(melonPlaylistReceiver,
                        new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(melonPlaylistReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the adapter already has rows, for example on coming back to this screen, it is
        // reattached to the recreated list instead of fetching again; an absent or empty adapter
        // triggers the first-page request at the current offset.
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listMelonPlaylist.setVisibility(View.VISIBLE);
            listMelonPlaylist.setAdapter(adapter);
        } else {
            // load data first time
            MelonRequestManager.getInstance(getActivity()).
                    getNewSharedPlaylist2(successLoadMelonPlaylistListener(),
                            errorLoadMelonPlaylistListener(),
                            offset, limit, REQUEST_TAG_MELONPLAYLIST_LOAD);
        }

        // onLoadMore ignores the page and count it receives and requests from the fragment's own
        // offset field, so it follows whatever offset the success listeners last set.
        listMelonPlaylist.setOnScrollListener(new EndlessScrollListener(2, offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                MelonRequestManager.getInstance(getActivity()).
                        getNewSharedPlaylist2(successLoadMoreMelonPlaylistListener(),
                                errorLoadMoreMelonPlaylistListener(),
                                offset, limit, REQUEST_TAG_MELONPLAYLIST_LOAD_MORE);
            }
        });

        listMelonPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row's name and id go to the detail screen together with the fixed
                // type 1 and the source label "MelonPlayList".
                DataList playlist = items.get(position);

                final Intent intent = DetailPlaylistActivity.newIntent(getActivity()
                                .getApplicationContext(),
                        1, playlist.getPlaylistName(),
                        playlist.getPlaylistId(), "MelonPlayList");
                getActivity().startActivity(intent);

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling both tags keeps responses from being delivered to widgets of a view that is
        // being destroyed.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPLAYLIST_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPLAYLIST_LOAD_MORE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_popup:
                break;
        }
    }

    /**
     * Both callers, onRefresh and the broadcast receiver, null the adapter first, so from them
     * this always takes the request branch and fetches the page at offset 0.
     */
    private void refreshList() {
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listMelonPlaylist.setVisibility(View.VISIBLE);
            listMelonPlaylist.setAdapter(adapter);
        } else {
            MelonRequestManager.getInstance(getActivity()).
                    getNewSharedPlaylist2(successLoadMelonPlaylistListener(),
                            errorLoadMelonPlaylistListener(),
                            offset, limit, REQUEST_TAG_MELONPLAYLIST_LOAD);
        }
    }

    private Response.Listener<DataLists> successLoadMelonPlaylistListener() {
        return new Response.Listener<DataLists>() {

            @Override
            public void onResponse(DataLists response) {
                // Any answer, even an empty one, marks the request finished so
                // checkSwipeRefreshStatus below re-enables the swipe.
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);

                if (response.size > 0) {
                    listMelonPlaylist.setVisibility(View.VISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);

                    // Rows are copied only while there is no adapter content, so a first-page
                    // response arriving after rows exist changes only visibility and adds no
                    // duplicates. Each copy takes name, id, scrap and shared flags and song count
                    // from the response entry.
                    if (adapter == null || adapter.isEmpty()) {
                        for (int i = 0; i < response.listData.size(); i++) {
                            DataList dl = new DataList();
                            dl.setPlaylistName(response.listData.get(i).playlistName);
                            dl.setPlaylistId(response.listData.get(i).playlistId);
                            dl.setScrapPlaylistYN(response.listData.get(i).scrapPlaylistYN);
                            dl.setSharedPlaylistYN(response.listData.get(i).sharedPlaylistYN);
                            dl.setTotalSongCnt(response.listData.get(i).totalSongCnt);
                            items.add(dl);
                        }

                        adapter = new PlaylistAdapter(getActivity(), items, "MelonPlayList");
                        // The response's totalSize is handed to the adapter as its maximum.
                        adapter.setMaxLimit(response.totalSize);
                        adapter.setOverflowClickListener(MelonPlaylistFragment.this);
                        listMelonPlaylist.setAdapter(adapter);
                        // Advances only when a page was actually applied, e.g. from 0 to 20 with
                        // limit 20.
                        offset = offset + limit;
                    }
                } else if (response.size == 0) {
                    listMelonPlaylist.setVisibility(View.INVISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);
                }

                checkSwipeRefreshStatus();

            }
        };
    }

    private Response.ErrorListener errorLoadMelonPlaylistListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failed first-page load hides the list and shows the no-internet panel;
                // offset is unchanged, so the next refresh asks for the same page.
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                listMelonPlaylist.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                checkSwipeRefreshStatus();
            }
        };
    }

    private Response.Listener<DataLists> successLoadMoreMelonPlaylistListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                isFinishedRequest = true;
                if (response.size > 0) {
                    listMelonPlaylist.setVisibility(View.VISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);

                    // The page is applied through changeData, and offset advanced, only when the
                    // adapter already has rows; after a refresh has nulled the adapter a late page
                    // is dropped and offset stays put.
                    if (adapter != null && !adapter.isEmpty()) {
                        adapter.changeData(response.listData);
                        adapter.setMaxLimit(response.totalSize);
                        offset = offset + limit;
                    }
                }
                checkSwipeRefreshStatus();
            }
        };
    }

    private Response.ErrorListener errorLoadMoreMelonPlaylistListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                // A failed next page keeps the current rows on screen and shows a toast; offset is
                // not advanced, so the next scroll trigger requests the same page again.
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(),
                        errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    private BroadcastReceiver melonPlaylistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets only when the "RESULT" extra is true; a missing extra defaults to false and
            // nothing happens.
            boolean result = intent.getBooleanExtra(PARAM_RESULT, false);

            if (result) {
                items.clear();
                adapter = null;
                offset = 0;
                totalSize = 0;
                listMelonPlaylist.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshList();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Three outcomes: online with no request pending resets and refetches; online while a
        // request is pending just stops the spinner; offline shows the no-internet panel and
        // leaves the loaded rows in items.
        if (internetChecking.isInternetOn()) {
            if (isFinishedRequest) {
                isFinishedRequest = false;
                // Pending next-page requests are cancelled so a page for the old offset cannot
                // land on the list being rebuilt from offset 0.
                RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MELONPLAYLIST_LOAD_MORE);
                items.clear();
                adapter = null;
                offset = 0;
                totalSize = 0;
                listMelonPlaylist.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshList();
            } else {
                melonPlaylistSwipeRefresh.setRefreshing(false);
            }
        } else {
            listMelonPlaylist.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            melonPlaylistSwipeRefresh.setRefreshing(false);
        }
    }
}
