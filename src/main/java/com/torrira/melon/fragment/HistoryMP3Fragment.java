/*
 * Shows the signed-in user's MP3 download history as a paged list, with pull-to-refresh, progress,
 * empty and no-connection states, and a popup on each row for downloading the song again. onResume
 * either reattaches an existing non-empty adapter or requests the first page. The first-page
 * listener builds the adapter from the response, and later pages requested by the endless scroll
 * listener are passed to the adapter through changeData. offset grows by limit after each accepted
 * page, and isFinishedRequest controls whether the swipe gesture is enabled. A local broadcast
 * whose RESULT extra is true, or a swipe refresh, clears items, adapter and offset and then
 * reloads from the first page.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.adapter.DownloadHistoryAdapter;
import com.torrira.melon.fermyth.DownloadBox;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.DownloadHistoryRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DownloadHistorySongBrief;
import com.torrira.melon.network.result.PagingListDownloadHistory;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryMP3Fragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing list for the adapter. The first-page listener appends rows here and hands this same
     * list to a new DownloadHistoryAdapter. Both reset paths clear it before reloading.
     */
    private List<DataList> items = new ArrayList<>();
    private ListView listHistoryMP3;
    private ViewStub stubProgress;

    /**
     * Tags attached to the two kinds of history request so they can be cancelled as groups.
     * onDestroyView cancels both, and refreshList cancels only the load-more tag.
     */
    private static final String REQUEST_TAG_HISTORYMP3_LOAD = "request.HistoryMP3Fragment.load";
    private static final String REQUEST_TAG_HISTORYMP3_LOAD_MORE = "request.HistoryMP3Fragment.load_more";

    private AccountManagerHelper mAccountManagerHelper;
    private DownloadHistoryAdapter adapter;

    private int userId;
    /**
     * Offset sent with the next load-more request. It starts at 0 and grows by limit after each
     * accepted page, so with limit 20 it reads 20 after the first page and 40 after the second.
     * Both reset paths set it back to 0.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;

    private LinearLayout linierNoInternet;
    private ViewStub stubEmpty;

    private InternetChecking internetChecking;
    private SwipeRefreshLayout historyMP3SwipeRefresh;
    /**
     * Stays false until a first-page or load-more listener runs, and onRefresh sets it false again
     * when it starts a reload. checkSwipeRefreshStatus reads it to decide whether the swipe
     * gesture is enabled.
     */
    private boolean isFinishedRequest;

    private int logStatus;
    private int bit = 128;
    /**
     * Key of the boolean extra that historyMP3Receiver reads from the refresh broadcast.
     */
    private String PARAM_RESULT = "RESULT";

    /**
     * Sets an empty arguments bundle, so the fragment carries no arguments.
     */
    public static HistoryMP3Fragment newInstance(){
        Bundle bundle = new Bundle();
        HistoryMP3Fragment fragment = new HistoryMP3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_mp3, container, false);
        mAccountManagerHelper = AccountManagerHelper.getInstance();

        listHistoryMP3 = (ListView) rootView.findViewById(R.id.list_history_mp3);
        // The list stays hidden and the progress stub shown until the first response or error
        // decides which state to display.
        listHistoryMP3.setVisibility(View.INVISIBLE);

        // progress bar
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_history_mp3);
        stubProgress.setVisibility(View.VISIBLE);

        // empty list view
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_history_mp3);

        // No Internet Connection
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);

        historyMP3SwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.historyMP3SwipeRefresh);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The only user of this checker is onRefresh, which runs after the view and activity
        // already exist.
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyMP3SwipeRefresh.setOnRefreshListener(this);
        historyMP3SwipeRefresh.setColorSchemeResources(R.color.green);
        // On first creation isFinishedRequest is still false, so the swipe gesture starts disabled
        // and cannot trigger a reload while the initial load is running.
        checkSwipeRefreshStatus();
    }

    /**
     * Once a request has finished, stops the refresh spinner and enables the gesture. Otherwise it
     * only disables the gesture and leaves the spinner as it is. Every response and error listener
     * calls this at its end.
     */
    private void checkSwipeRefreshStatus() {
        if(isFinishedRequest) {
            historyMP3SwipeRefresh.setRefreshing(false);
            historyMP3SwipeRefresh.setEnabled(true);
        }else{
            historyMP3SwipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means refresh broadcasts are only
        // handled while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyMP3Receiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(historyMP3Receiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Account accountUser = mAccountManagerHelper.getAccount();
        // A non-empty adapter means data is already loaded, for example after returning to this
        // fragment, so the list is reattached without a network call.
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listHistoryMP3.setVisibility(View.VISIBLE);
            listHistoryMP3.setAdapter(adapter);
        }else if(accountUser != null ){
            // Integer.parseInt throws NumberFormatException if the stored id is null or not
            // numeric.
            final String userId = mAccountManagerHelper.getUserData("user_data.user_id");
            // No offset is set on this request, so it asks for the first page of limit rows.
            DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").
                    setLimit(limit).build();
            MelonRequestManager.getInstance(getActivity()).getMP3DownloadHistory(
                    successLoadHistoryDRMFreeListener(),
                    errorLoadHistoryDRMFreeListener(),
                    request, REQUEST_TAG_HISTORYMP3_LOAD );
        }else {
            // With no signed-in account every state view is hidden and no request is made.
            stubProgress.setVisibility(View.INVISIBLE);
            listHistoryMP3.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }

        // A new scroll listener is installed on every resume, with a threshold of 2 and the
        // current offset. onLoadMore reads the offset field when it fires, not the value captured
        // here, so each request uses the offset advanced by the previous page.
        listHistoryMP3.setOnScrollListener(new EndlessScrollListener(2,offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                final String userId = mAccountManagerHelper.getUserData("user_data.user_id");
                DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").
                        setOffset(offset).
                        setLimit(limit).build();
                MelonRequestManager.getInstance(getActivity()).getMP3DownloadHistory(
                        successLoadMoreHistoryDRMFreeListener(),
                        errorLoadMoreHistoryDRMFreeListener(),
                        request, REQUEST_TAG_HISTORYMP3_LOAD_MORE );
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling both tags stops pending callbacks from changing views after they are
        // destroyed.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYMP3_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYMP3_LOAD_MORE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Only the overflow image on a row is handled. The fragment receives these clicks because
        // the first-page listener registers it with the adapter as the overflow click listener.
        switch (view.getId()) {
            case R.id.image_popup:
                showHistoryPopMenu(view);
                break;
        }
    }

    /**
     * Reloads the download history when a refresh broadcast reports a positive result.
     */
    private BroadcastReceiver historyMP3Receiver = new  BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false, so a broadcast without the extra is ignored.
            boolean result = intent.getBooleanExtra(PARAM_RESULT, false);
            if (result) {
                // Clearing the adapter before refreshList makes that method skip its reattach
                // branch and send a fresh first-page request when an account exists.
                items.clear();
                adapter = null;
                offset = 0;
                totalSize = 0;
                listHistoryMP3.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshList();
            }
        }
    };

    /**
     * Follows the same three branches as onResume but does not reinstall the scroll listener. A
     * pending load-more is cancelled first so that a page from the old list cannot be added to the
     * reloaded one.
     */
    private void refreshList(){
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYMP3_LOAD_MORE);
        final Account accountUser = mAccountManagerHelper.getAccount();
        if (adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listHistoryMP3.setVisibility(View.VISIBLE);
            listHistoryMP3.setAdapter(adapter);
        }else if(accountUser != null ){
            final String userId = mAccountManagerHelper.getUserData("user_data.user_id");
            DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").
                    setLimit(limit).build();
            MelonRequestManager.getInstance(getActivity()).getMP3DownloadHistory(
                    successLoadHistoryDRMFreeListener(),
                    errorLoadHistoryDRMFreeListener(),
                    request, REQUEST_TAG_HISTORYMP3_LOAD );
        }else {
            stubProgress.setVisibility(View.INVISIBLE);
            listHistoryMP3.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
        }
    }

    private void showHistoryPopMenu(final View view) {
        // Posting to the view queues the popup setup on the UI thread after the current click has
        // been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The row's DataList comes from the clicked view's tag, and the menu action works
                // on that item.
                final DataList dataList = (DataList) view.getTag();
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_popup_history, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                switch (menuItem.getItemId()) {

                                    case R.id.popupmenu_history_redownload:
                                        final int downloadCount = dataList.downCnt;
                                        final String songName = dataList.songName;
                                        // re-download limit reached
                                        if (downloadCount >= 10) {
                                            String msg = TorriRaApp.getInstance().getString(R.string.download_limit_exceeded, songName);
                                            PurchaseNotificationDialogFragment dialog = PurchaseNotificationDialogFragment.newInstance(1,
                                                            501, msg);
                                            dialog.show(getActivity().getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());
                                        } else {
                                            // DownloadBox is built from a one-element list holding
                                            // the selected row, and the object is not stored
                                            // anywhere.
                                            ArrayList<DataList> listDownload = new ArrayList<DataList>();
                                            listDownload.add(dataList);
                                            if(!listDownload.isEmpty()){
                                                new DownloadBox(listDownload, false, getActivity(), getActivity());
                                            }
                                        }
                                        // Returning true marks the re-download item as handled.
                                        // Any other item falls through and returns false.
                                        return true;

                                    default:
                                        break;
                                }

                                return false;
                            }
                        }

                );
                popupMenu.show();
            }
        });
    }


    private Response.Listener<PagingListDownloadHistory> successLoadHistoryDRMFreeListener() {
        return new Response.Listener<PagingListDownloadHistory>() {

            @Override
            public void onResponse(PagingListDownloadHistory response) {
                // The flag is set before any branching, so the swipe gesture is enabled again
                // whatever size comes back.
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                // A positive size shows the list and a size of zero shows the empty stub. Any
                // other value only hides the progress stub.
                if( response.size>0 ){
                    listHistoryMP3.setVisibility(View.VISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    // Rows are only built when no non-empty adapter exists. A first-page response
                    // that arrives after a list is already shown is dropped, and offset does not
                    // change.
                    if (adapter == null || adapter.isEmpty()) {
                        // This local value, not the field with the same name, is passed to
                        // setMaxLimit.
                        final int totalSize = response.totalSize;

                        List<DownloadHistorySongBrief> resultSongs = response.listDownloadHistory;
                        for (int idx = 0; idx < resultSongs.size(); idx++) {
                            DownloadHistorySongBrief downloadHistorySongBrief = resultSongs.get(idx);
                            final int downloadCount = downloadHistorySongBrief.downCnt;
                            final String songName = downloadHistorySongBrief.songName;
                            DataList dataList = new DataList();
                            dataList.setUserId(downloadHistorySongBrief.userId);
                            dataList.setArtistId(downloadHistorySongBrief.artistId);
                            dataList.setArtistName(downloadHistorySongBrief.artistName);
                            dataList.setSongId(downloadHistorySongBrief.songId);
                            dataList.setSongName(songName);
                            dataList.setPurchaseType(downloadHistorySongBrief.purchaseType);
                            dataList.setChargeYN(downloadHistorySongBrief.chargeYN);
                            dataList.setDownId(downloadHistorySongBrief.downId);
                            dataList.setDrmType(downloadHistorySongBrief.drmType);
                            dataList.setDownStatusCd(downloadHistorySongBrief.downStatusCd);
                            dataList.setDownCnt(downloadCount);
                            dataList.setBillingStatusCode(downloadHistorySongBrief.billingStatusCode);
                            // Rows go into the shared items list, which becomes the new adapter's
                            // data.
                            items.add(dataList);
                        }

                        adapter = new DownloadHistoryAdapter(getActivity(), items);
                        adapter.setMaxLimit(totalSize);
                        adapter.setShowOverflow(true);
                        adapter.setOverflowClickListener(HistoryMP3Fragment.this);
                        listHistoryMP3.setAdapter(adapter);

                        // offset grows by limit, not by the number of rows received. From 0 it
                        // becomes 20 even when only 7 rows arrived.
                        offset = offset + limit;
                    }
                }else if( response.size==0 ){
                    listHistoryMP3.setVisibility(View.INVISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);
                }
                checkSwipeRefreshStatus();

            }
        };
    }

    private Response.ErrorListener errorLoadHistoryDRMFreeListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any error on the first load shows the no-connection layout and hides the list
                // and the empty stub.
                isFinishedRequest = true;
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listHistoryMP3.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                checkSwipeRefreshStatus();
            }
        };
    }

    private Response.Listener<PagingListDownloadHistory> successLoadMoreHistoryDRMFreeListener() {
        return new Response.Listener<PagingListDownloadHistory>() {

            @Override
            public void onResponse(PagingListDownloadHistory response) {
                isFinishedRequest = true;
                // A response with size 0 leaves the list, the state views and offset unchanged.
                if( response.size>0 ){
                    listHistoryMP3.setVisibility(View.VISIBLE);
                    linierNoInternet.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    // A page is only applied to an existing, non-empty adapter. If a reset cleared
                    // the adapter while this request was pending, the page is discarded.
                    if (adapter != null && !adapter.isEmpty()) {
                        ArrayList<DataList> loadMoreItems = new ArrayList<>();
                        final int totalSize = response.totalSize;
                        List<DownloadHistorySongBrief> resultSongs = response.listDownloadHistory;
                        for (int idx = 0; idx < resultSongs.size(); idx++) {
                            DownloadHistorySongBrief downloadHistorySongBrief = resultSongs.get(idx);
                            final int downloadCount = downloadHistorySongBrief.downCnt;
                            final String songName = downloadHistorySongBrief.songName;
                            DataList dataList = new DataList();
                            dataList.setUserId(downloadHistorySongBrief.userId);
                            dataList.setArtistId(downloadHistorySongBrief.artistId);
                            dataList.setArtistName(downloadHistorySongBrief.artistName);
                            dataList.setSongId(downloadHistorySongBrief.songId);
                            dataList.setSongName(songName);
                            dataList.setPurchaseType(downloadHistorySongBrief.purchaseType);
                            dataList.setChargeYN(downloadHistorySongBrief.chargeYN);
                            dataList.setDownId(downloadHistorySongBrief.downId);
                            dataList.setDrmType(downloadHistorySongBrief.drmType);
                            dataList.setDownStatusCd(downloadHistorySongBrief.downStatusCd);
                            dataList.setDownCnt(downloadCount);
                            dataList.setBillingStatusCode(downloadHistorySongBrief.billingStatusCode);
                            loadMoreItems.add(dataList);
                        }


                        // Only the newly received page is passed to changeData, and the maximum is
                        // updated from this response's total.
                        adapter.changeData(loadMoreItems);
                        adapter.setMaxLimit(totalSize);

                        // Advancing by limit here means the next onLoadMore asks for the following
                        // page. For example, offset 20 becomes 40.
                        offset = offset + limit;
                    }
                }
                checkSwipeRefreshStatus();
            }
        };
    }

    private Response.ErrorListener errorLoadMoreHistoryDRMFreeListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isFinishedRequest = true;
                // A load-more failure only shows a short toast, so rows already loaded stay
                // visible and offset does not change.
                final String errorMsg = RequestErrorHelper.getMessage(volleyError, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                checkSwipeRefreshStatus();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Without a connection the data is left as it is, the no-connection layout is shown and
        // the spinner is stopped.
        if(internetChecking.isInternetOn()){
            // If a request is still running, the spinner is stopped and nothing is reloaded.
            if( isFinishedRequest ){
                // Clearing the flag makes any further pull during this reload stop the spinner
                // without starting a second request, until a listener sets it true again.
                isFinishedRequest = false;
                items.clear();
                adapter = null;
                offset = 0;
                totalSize = 0;
                listHistoryMP3.setVisibility(View.INVISIBLE);
                stubProgress.setVisibility(View.VISIBLE);
                stubEmpty.setVisibility(View.GONE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                refreshList();
            }else{
                historyMP3SwipeRefresh.setRefreshing(false);
            }
        }else{
            listHistoryMP3.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            historyMP3SwipeRefresh.setRefreshing(false);
        }
    }

}
