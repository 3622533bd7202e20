/*
 * Serves as the shared parent for the app's screens. While started, it connects a Google Plus API
 * client and listens on the local broadcast bus for two actions. An update-check result shows an
 * update dialog, but only while the activity is resumed. A maintenance trigger fetches maintenance
 * status from the server. The success handler mirrors that status into a private preferences file,
 * posts a MaintenanceEvent on the default EventBus, may show a non-cancelable
 * scheduled-maintenance alert, and then reschedules a GcmNetworkManager periodic task run by
 * MaintenanceService. An is_show flag in the same preferences file is shared by every subclass and
 * stops the scheduled alert from being shown again while it is set.
 */
package com.torrira.melon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.plus.Plus;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.fragment.UpdateCheckerDialogFragment;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.result.CheckUpdateModel;
import com.torrira.melon.network.result.Maintenance;
import com.torrira.melon.network.result.MaintenanceList;
import com.torrira.melon.network.result.MaintenanceScheduleList;
import com.torrira.melon.service.MaintenanceService;
import com.torrira.melon.util.Defines;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * Subclasses get the lifecycle wiring below only if each overridden lifecycle method calls through
 * to super. Skipping super.onStop, for example, would leave both receivers registered.
 */
public class BaseActivity extends ActionBarActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Tag attached to the maintenance request made in getMaintenanceResponse.
     */
    public static final String REQUEST_TAG_MAINTENANCE = "request.BaseActivity.maintenance";

    /**
     * Fixed tag for the maintenance periodic task. The success handler cancels the task under this
     * tag before scheduling a new one with it.
     */
    public static final String TASK_TAG_MAINTENANCE_PERIODIC = "task.BaseActivity.maintenance_periodic";

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. googlePlusLogout does
     * nothing unless it is connected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set in onCreate. The periodic-task methods use it, so they must not run before onCreate.
     */
    private GcmNetworkManager mGcmNetworkManager;
    /**
     * The scheduled-maintenance dialog last created by the success handler, or null.
     */
    private AlertDialog alert = null;

    /**
     * True only between onResume and onPause. The update receiver reads it so the dialog fragment
     * is shown only on a resumed screen, and subclasses may read it too.
     */
    protected boolean isActivityActive;

    /**
     * Broadcast action for an update-check result, carried in the RESULT extra. The receiver for
     * it is registered from onStart to onStop.
     */
    public static final String ACTION_RESP =
            "com.melon.task.action.MESSAGE_PROCESSED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests the Plus API with the login scope. The client is only built here; connecting
        // happens in onStart.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        mGcmNetworkManager = GcmNetworkManager.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both receivers go through LocalBroadcastManager, so only broadcasts sent through it
        // inside this app reach them, and only while the activity is started.
        IntentFilter updIntentFilter = new IntentFilter(ACTION_RESP);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(checkUpdateResponseReceiver, updIntentFilter);

        // This action string must match the one maintenanceReceiver compares against.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(maintenanceReceiver, new IntentFilter("com.torrira.melon.v2.MAINTENANCE_ACTION"));
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActivityActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActivityActive = false;
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the registration in onStart, so a stopped
        // activity no longer reacts to update results or maintenance triggers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkUpdateResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceReceiver);

        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Clears the client's default account, then disconnects and immediately reconnects so the
     * client is usable again. Nothing happens unless the client is connected, which means between
     * a completed connect from onStart and onStop.
     */
    protected void googlePlusLogout() {
        if (googleApiClient.isConnected()) {
            Timber.i("Begin to clear account Google Plus");
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();

            // Reconnect
            googleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared is_show flag so another screen can show the scheduled-maintenance
        // alert once this one is gone.
        setIsShowing(false);
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        // Nulled after dismissing so the destroyed activity no longer holds its dialog.
        alert = null;
        super.onDestroy();
    }

    /**
     * Shows the update dialog for a CheckUpdateModel parcel found in the RESULT extra. An intent
     * without that extra, a null parcel, or a broadcast that arrives while paused is ignored, so a
     * result delivered between onPause and onStop is dropped, not queued.
     */
    private BroadcastReceiver checkUpdateResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("Update Broadcast Received");
            if (intent.hasExtra("RESULT")) {
                CheckUpdateModel mSetting = intent.getParcelableExtra("RESULT");
                if (mSetting != null && isActivityActive) {
                    Timber.i("Show Update Popup");
                    UpdateCheckerDialogFragment updateCheckerDialog = UpdateCheckerDialogFragment
                            .newInstance(mSetting);
                    updateCheckerDialog.show(getSupportFragmentManager(), "updateCheckerDialog");
                    // Records on the application class that the update prompt has been shown.
                    TorriRaApp.hasPromptedUpdate = true;
                }
            }
        }
    };

    /**
     * Checks the action again even though the filter already limits it, then starts a fresh
     * maintenance fetch.
     */
    private BroadcastReceiver maintenanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("maintenanceReceiver");
            if (intent.getAction().equals("com.torrira.melon.v2.MAINTENANCE_ACTION")) {
                getMaintenanceResponse();
            }
        }
    };


    /**
     * Starts an asynchronous request. The result arrives on the listeners built below rather than
     * being returned, and errors are only logged.
     */
    protected void getMaintenanceResponse() {
        Timber.d("getMaintenanceResponse");
        MelonRequestManager.getInstance(this).getMaintenance(
                successMaintenanceListener(),
                errorMaintenanceListener(),
                Defines.MAINTENANCE_LANGUAGE,
                REQUEST_TAG_MAINTENANCE);
    }

    /**
     * Builds the callback that reconciles server maintenance state with the preferences file. When
     * maintenance is active, it overwrites the maintenance keys with server values, blanks the
     * schedule keys and posts MaintenanceEvent(true, text). Otherwise, only when the stored
     * maintenance flag is true, it clears the maintenance keys, copies the schedule fields, posts
     * MaintenanceEvent(false, "") and resets is_show; it may then show the schedule alert. In both
     * cases the periodic check is rescheduled afterwards.
     */
    private Response.Listener<Maintenance> successMaintenanceListener() {
        return new Response.Listener<Maintenance>() {
            @Override
            public void onResponse(Maintenance response) {

                // A null body leaves the preferences and the periodic task untouched.
                if (response == null) {
                    return;
                }

                final MaintenanceList maintenanceList = response.maintenanceList;
                final MaintenanceScheduleList maintenanceScheduleList = response.maintenanceScheduleList;

                // Same file that setIsShowing and getIsShowing use, so the is_show flag sits next
                // to these keys.
                SharedPreferences mPreferences = getSharedPreferences(
                        "pref.MaintenanceService.maintenance",
                        MODE_PRIVATE);
                SharedPreferences.Editor edit = mPreferences.edit();

                if (maintenanceList.getMaintenance()) {
                    edit.putBoolean("pref.MaintenanceService.maintenance.maintenance",
                            maintenanceList.getMaintenance());

                    edit.putInt("pref.MaintenanceService.maintenance.maintenance_next_check",
                            maintenanceList.getMaintenanceNextCheck());

                    edit.putString("pref.MaintenanceService.maintenance.maintenance_title",
                            maintenanceList.getMaintenanceTitle());

                    edit.putString("pref.MaintenanceService.maintenance.maintenance_text",
                            maintenanceList.getMaintenanceText());


                    //MaintenanceSchedule
                    edit.putBoolean("pref.MaintenanceService.maintenance_sch.maintenance",
                            false);

                    edit.putInt("pref.MaintenanceService.maintenance_sch.maintenance_next_check",
                            0);

                    edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_title",
                            "");

                    edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_text",
                            "");

                    edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_start_date",
                            "");

                    edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_end_date",
                            "");

                    // commit writes synchronously before the event is posted, so a subscriber that
                    // reads the preferences on receipt sees the new values.
                    edit.commit();
                    EventBus.getDefault().post(new MaintenanceEvent(true, maintenanceList.getMaintenanceText()));

                } else {
                    // Example: stored true and server false gives true != false, so the keys are
                    // reset and the event is posted. The next response finds stored false and
                    // skips this block, so the event is not posted again.
                    if (mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false) != (maintenanceList.getMaintenance())) {
                        edit.putBoolean("pref.MaintenanceService.maintenance.maintenance",
                                false);

                        edit.putInt("pref.MaintenanceService.maintenance.maintenance_next_check",
                                0);

                        edit.putString("pref.MaintenanceService.maintenance.maintenance_title",
                                "");

                        edit.putString("pref.MaintenanceService.maintenance.maintenance_text",
                                "");

                        // MaintenanceSchedule
                        edit.putBoolean("pref.MaintenanceService.maintenance_sch.maintenance",
                                maintenanceScheduleList.getMaintenance());

                        edit.putInt("pref.MaintenanceService.maintenance_sch.maintenance_next_check",
                                maintenanceScheduleList.getMaintenanceNextCheck());

                        edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_title",
                                maintenanceScheduleList.getMaintenanceTitle());

                        edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_text",
                                maintenanceScheduleList.getMaintenanceText());

                        edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_start_date",
                                maintenanceScheduleList.getMaintenanceStartDate());

                        edit.putString("pref.MaintenanceService.maintenance_sch.maintenance_end_date",
                                maintenanceScheduleList.getMaintenanceEndDate());

                        edit.commit();
                        EventBus.getDefault().post(new MaintenanceEvent(false, ""));
                        // Clears any earlier is_show value so the schedule alert below can appear.
                        setIsShowing(false);
                    }

                    // The schedule alert is shown only while the current time is at or before the
                    // end date and no alert is flagged as showing.
                    if (maintenanceScheduleList.getMaintenance()) {

                        try {
                            String endDate = maintenanceScheduleList.getMaintenanceEndDate();
                            // The end date must match this pattern and is parsed in the device's
                            // default time zone. A mismatch throws ParseException, which is only
                            // printed, so no alert is shown.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            Date date = dateFormat.parse(endDate);

                            // Example: with an end time one hour ahead and is_show false, the
                            // alert is shown. Once the end time has passed, nothing is shown and
                            // is_show keeps its value.
                            if (System.currentTimeMillis() <= date.getTime()
                                    && !getIsShowing()) {
                                AlertDialog.Builder pesan = new AlertDialog.Builder(
                                        BaseActivity.this);
                                // Html.fromHtml renders the schedule text as styled text.
                                // setCancelable(false) leaves the OK button as the only way to
                                // close the dialog.
                                pesan.setMessage(
                                        Html.fromHtml(maintenanceScheduleList.getMaintenanceText()))
                                        .setTitle(maintenanceScheduleList.getMaintenanceTitle())
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // OK leaves is_show true, so the alert will not show
                                                        // again until onDestroy clears the flag, maintenance
                                                        // ends, or a response arrives with no scheduled
                                                        // maintenance.
                                                        setIsShowing(true);
                                                    }
                                                });

                                alert = pesan.create();

                                if (alert != null && !alert.isShowing()) {
                                    // The flag is set before show, so a second response handled
                                    // meanwhile, here or on another screen, already sees is_show
                                    // as true.
                                    setIsShowing(true);
                                    // The message TextView exists only after show, which is why
                                    // LinkMovementMethod is attached afterwards to make links in
                                    // the HTML tappable.
                                    alert.show();
                                    ((TextView) alert
                                            .findViewById(android.R.id.message))
                                            .setMovementMethod(LinkMovementMethod
                                                    .getInstance());
                                }
                                // The field keeps the dialog so onDestroy can dismiss it; otherwise
                                // it closes through its OK button.
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no scheduled maintenance, is_show is cleared so a later schedule
                        // can be shown.
                        setIsShowing(false);
                    }
                }

                // Runs after both branches: the old task is cancelled, then a new one is scheduled
                // from maintenanceList's next-check value, widened from int to long. A value of 0
                // or less leaves no periodic task.
                stopMaintenancePeriodicTask();
                startMaintenancePeriodicTask(
                        maintenanceList.getMaintenanceNextCheck());

            }
        };
    }

    /**
     * Failures are only logged, using RequestErrorHelper's readable message. The preferences and
     * the existing periodic task stay as they were.
     */
    private Response.ErrorListener errorMaintenanceListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = RequestErrorHelper.getMessage(error, BaseActivity.this);
                Timber.d("onErrorResponse : %s", errorMsg);

            }
        };
    }


    /**
     * Menjadwalkan tugas {@code periodic}
     * untuk mengecek status maintenance secara berkala<br>
     * <p/>
     * Note: fungsi ini dipanggil
     * ketika menerima respons sukses dari getMaintenance
     *
     * @param period periode atau waktu interval dari pengecekan berikutnya
     */
    public void startMaintenancePeriodicTask(long period) {
        // Non-positive periods schedule nothing. Because the success handler cancels first, a
        // next-check value of 0 from the server stops the periodic checks.
        if (period > 0) {
            Timber.d("startMaintenancePeriodicTask");
            PeriodicTask periodic = new PeriodicTask.Builder()
                    .setService(MaintenanceService.class)
                    .setTag(TASK_TAG_MAINTENANCE_PERIODIC)
                    .setPeriod(period)
                    .build();

            mGcmNetworkManager.schedule(periodic);
        }
    }

    /**
     * Cancels by the same tag and service class that startMaintenancePeriodicTask schedules with.
     */
    public void stopMaintenancePeriodicTask() {
        Timber.d("stopMaintenancePeriodicTask");
        mGcmNetworkManager.cancelTask(TASK_TAG_MAINTENANCE_PERIODIC, MaintenanceService.class);
    }

    /**
     * Written with commit, a synchronous write, so getIsShowing on any screen sees the new value
     * right away.
     */
    private void setIsShowing(boolean isShow) {
        SharedPreferences mPreferences = getSharedPreferences(
                "pref.MaintenanceService.maintenance", MODE_PRIVATE);

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean("pref.MaintenanceService.maintenance.is_show",
                isShow);
        edit.commit();
    }

    /**
     * Returns false when the flag has never been written.
     */
    private boolean getIsShowing() {
        SharedPreferences mPreferences = getSharedPreferences(
                "pref.MaintenanceService.maintenance", MODE_PRIVATE);

        return mPreferences.getBoolean(
                "pref.MaintenanceService.maintenance.is_show", false);
    }

}
