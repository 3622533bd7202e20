/*
 * Shows the signed-in user's download history as a paged list fetched over the network, switching
 * between loading, list, empty, no-internet and maintenance states. Startup reads a saved
 * maintenance flag. onResume then either reuses the existing adapter or requests the first page,
 * and installs a scroll listener that requests later pages. The success callbacks build or extend
 * the adapter and advance offset by limit. Pull-to-refresh clears that state and reloads through
 * refreshList, while a MaintenanceEvent from EventBus can switch maintenance on or off at any
 * time. The shared flags isMaintenance and isFinishedRequest decide which callbacks act and
 * whether pull-to-refresh is enabled.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.adapter.DownloadHistoryAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.DownloadHistoryRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh. It registers with EventBus in
 * onCreate and unregisters in onDestroy, so onEvent can arrive whenever the fragment exists, even
 * without a view.
 */
public class HistoryDRMFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener{
    private ListView listHistoryDRM;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private AccountManagerHelper mAccountManagerHelper;
    private String userId;
    /**
     * Volley tags attached to first-page and next-page requests, so onDestroyView and onRefresh
     * can cancel the pending ones by tag.
     */
    private final String REQUEST_TAG_HISTORYDRM_LOAD = "request.HistoryDRMFragment.load";
    private final String REQUEST_TAG_HISTORYDRM_LOAD_MORE = "request.HistoryDRMFragment.load_more";
    private DownloadHistoryAdapter adapter;
    private String PARAM_RESULT = "RESULT";

    private LinearLayout linierNoInternet;
    private TextView txtNoInternet;
    private ImageView imgNoInternet;
    /**
     * Holds the list object from the first-page response that the adapter was built with.
     * onRefresh clears it before a reload.
     */
    private List<DataList> items = new ArrayList<>();
    /**
     * Start index for the next page request. It grows by limit after each page the adapter
     * accepts, e.g. 0, then 20 after the first page, so the second request asks from 20 and the
     * third from 40.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    /**
     * Starts false, so pull-to-refresh stays disabled until the first response or error arrives.
     * onRefresh sets it false again so a second refresh cannot start while one is in flight.
     */
    private boolean isFinishedRequest;
    private InternetChecking internetChecking;
    /**
     * Set from shared preferences at view creation and from MaintenanceEvent. While true, success
     * callbacks are ignored and no first-page request is sent.
     */
    private boolean isMaintenance = false;
    private SwipeRefreshLayout myHistorySwipeRefresh;

    public static HistoryDRMFragment newInstance() {
        Bundle bundle = new Bundle();
        HistoryDRMFragment fragment = new HistoryDRMFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManagerHelper = AccountManagerHelper.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_drm, container, false);

        listHistoryDRM = (ListView) rootView.findViewById(R.id.list_history_drm);
        // The list stays hidden and the progress stub is shown until a response decides which
        // state to display. Making a ViewStub visible inflates its layout the first time.
        listHistoryDRM.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_history_drm);
        stubProgress.setVisibility(View.VISIBLE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_history_drm);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);
        myHistorySwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.myServiceSwipeRefresh);
        txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);
        imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used only by onRefresh to decide between reloading and showing the no-internet panel.
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before checkSwipeRefreshStatus so isMaintenance is already set when the swipe
        // layout is enabled or disabled.
        checkMaintenaceStatus();
        myHistorySwipeRefresh.setOnRefreshListener(this);
        myHistorySwipeRefresh.setColorSchemeResources(R.color.green);
        checkSwipeRefreshStatus();
    }

    /**
     * Enables pull-to-refresh and stops its spinner only when no load is pending and maintenance
     * is off. Otherwise it just disables the gesture and leaves the spinner as it is.
     */
    private void checkSwipeRefreshStatus() {
        if (isFinishedRequest && !isMaintenance) {
            myHistorySwipeRefresh.setRefreshing(false);
            myHistorySwipeRefresh.setEnabled(true);
        } else {
            myHistorySwipeRefresh.setEnabled(false);
        }
    }
    /**
     * Reads the maintenance flag saved in shared preferences. In maintenance it shows the saved
     * HTML text, with LinkMovementMethod so its links can be tapped. Otherwise it restores the
     * no-internet image and message for later errors and shows the loading stub.
     */
    private void checkMaintenaceStatus(){
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance",
                Context.MODE_PRIVATE);
        if(mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance",false)){
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text","")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listHistoryDRM.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(ViewStub.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        }else{
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            listHistoryDRM.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(ViewStub.VISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Maintenance skips both reuse and loading, but the scroll listener below is still
        // attached.
        if(!isMaintenance){
            Account accountUser = mAccountManagerHelper.getAccount();
            // When the view is recreated while the fragment keeps its adapter, the loaded pages
            // are shown again without a new request.
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(ViewStub.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listHistoryDRM.setVisibility(View.VISIBLE);
                listHistoryDRM.setAdapter(adapter);
            }else {
                if (accountUser != null) {
                    // The stored user id is passed through Integer.parseInt, which throws
                    // NumberFormatException if the value is null or not a number.
                    String userId = mAccountManagerHelper.getUserData(
                            "user_data.user_id");
                    // The first page sets no offset, so it relies on the builder's default start.
                    DownloadHistoryRequest request = new DownloadHistoryRequest.Builder
                            (Integer.parseInt(userId), "")
                            .setLimit(limit).build();

                    MelonRequestManager.getInstance(getActivity())
                            .getHistoryDRM2(successLoadHistoryDRMListener(),
                                    errorLoadHistoryDRMListener(), request,
                                    REQUEST_TAG_HISTORYDRM_LOAD);
                } else {
                    // With no account signed in, no request is sent and the empty state is shown
                    // directly.
                    stubProgress.setVisibility(ViewStub.INVISIBLE);
                    stubEmpty.setVisibility(ViewStub.VISIBLE);
                }
            }
        }
            // A new listener is set on every resume. onLoadMore reads the offset field when it
            // fires, not the page argument, so pages follow whatever the success callbacks have
            // counted.
            listHistoryDRM.setOnScrollListener(new EndlessScrollListener(2, offset) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    String userId = mAccountManagerHelper.getUserData(
                            "user_data.user_id");
                    DownloadHistoryRequest request = new DownloadHistoryRequest.Builder
                            (Integer.parseInt(userId), "")
                            .setOffset(offset)
                            .setLimit(limit).build();

                    MelonRequestManager.getInstance(getActivity())
                            .getHistoryDRM2(successLoadMoreHistoryDRMListener(),
                                    errorLoadMoreHistoryDRMListener(), request,
                                    REQUEST_TAG_HISTORYDRM_LOAD_MORE);
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancels both kinds of request so their callbacks do not update views that are being torn
        // down.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYDRM_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYDRM_LOAD_MORE);
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so onEvent stops once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the first page. In maintenance the response is dropped and isFinishedRequest stays
     * unchanged, so pull-to-refresh stays disabled.
     */
    private Response.Listener<DataLists> successLoadHistoryDRMListener(){
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                if(!isMaintenance){
                    isFinishedRequest = true;
                    stubProgress.setVisibility(ViewStub.INVISIBLE);
                    if (response.size > 0) {
                        listHistoryDRM.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);

                        // Builds the adapter only when none exists or it holds nothing, so a late
                        // first-page response cannot replace a list already in use. The offset
                        // advances only here, e.g. from 0 to 20.
                        if(adapter == null || adapter.isEmpty()){
                            items = response.listData;
                            adapter = new DownloadHistoryAdapter(getActivity(), items);
                            adapter.setMaxLimit(response.totalSize);
                            listHistoryDRM.setAdapter(adapter);
                            offset += limit;
                        }
                    } else if (response.size == 0) {
                        listHistoryDRM.setVisibility(View.INVISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubProgress.setVisibility(ViewStub.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                    }
                    checkSwipeRefreshStatus();
                }
            }
        };
    }

    /**
     * Shows the no-internet panel with a toast. Unlike the success path it runs even in
     * maintenance, and setting isFinishedRequest re-enables pull-to-refresh unless maintenance is
     * on.
     */
    private Response.ErrorListener errorLoadHistoryDRMListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                stubProgress.setVisibility(ViewStub.INVISIBLE);
                listHistoryDRM.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(),
                        errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * Adds a following page to the adapter through changeData and updates its maximum from
     * totalSize. The offset advances only when an adapter with data exists, so a page arriving
     * after a refresh cleared the adapter is dropped.
     */
    private Response.Listener<DataLists> successLoadMoreHistoryDRMListener(){
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists response) {
                if(!isMaintenance){
                    isFinishedRequest = true;
                    if (response.size > 0) {
                        listHistoryDRM.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);

                        if(adapter != null && !adapter.isEmpty()){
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
     * Keeps the list as it is and only reports the error, so already loaded pages stay visible.
     */
    private Response.ErrorListener errorLoadMoreHistoryDRMListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishedRequest = true;
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(),
                        errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    /**
     * Reloads only when online, not in maintenance and no load is pending. In each other case it
     * just stops the spinner, and when offline it also shows the no-internet panel.
     */
    @Override
    public void onRefresh() {
        if (internetChecking.isInternetOn()) {
            if (!isMaintenance) {
                if (isFinishedRequest) {
                    isFinishedRequest = false;
                    // Cancels a pending next-page request so it cannot extend the list after the
                    // reset.
                    RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYDRM_LOAD_MORE);
                    items.clear();
                    // Clearing the adapter and offset makes refreshList take its request branch
                    // and restart paging at 0.
                    adapter = null;
                    offset = 0;
                    totalSize = 0;
                    listHistoryDRM.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    refreshList();
                } else {
                    myHistorySwipeRefresh.setRefreshing(false);
                }
            } else {
                myHistorySwipeRefresh.setRefreshing(false);
            }
        } else {
            listHistoryDRM.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(ViewStub.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            myHistorySwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Repeats onResume's first-load logic without touching the scroll listener. In maintenance it
     * reloads the saved maintenance text from preferences instead of requesting data.
     */
    private void refreshList(){

        if (!isMaintenance) {
            Account accountUser = mAccountManagerHelper.getAccount();
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(ViewStub.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listHistoryDRM.setVisibility(View.VISIBLE);
                listHistoryDRM.setAdapter(adapter);
            } else {
                if (accountUser != null) {
                    String userId = mAccountManagerHelper.getUserData(
                            "user_data.user_id");
                    DownloadHistoryRequest request = new DownloadHistoryRequest.Builder
                            (Integer.parseInt(userId), "")
                            .setLimit(limit).build();

                    MelonRequestManager.getInstance(getActivity())
                            .getHistoryDRM2(successLoadHistoryDRMListener(),
                                    errorLoadHistoryDRMListener(), request,
                                    REQUEST_TAG_HISTORYDRM_LOAD);
                } else {
                    // No account means nothing to load. isFinishedRequest is not set here, so
                    // pull-to-refresh stays disabled after a refresh started with no account.
                    stubProgress.setVisibility(ViewStub.INVISIBLE);
                    stubEmpty.setVisibility(ViewStub.VISIBLE);
                }
            }
        }
        else {
            SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance",
                    Context.MODE_PRIVATE);
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listHistoryDRM.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(ViewStub.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Receives MaintenanceEvent from EventBus. Turning maintenance on shows the event's HTML text
     * with tappable links. Turning it off restores the error defaults and calls refreshList, which
     * shows the existing list or requests the first page.
     */
    public void onEvent(MaintenanceEvent event) {
        if (event.isMaintenance()) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listHistoryDRM.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(ViewStub.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            // The list is made visible before refreshList runs. refreshList then hides it again if
            // it starts a request or finds no account.
            listHistoryDRM.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(ViewStub.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
            refreshList();
        }
    }
}
