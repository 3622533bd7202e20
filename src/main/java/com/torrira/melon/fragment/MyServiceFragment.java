/*
 * Shows the signed-in user's services in a list, fetched with the user's id through the app's
 * request manager, and swaps among the list, a progress stub, an empty stub and a shared panel.
 * That panel shows either a maintenance notice or a request-failed message. A load starts from
 * onResume, from swipe-to-refresh, from a local broadcast or from a MaintenanceEvent, and each
 * path resets the same views and then goes through refreshList or the same request call. The
 * success and error listeners set isFinishedRequest, which gates both swipe refreshing and repeat
 * reloads. isMaintenance, taken from shared preferences or from events, blocks loading and keeps
 * the maintenance panel in front.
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.Service;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * isFinishedRequest starts false, so swipe-to-refresh stays disabled until the first response or
 * error arrives.
 */
public class MyServiceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same tag is used to issue the request and to cancel it in onDestroyView.
     */
    private final String REQUEST_TAG_MYSERVICE_USERSSERVICE = "request.MyServiceFragment.topup.users.service";
    private ListView listMyService;
    private SwipeRefreshLayout myServiceSwipeRefresh;
    private LinearLayout linKontak;
    private ImageView imgNoInternet;
    private TextView txtNoInternet;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private LinearLayout linierNoInternet;

    private MyServiceAdapter adapter;
    private InternetChecking internetChecking;
    /**
     * The adapter receives this same list object, so clearing it here also empties the adapter's
     * data; that is why each reset path also sets adapter to null.
     */
    private ArrayList<DataList> products = new ArrayList<DataList>();
    /**
     * Set true only by the two listeners and false only in onRefresh, so a second swipe during an
     * open request is ignored.
     */
    private boolean isFinishedRequest;
    private boolean isMaintenance = false;
    /**
     * Key of the boolean extra read from the refresh-connection broadcast.
     */
    private String PARAM_RESULT = "RESULT";

    private com.torrira.melon.util.AccountManagerHelper mAccountManagerHelper;
    /**
     * Held as text and parsed with Integer.parseInt for each request.
     */
    private String userId;


    public MyServiceFragment() {
    }

    /**
     * Sets an empty argument bundle; the fragment reads no arguments.
     */
    public static MyServiceFragment newInstance() {
        Bundle args = new Bundle();
        MyServiceFragment fragment = new MyServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManagerHelper = com.torrira.melon.util.AccountManagerHelper.getInstance();

        // Registration here pairs with unregister in onDestroy, so onEvent can arrive while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_service, container, false);

        listMyService = (ListView) rootView.findViewById(R.id.list_my_service);

        // The list stays hidden until a non-empty response fills it.
        listMyService.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_myservice);
        // Setting a ViewStub to VISIBLE inflates it; later visibility calls on the stub are passed
        // to the inflated layout.
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_myservice);
        // Inflated at once so the contact row can be found now; later calls on stubEmpty toggle
        // the inflated layout.
        linKontak = (LinearLayout) stubEmpty.inflate().findViewById(R.id.lin_kontak);
        // The contact row appears only when a response comes back empty.
        linKontak.setVisibility(View.GONE);
        linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
        linierNoInternet.setVisibility(View.INVISIBLE);

        myServiceSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.myServiceSwipeRefresh);

        txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);
        imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser != null) {
            String accountUserId = mAccountManagerHelper.getUserData("user_data.user_id");

            // A missing value or the literal text "null" becomes "0", so the request is then sent
            // for user 0.
            if (null == accountUserId || accountUserId.equalsIgnoreCase("null")) {
                accountUserId = "0";
            }

            userId = accountUserId;
        }

        // Used only in onRefresh to check for a connection before reloading.
        internetChecking = new InternetChecking(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before checkSwipeRefreshStatus, so the isMaintenance value read there is already
        // current.
        checkMaintenaceStatus();

        myServiceSwipeRefresh.setOnRefreshListener(this);
        myServiceSwipeRefresh.setColorSchemeResources(R.color.green);

        checkSwipeRefreshStatus();
    }

    /**
     * Swipe is enabled only when the last request has finished and maintenance is off. On a first
     * view both flags start false, so swipe is disabled; on a recreated view after a response it
     * is enabled again.
     */
    private void checkSwipeRefreshStatus() {
        if (isFinishedRequest && !isMaintenance) {
            myServiceSwipeRefresh.setRefreshing(false);
            myServiceSwipeRefresh.setEnabled(true);
        } else {
            myServiceSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * With the flag on, the panel shows the stored HTML notice and everything else is hidden. With
     * it off, the panel is reset to the failure image and text but kept hidden, and progress is
     * shown while loading.
     */
    private void checkMaintenaceStatus() {
        SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

        if (mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false)) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
            // Makes links in the HTML notice respond to taps.
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listMyService.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            listMyService.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts are handled only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myServiceReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myServiceReceiver);
        super.onStop();
    }

    /**
     * Outside maintenance, a true RESULT extra resets the list and reloads, while a false or
     * missing one is ignored. During maintenance every broadcast redraws the maintenance panel
     * from preferences, whatever its extra.
     */
    private BroadcastReceiver myServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMaintenance) {
                boolean result = intent.getBooleanExtra(PARAM_RESULT, false);
                if (result) {
                    products.clear();
                    // Dropping the adapter makes refreshList send a new request rather than reuse
                    // the old rows.
                    adapter = null;
                    listMyService.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);

                    refreshList();
                }
            } else {
                SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);

                imgNoInternet.setImageResource(R.drawable.maintenance_icon);
                txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
                txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
                listMyService.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.VISIBLE);
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty adapter is shown again without a network call; otherwise the request is
        // sent. An empty result leaves the adapter as it was, so every resume after it sends the
        // request again.
        if (!isMaintenance) {
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listMyService.setVisibility(View.VISIBLE);
                // Attaches the kept adapter to the ListView, which is new if the view was
                // recreated.
                listMyService.setAdapter(adapter);

            } else {
                MelonRequestManager.getInstance(getActivity())
                        .getUserService(successUserServiceListener(), errorUserServiceListener(), Integer.parseInt(userId), REQUEST_TAG_MYSERVICE_USERSSERVICE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates; nothing is saved, so list state lives only in instance fields.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Volley does not deliver responses for cancelled requests, so listeners for this tag do
        // not touch views after they are destroyed.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MYSERVICE_USERSSERVICE);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Same choice as onResume, used by the receiver, swipe refresh and the end of maintenance
     * after they have reset the views.
     */
    private void refreshList() {
        if (!isMaintenance) {
            if (adapter != null && !adapter.isEmpty()) {
                stubProgress.setVisibility(View.INVISIBLE);
                linierNoInternet.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listMyService.setVisibility(View.VISIBLE);
                listMyService.setAdapter(adapter);

            } else {
                MelonRequestManager.getInstance(getActivity())
                        .getUserService(successUserServiceListener(), errorUserServiceListener(), Integer.parseInt(userId), REQUEST_TAG_MYSERVICE_USERSSERVICE);
            }
        }
    }

    /**
     * Reads the list it was given directly, so changes to the fragment's products show up here.
     */
    public static class MyServiceAdapter extends BaseAdapter {
        private List<DataList> items = new ArrayList<DataList>();
        private Context context;

        public MyServiceAdapter(Context context, List<DataList> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DataList getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A new row is inflated only when none is given for reuse; the holder in its tag saves
            // repeated findViewById calls.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_service, parent, false);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DataList item = getItem(position);
            viewHolder.textProductName.setText(item.paymentProdName);

            String startDateFormat = item.useStartDate;
            String endDateFormat = item.useEndDate;

            // Fills the period format with six values, day, month and year of the start date and
            // then of the end date, each taken from the raw date strings by Utils.
            String stringStartPeriod = String.format(context.getString(R.string.service_product_period),
                    Utils.getDayFromDateString(startDateFormat), Utils.getMonthFromDateString(startDateFormat),
                    Utils.getYearFromDateString(startDateFormat), Utils.getDayFromDateString(endDateFormat),
                    Utils.getMonthFromDateString(endDateFormat), Utils.getYearFromDateString(endDateFormat));

            // Uses only the end date's day, month and year; the format comes from the application
            // instance rather than the adapter's context.
            String stringEndPeriod = String.format(TorriRaApp.getInstance().getString(R.string.service_end_period),
                    Utils.getDayFromDateString(endDateFormat), Utils.getMonthFromDateString(endDateFormat),
                    Utils.getYearFromDateString(endDateFormat));


            viewHolder.textStartPeriod.setText(stringStartPeriod);
            viewHolder.textEndPeriod.setText(stringEndPeriod);

            return convertView;
        }

        public static class ViewHolder {
            public TextView textProductName;
            public TextView textStartPeriod;
            public TextView textEndPeriod;

            public ViewHolder(View view) {
                textProductName = (TextView) view.findViewById(R.id.text_product_name);
                textStartPeriod = (TextView) view.findViewById(R.id.text_product_period);
                textEndPeriod = (TextView) view.findViewById(R.id.text_product_end_period);
            }
        }
    }

    @Override
    public void onRefresh() {
        // With no connection the failure panel is shown and the spinner stops. In maintenance, or
        // while a request is still open, the spinner just stops.
        if (internetChecking.isInternetOn()) {
            if (!isMaintenance) {
                if (isFinishedRequest) {
                    // Cleared before the reload, so swipes made before the reply arrives fall to
                    // the branch that only stops the spinner.
                    isFinishedRequest = false;
                    products.clear();
                    adapter = null;
                    listMyService.setVisibility(View.INVISIBLE);
                    stubProgress.setVisibility(View.VISIBLE);
                    stubEmpty.setVisibility(View.GONE);
                    linierNoInternet.setVisibility(View.INVISIBLE);

                    // The spinner keeps running until a listener calls checkSwipeRefreshStatus.
                    refreshList();
                } else {
                    myServiceSwipeRefresh.setRefreshing(false);
                }
            } else {
                myServiceSwipeRefresh.setRefreshing(false);
            }
        } else {
            listMyService.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            linierNoInternet.setVisibility(View.VISIBLE);
            myServiceSwipeRefresh.setRefreshing(false);
        }
    }

    /*========================= MY SERVICE ======================================*/
    private Response.Listener<Service[]> successUserServiceListener() {
        // A new listener is created for each request.
        return new Response.Listener<Service[]>() {
            @Override
            public void onResponse(Service[] response) {

                // A reply that arrives during maintenance is dropped entirely, and
                // isFinishedRequest stays false, so swipe stays disabled.
                if (!isMaintenance) {
                    isFinishedRequest = true;

                    stubProgress.setVisibility(View.INVISIBLE);

                    // Each Service becomes one DataList with the same four values; for example
                    // three services give three rows.
                    List<Service> listService = Arrays.asList(response);

                    if (!listService.isEmpty()) {
                        // Clearing first means a repeated load replaces rows instead of adding
                        // duplicates.
                        products.clear();

                        for (int i = 0; i < listService.size(); i++) {
                            Service service = listService.get(i);
                            DataList data = new DataList();

                            data.setPayUserId(service.payUserId);
                            data.setPaymentProdName(service.paymentProdName);
                            data.setUseStartDate(service.useStartDate);
                            data.setUseEndDate(service.useEndDate);

                            products.add(data);
                        }

                        // A new adapter over the shared list makes the next onResume reuse these
                        // rows without a request.
                        adapter = new MyServiceAdapter(getActivity(), products);
                        listMyService.setAdapter(adapter);
                        listMyService.setVisibility(View.VISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.GONE);
                    } else {
                        listMyService.setVisibility(View.INVISIBLE);
                        linierNoInternet.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                        linKontak.setVisibility(View.VISIBLE);
                    }

                    // Stops the spinner and enables swipe unless maintenance is on.
                    checkSwipeRefreshStatus();
                }

            }


        };
    }

    private Response.ErrorListener errorUserServiceListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path there is no maintenance check; the panel appears with
                // whichever image and text it last had.
                isFinishedRequest = true;

                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.GONE);
                listMyService.setVisibility(View.INVISIBLE);

                linierNoInternet.setVisibility(View.VISIBLE);

                checkSwipeRefreshStatus();
            }


        };
    }

    /**
     * Turning maintenance on shows the event's HTML notice in the panel. Turning it off restores
     * the failure image and text, shows the list and reloads through refreshList, which reuses a
     * non-empty adapter or sends a new request.
     */
    public void onEvent(MaintenanceEvent event) {
        if (event.isMaintenance()) {
            imgNoInternet.setImageResource(R.drawable.maintenance_icon);
            txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
            txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
            listMyService.setVisibility(View.INVISIBLE);
            linierNoInternet.setVisibility(View.VISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = true;
        } else {
            imgNoInternet.setImageResource(R.drawable.no_internet_access);
            txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
            // The list is shown before refreshList runs, so it stays blank until a reply arrives
            // if there was no adapter.
            listMyService.setVisibility(View.VISIBLE);
            linierNoInternet.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            isMaintenance = false;

            refreshList();
        }
    }
}
