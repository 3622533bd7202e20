/*
 * Scheduled GCM network task whose only work is to broadcast a maintenance intent inside the app
 * and report success. The PREF_ constants name preference keys for a current maintenance notice
 * and for a scheduled maintenance window; this class neither reads nor writes them.
 */
package com.torrira.melon.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import timber.log.Timber;

public class MaintenanceService extends GcmTaskService {
    public static final String PREF_MAINTENANCE = "pref.MaintenanceService.maintenance";
    /**
     * These keys are built from the prefix, so PREF_MAINTENANCE_IS_SHOW is
     * "pref.MaintenanceService.maintenance.is_show".
     */
    public static final String PREF_MAINTENANCE_IS_SHOW = PREF_MAINTENANCE + ".is_show";
    public static final String PREF_MAINTENANCE_MAINTENANCE = PREF_MAINTENANCE + ".maintenance";
    public static final String PREF_MAINTENANCE_MAINTENANCE_TITLE = PREF_MAINTENANCE + ".maintenance_title";
    public static final String PREF_MAINTENANCE_MAINTENANCE_TEXT = PREF_MAINTENANCE + ".maintenance_text";
    public static final String PREF_MAINTENANCE_MAINTENANCE_NEXT_CHECK = PREF_MAINTENANCE + ".maintenance_next_check";
    /**
     * The scheduled-window keys are written out in full and share the prefix
     * "pref.MaintenanceService.maintenance_sch.".
     */
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE = "pref.MaintenanceService.maintenance_sch.maintenance";
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE_TITLE = "pref.MaintenanceService.maintenance_sch.maintenance_title";
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE_TEXT = "pref.MaintenanceService.maintenance_sch.maintenance_text";
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE_NEXT_CHECK = "pref.MaintenanceService.maintenance_sch.maintenance_next_check";
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE_START_DATE = "pref.MaintenanceService.maintenance_sch.maintenance_start_date";
    public static final String PREF_MAINTENANCE_SCH_MAINTENANCE_END_DATE = "pref.MaintenanceService.maintenance_sch.maintenance_end_date";

    private MaintenanceService mInstance = null;

    public MaintenanceService() {
        super();

    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        Timber.d( "onRunTask");

        // The service itself serves as the Context that LocalBroadcastManager needs.
        mInstance = this;
        int result = GcmNetworkManager.RESULT_SUCCESS;

        Intent intent = new Intent();
        // Receivers must register for this exact action with LocalBroadcastManager, and the
        // broadcast stays inside the app's process.
        intent.setAction("com.torrira.melon.v2.MAINTENANCE_ACTION");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mInstance);
        lbm.sendBroadcast(intent);

        // RESULT_SUCCESS tells GcmNetworkManager that the run finished, so it is not retried.
        return result;
    }
}
