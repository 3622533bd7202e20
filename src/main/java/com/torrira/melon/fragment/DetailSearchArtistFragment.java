/*
 * Shows a paged list of albums for one artist id, fetched through MelonRequestManager, with
 * pull-to-refresh, an empty view and a shared panel for no-internet and maintenance messages.
 * onResume either reattaches an existing adapter or requests the first page; the first-page
 * success listener builds the adapter, passes the artist name to the host activity and installs an
 * endless scroll listener that asks for further pages at the current offset while fewer rows than
 * the server total are shown. isMaintenance, set from shared preferences in onViewCreated or from
 * a MaintenanceEvent on the EventBus, stops loading and makes success listeners ignore results.
 * isFinishedRequest decides whether a pull may start a reload and whether the swipe gesture is
 * enabled. Requests carry tags so they can be cancelled on refresh and in onDestroyView.
 */
package com.torrira.melon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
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
import com.torrira.melon.adapter.SearchAlbumAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.AlbumArtistRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DetailSearchArtistFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARGS_SEARCH_TYPE  = "argument.DetailSearchArtistFragment.playlist_type";
    private static final String ARGS_SEARCH_ID   = "argument.DetailSearchArtistFragment.playlist_id";

    /**
     * First-page and later-page requests use separate tags so onRefresh can cancel only the
     * load-more request, while onDestroyView cancels both.
     */
    private static final String REQUEST_TAG_ALBUMBYARTIST_LOAD      = "request.DetailSearchArtistFragment.load";
    private static final String REQUEST_TAG_ALBUMBYARTIST_LOAD_MORE = "request.DetailSearchArtistFragment.load_more";

    private int searchType;
    private int searchId;

    private SwipeRefreshLayout detailSearchArtisSwipeRefresh;
    private ListView listDetailSearch;
    private SearchAlbumAdapter adapter;

    private ViewStub stubProgress, stubEmpty;
    private List<DataList> items = new ArrayList<>();

    /**
     * Offset of the next page to request; it grows by limit after each successful page and is
     * reset to 0 on refresh, e.g. 0 to 20 after the first page, then 20 to 40 after the second.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;

    /**
     * Stays false until a response or error arrives; while false the swipe gesture is disabled and
     * onRefresh only stops the spinner.
     */
    private boolean isFinishedRequest ;

    private LinearLayout linierNoInternet;
    private ImageView  imgNoInternet;
    private TextView txtNoInternet;

    private boolean isMaintenance = false;
    private InternetChecking internetChecking;

    private DetailTitleListener detailTitleListener;

    /**
     * The two ids go into the arguments Bundle rather than fields, so the framework can rebuild
     * the fragment with them.
     */
    public static DetailSearchArtistFragment newInstance(int searchType, int searchId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_SEARCH_TYPE, searchType);
        args.putInt(ARGS_SEARCH_ID, searchId);

        DetailSearchArtistFragment fragment = new DetailSearchArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time if the host cannot take the title, because the first-page success
        // listener calls onDetailShow without a null check.
        if (!(activity instanceof DetailTitleListener)) {
            throw new ClassCastException(activity.toString() + " must implement DetailTitleListener");
        }
        detailTitleListener = (DetailTitleListener) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so creating the fragment without newInstance
        // throws here.
        Bundle arguments = getArguments();
        searchType = arguments.getInt(ARGS_SEARCH_TYPE);
        searchId = arguments.getInt(ARGS_SEARCH_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView, so onEvent only runs while the view
        // fields below are set.
        EventBus.getDefault().register(this);

        View rootView = inflater.inflate(R.layout.fragment_detail_playlist, container, false);

        // setting components
        listDetailSearch = (ListView) rootView.findViewById(R.id.list_detail_playlist);
        // Starts in the loading state: list hidden and progress stub shown until a response
        // decides what appears.
        listDetailSearch.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_detailplaylist);
        stubProgress.setVisibility(View.VISIBLE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_detailplaylist);

        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);

        detailSearchArtisSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.freshSwipeRefresh);
        txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);

        imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the swipe setup so checkSwipeRefreshStatus sees the current isMaintenance
        // value.
        checkMaintenaceStatus();

        detailSearchArtisSwipeRefresh.setOnRefreshListener(this);
        detailSearchArtisSwipeRefresh.setColorSchemeResources(R.color.green);

        // On a fresh fragment isFinishedRequest is still false here, so pulling stays disabled
        // until the first response.
        checkSwipeRefreshStatus();
    }

    /**
     * Pulling is allowed only when the last request has finished and maintenance is off;
     * setRefreshing(false) also stops a spinner left running by the gesture.
     */
    private void checkSwipeRefreshStatus(){
        if(isFinishedRequest && !isMaintenance){
            detailSearchArtisSwipeRefresh.setRefreshing(false);
            detailSearchArtisSwipeRefresh.setEnabled(true);
        }else{
            detailSearchArtisSwipeRefresh.setEnabled(false);
        }
    }

    private void checkMaintenaceStatus(){
        // Reads the maintenance flag and its HTML text from this preferences file; refreshGrid
        // reads the same text key again.
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

        if (mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false)) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            // Html.fromHtml with LinkMovementMethod renders the message as HTML and lets its links
            // be tapped; the text is empty when the key is absent.
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());

            listDetailSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            // Without maintenance the panel is pre-filled with the offline image and retry text
            // but kept hidden, and progress is shown because a load is expected.
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            listDetailSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            stubEmpty.setVisibility(View.GONE);

            isMaintenance = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // In maintenance no request is made and the list stays hidden, although the click listener
        // below is still attached.
        if(!isMaintenance) {

			// when adapter already exist
            if (adapter != null && !adapter.isEmpty()) {

                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);

                listDetailSearch.setVisibility(View.VISIBLE);
                listDetailSearch.setAdapter(adapter);
				
            // when adapter not exist
            } else {
                // No setOffset call is made, so the first page uses the builder's default offset
                // rather than the offset field.
                AlbumArtistRequest request = new AlbumArtistRequest.Builder(searchId)
                        .setLimit(limit)
                        .build();
				MelonRequestManager.getInstance(getActivity()).getAlbumByArtistID2(successLoadAlbumArtistListener(),
                        errorLoadAlbumArtistListener(), request, REQUEST_TAG_ALBUMBYARTIST_LOAD);
            }
        }


            // A tap opens the album detail for that row, passing the fragment's searchType along
            // with the row's album name and id.
            listDetailSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataList song = (DataList) parent.getAdapter().getItem(position);
                    Intent intent = DetailSearchAlbumActivity.newIntent(getActivity().getApplicationContext(), searchType, song.getAlbumName(), song.getAlbumId());
                    getActivity().startActivity(intent);
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pending requests under both tags are cancelled before unregistering from the bus and tearing
     * down the view.
     */
    @Override
    public void onDestroyView() {
        // request
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUMBYARTIST_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUMBYARTIST_LOAD_MORE);

        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    /**
     * Built at field initialisation with offset's value at that moment, 0; onLoadMore ignores its
     * page and count arguments and reads the fragment's current offset field instead.
     */
    private EndlessScrollListener endlessScrollListener = new EndlessScrollListener(2, offset) {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            AlbumArtistRequest request = new AlbumArtistRequest.Builder(searchId)
                    .setLimit(limit)
                    .setOffset(offset)
                    .build();
            MelonRequestManager.getInstance(getActivity()).getAlbumByArtistID2(successLoadMoreAlbumArtistListener(),
                    errorLoadMoreAlbumArtistListener(), request, REQUEST_TAG_ALBUMBYARTIST_LOAD_MORE);
        }
    };

    /**
     * Same load logic as onResume, used after a pull refresh and when a MaintenanceEvent ends
     * maintenance; in maintenance it shows the panel with text read from preferences.
     */
    private void refreshGrid(){
        if (!isMaintenance) {

            // when adapter already exist
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);

                listDetailSearch.setVisibility(View.VISIBLE);
                listDetailSearch.setAdapter(adapter);

                // when adapter not exist
            } else {
                AlbumArtistRequest request = new AlbumArtistRequest.Builder(searchId)
                        .setLimit(limit)
                        .build();
                MelonRequestManager.getInstance(getActivity()).getAlbumByArtistID2(successLoadAlbumArtistListener(),
                        errorLoadAlbumArtistListener(), request, REQUEST_TAG_ALBUMBYARTIST_LOAD);
            }
        } else {
            // open shared preference
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());

            listDetailSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    // ALBUM BY ARTIST ID -----------------------------------------------------------------------------------------------------------------------
    private Response.Listener<DataLists> successLoadAlbumArtistListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                // Responses that arrive while maintenance is on are dropped whole, and
                // isFinishedRequest is left unchanged.
                if(!isMaintenance) {



                    isFinishedRequest = true;
                    stubProgress.setVisibility(View.INVISIBLE);
                    // A positive size fills the list and zero shows the empty stub; any other
                    // value only hides the progress stub.
                    if (response.size > 0) {

                        listDetailSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);

                        // The adapter is built only when none exists or it is empty, so a late
                        // first-page response does not replace a list that already has rows.
                        if (adapter == null || adapter.isEmpty()) {
                            Timber.d("adapter null");
                            items = response.listData;
                            adapter = new SearchAlbumAdapter(getActivity(), items);
                            adapter.setMaxLimit(response.totalSize);
                            listDetailSearch.setAdapter(adapter);
                            // The endless listener is attached only while more rows exist; e.g.
                            // with totalSize 45 and 20 rows it is set, but with totalSize 12 and
                            // 12 rows it is cleared and no paging happens.
                            listDetailSearch.setOnScrollListener(adapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            // Offset advances by limit, not by the number of rows actually
                            // returned.
                            offset = offset + limit;
                            // The loop runs once, taking the first item's mainArtistName as the
                            // screen title, so it relies on listData holding at least one entry
                            // whenever size is positive.
                            for(int i = 0 ; i < 1 ; i ++){
                                String title = items.get(i).mainArtistName;
                                detailTitleListener.onDetailShow(title);
                            }
                        }
                        stubEmpty.setVisibility(View.GONE);
                    } else if (response.size == 0) {
                        // display empty
                        Timber.d("no item");
                        listDetailSearch.setVisibility(View.INVISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                    }

                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadAlbumArtistListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is hidden and both the empty stub and the panel are shown;
                // marking the request finished re-enables pulling so the user can retry.
                isFinishedRequest = true;
                listDetailSearch.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.VISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);

                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

                checkSwipeRefreshStatus();
            }
        };
    }

    private Response.Listener<DataLists> successLoadMoreAlbumArtistListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                // Later pages are applied only to an existing adapter; onRefresh nulls the adapter
                // and cancels the load-more tag so an old page is not merged into a new list.
                if(!isMaintenance) {

                    isFinishedRequest = true;
                    if (response.size > 0) {
                        listDetailSearch.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubProgress.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);

                        if (adapter != null) {
                            adapter.changeData(response.listData);
                            adapter.setMaxLimit(response.totalSize);
                            // Same rule as the first page: paging stays on only while the adapter
                            // count is below the server total.
                            listDetailSearch.setOnScrollListener(adapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            offset = offset + limit;
                        }
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreAlbumArtistListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page keeps the current list on screen and shows only a toast;
                // offset is not advanced, so the next load-more asks for the same offset again.
                isFinishedRequest = true;
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

                checkSwipeRefreshStatus();
            }
        };
    }


    @Override
    public void onRefresh() {
        // Three outcomes: online and idle reloads from scratch, online but busy or in maintenance
        // only stops the spinner, and offline shows the panel.
        if(internetChecking.isInternetOn()) {

            if(!isMaintenance){
                if (isFinishedRequest) {

                    isFinishedRequest = false;
                    // Paging state is reset so refreshGrid takes its request branch; e.g. an
                    // offset of 60 goes back to 0 and the first page is fetched again.
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUMBYARTIST_LOAD_MORE);
                    adapter = null;
                    items.clear();
                    offset = 0;
                    totalSize = 0;

                    listDetailSearch.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);

                    refreshGrid();
                } else {
                    detailSearchArtisSwipeRefresh.setRefreshing(false);
                }
            } else {
                detailSearchArtisSwipeRefresh.setRefreshing(false);
            }

        }else{
            // Offline the panel shows whatever image and text it last received, either from
            // checkMaintenaceStatus or from a MaintenanceEvent.
            listDetailSearch.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);

            detailSearchArtisSwipeRefresh.setRefreshing(false);
        }
    }
    /**
     * Called by EventBus for each posted MaintenanceEvent while registered; turning maintenance on
     * swaps in the event's HTML text, and turning it off restores the offline image and text and
     * reloads through refreshGrid.
     */
    public void onEvent(MaintenanceEvent event){
        if (event.isMaintenance()) {

            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());

            listDetailSearch.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {

            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            // The list is made visible before refreshGrid runs, so if a request is sent the list
            // shows its current contents with no progress stub until the response arrives.
            listDetailSearch.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
            refreshGrid();
        }
    }
}
