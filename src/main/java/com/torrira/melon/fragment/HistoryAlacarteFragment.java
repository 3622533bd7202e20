/*
 * Shows the signed-in user's download history as a paged list and lets the user download a listed
 * song again from a popup menu on each row. onResume either reattaches an adapter that already has
 * rows or requests the first page. An endless-scroll listener then requests later pages, and the
 * offset field moves forward by limit after each page that arrives. Each row's overflow click
 * opens the popup, which requests the song's download details and then either starts a DownloadBox
 * or shows a limit dialog. onDestroyView cancels all three request tags and closes any progress
 * dialog.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.network.result.DownloadHistorySongBrief;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HistoryAlacarteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each kind of request gets its own tag so it can be cancelled by kind; the first load and
     * load-more also use separate listener pairs.
     */
    private static final String REQUEST_TAG_HISTORYALACARTE_LOAD = "request.HistoryAlacarteFragment.load";
    private static final String REQUEST_TAG_HISTORYALACARTE_LOAD_MORE = "request.HistoryAlacarteFragment.load_more";
    private static final String REQUEST_TAG_HISTORY_MP3_DOWNLOAD = "request.HistoryAlacarteFragment.history.mp3";

    /**
     * Holds only the most recently shown dialog, because showProgress(true) overwrites this
     * reference; showProgress(false) can dismiss only that one.
     */
    private ProgressDialog progressDialog = null;
    private DownloadHistoryAdapter adapter;
    private AccountManagerHelper mAccountManagerHelper;
    /**
     * Replaced by the first page's list when the adapter is built; later pages go to the adapter
     * through changeData and are not added here.
     */
    private List<DataList> items = new ArrayList<DataList>();

    private ViewStub stubProgress;
    private ViewStub stubEmpty;

    private ListView listHistoryAlacarte;

    /**
     * Number of rows already received, advanced by limit after each non-empty page that reaches
     * the adapter: 0, then 20, then 40.
     */
    private int offset = 0;
    /**
     * Page size sent with every history request.
     */
    private int limit = 20;
    private int totalSize = 0;
    /**
     * Filled in onActivityCreated and parsed with Integer.parseInt for re-download, so a
     * non-numeric value throws NumberFormatException there.
     */
    private String userId;
    private int bit 		= 128;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static HistoryAlacarteFragment newInstance() {
        Bundle args = new Bundle();

        HistoryAlacarteFragment fragment = new HistoryAlacarteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so the helper exists before onActivityCreated and onResume read account
        // data from it.
        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_history_alacarte, container, false);

        listHistoryAlacarte = (ListView) layoutView.findViewById(R.id.list_history_alacarte);
        // The list stays hidden and the progress stub stays shown until a response or error picks
        // between the list and the empty stub.
        listHistoryAlacarte.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) layoutView.findViewById(R.id.stub_progress_history_alacarte);
        stubProgress.setVisibility(View.VISIBLE);

        // Shown only when there is no account, the first page is empty, or the first load fails.
        stubEmpty = (ViewStub) layoutView.findViewById(R.id.stub_empty_history_alacarte);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used only by the re-download request; the load and load-more paths read the user id
        // again at call time.
        userId =  mAccountManagerHelper.getUserData("user_data.user_id");
    }

    @Override
    public void onResume() {
        super.onResume();

        // if the content is not empty just show it
        // otherwise retrieve data from the internet

        Account accountUse = mAccountManagerHelper.getAccount();

        // On return to the fragment, an adapter that already has rows is set on the new ListView
        // without a network call.
        if(adapter != null && !adapter.isEmpty()) {
            stubProgress.setVisibility(View.INVISIBLE);
            listHistoryAlacarte.setVisibility(View.VISIBLE);

            listHistoryAlacarte.setAdapter(adapter);
        } else if (accountUse!=null) {
            // The user id is parsed as an int, so the stored value must be numeric. This first
            // request sets a limit but no offset.
            String userID = mAccountManagerHelper.getUserData("user_data.user_id");
            String deviceCode = "";
            DownloadHistoryRequest req = new DownloadHistoryRequest.Builder(Integer.parseInt(userID), deviceCode).setLimit(limit)
                    .build();

            MelonRequestManager.getInstance(getActivity())
                    .getHistoryAlacarte2(successLoadHistoryAlacarteListener(), errorLoadHistoryAlacarteListener(), req, REQUEST_TAG_HISTORYALACARTE_LOAD);
        } else {
            // With no account, nothing is requested and the empty stub replaces the progress stub.
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every resume. It replaces the previous one and captures the
        // offset value current at that moment as its start.
        listHistoryAlacarte.setOnScrollListener(new EndlessScrollListener(2, offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String userID = mAccountManagerHelper.getUserData("user_data.user_id");
                String deviceCode = "";
                // Reads the offset field when it runs. If a load-more fails, offset does not move
                // and the next scroll asks for the same page again.
                DownloadHistoryRequest req = new DownloadHistoryRequest.Builder(Integer.parseInt(userID), deviceCode)
                        .setOffset(offset)
                        .setLimit(limit)
                        .build();

                MelonRequestManager.getInstance(getActivity())
                        .getHistoryAlacarte2(successLoadMoreHistoryAlacarteListener(), errorLoadMoreHistoryAlacarteListener(), req, REQUEST_TAG_HISTORYALACARTE_LOAD_MORE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling these tags keeps late responses from touching views that no longer
        // exist.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYALACARTE_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYALACARTE_LOAD_MORE);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORY_MP3_DOWNLOAD);
        // Closes a dialog left open by a re-download that had not finished when the view was torn
        // down.
        showProgress(false);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the row overflow image is handled; the adapter gets this fragment as its overflow
        // click listener in the first-page success handler.
        switch (v.getId()) {
            case R.id.image_popup:
                showHistoryPopMenu(v);
                break;
        }
    }

    private void showHistoryPopMenu(final View view) {
        // The popup is built in a runnable posted to the clicked view's queue, so it runs after
        // the current click dispatch returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Expects the clicked view's tag to be that row's DataList; any other tag makes
                // this cast throw.
                final DataList dataList = (DataList) view.getTag();
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_popup_history, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popupmenu_history_redownload:
                                // The progress dialog blocks input until one of the two callbacks
                                // below dismisses it.
                                showProgress(true);
                                MelonRequestManager.getInstance(getActivity())
                                                    .getHistoryAlacarteDownload(new Response.Listener<DownloadHistorySongBrief>() {
                                                        @Override
                                                        public void onResponse(DownloadHistorySongBrief downloadHistorySongBrief) {
                                                            showProgress(false);
                                                            Timber.d("Post purchase");
                                                            String pCode = "0";
                                                            String eReceipt = downloadHistorySongBrief.downId+"|"+downloadHistorySongBrief.userId+"|"+pCode;

                                                            // DownloadBox takes a list, so the single song from
                                                            // the response is wrapped in a one-element list.
                                                            ArrayList<DataList> listDownload = new ArrayList<DataList>();
                                                            final int downloadCount = downloadHistorySongBrief.downCnt;
                                                            final String songName = downloadHistorySongBrief.songName;

                                                            DataList data = new DataList();
                                                            data.setUserId(downloadHistorySongBrief.userId);
                                                            data.setArtistId(downloadHistorySongBrief.artistId);
                                                            data.setArtistName(downloadHistorySongBrief.artistName);
                                                            data.setSongId(downloadHistorySongBrief.songId);
                                                            data.setSongName(songName);
                                                            data.setPurchaseType(downloadHistorySongBrief.purchaseType);
                                                            data.setChargeYN(downloadHistorySongBrief.chargeYN);
                                                            data.setDownId(downloadHistorySongBrief.downId);
                                                            data.setDrmType(downloadHistorySongBrief.drmType);
                                                            data.setDownStatusCd(downloadHistorySongBrief.downStatusCd);
                                                            data.setDownCnt(downloadCount);
                                                            data.setBillingStatusCode(downloadHistorySongBrief.billingStatusCode);
                                                            listDownload.add(data);

                                                            // A song downloaded 10 or more times gets a
                                                            // notification dialog instead of a download. For
                                                            // example, downCnt 9 downloads again, while downCnt
                                                            // 10 is blocked.
                                                            if (downloadCount >= 10) {
                                                                String msg = TorriRaApp.getInstance().getString(R.string.download_limit_exceeded, songName);

                                                                PurchaseNotificationDialogFragment dialog = PurchaseNotificationDialogFragment.newInstance(1,
                                                                        501, msg);

                                                                dialog.show(getActivity().getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());
                                                            } else {
                                                                if (!listDownload.isEmpty()) {
                                                                    new DownloadBox(listDownload, false, getActivity(), getActivity());
                                                                }
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            showProgress(false);
                                                            String errorMsg = RequestErrorHelper.getMessage(volleyError, getActivity());
                                                            Utils.showToast(getActivity(), errorMsg, true);
                                                        }
                                                    }, dataList.songId,
                                                    "N",
                                                    Integer.parseInt(userId), REQUEST_TAG_HISTORY_MP3_DOWNLOAD);
                                return true;
                        }

                        // Menu items other than re-download are reported as not handled.
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * true always creates and shows a new non-cancelable dialog; false dismisses the current one.
     */
    private void showProgress(boolean showProgress) {
        if(showProgress) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            // The null and isShowing checks let false be called before any true, or more than
            // once, without error.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private Response.Listener<DataLists> successLoadHistoryAlacarteListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists data) {
                stubProgress.setVisibility(View.INVISIBLE);

                // A new adapter is built only when none exists or it is empty, so a repeated
                // first-page response does not reset a list that already has rows. Offset advances
                // only in that case: a first page with limit 20 moves offset from 0 to 20.
                if (data.size > 0) {
                    listHistoryAlacarte.setVisibility(View.VISIBLE);

                    if(adapter == null || adapter.isEmpty()) {
                        adapter = new DownloadHistoryAdapter(getActivity(), items = data.listData);
                        // The server's total count is passed to the adapter as its maximum.
                        adapter.setMaxLimit(data.totalSize);
                        adapter.setShowOverflow(true);

                        adapter.setOverflowClickListener(HistoryAlacarteFragment.this);
                        listHistoryAlacarte.setAdapter(adapter);

                        offset += limit;
                    }
                } else if(data.size == 0) {
                    listHistoryAlacarte.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener errorLoadHistoryAlacarteListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any first-load error leaves the list hidden, shows the empty stub and then
                // toasts the message.
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.VISIBLE);

                String errorMsg = RequestErrorHelper.getMessage(volleyError, getActivity());
                // The toast uses the application context rather than the activity itself.
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<DataLists> successLoadMoreHistoryAlacarteListener() {
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists data) {
                // An empty later page is ignored, and offset stays where it was.
                if (data.size > 0) {
                    listHistoryAlacarte.setVisibility(View.VISIBLE);

                    // If no adapter exists, the page is dropped and offset is not advanced.
                    if(adapter == null) return;

                    // The new page is handed to the adapter, which refreshes the list from it.
                    adapter.changeData(data.listData);
                    adapter.setMaxLimit(data.totalSize);

                    offset += limit;
                }
            }
        };
    }

    private Response.ErrorListener errorLoadMoreHistoryAlacarteListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A load-more error only shows a toast; the rows already shown stay in place.
                String errorMsg = RequestErrorHelper.getMessage(volleyError, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
