/*
 * Runs once per received broadcast: if the version check and the Play Services check both pass,
 * the stored GCM registration ID is read and either sent again to the backend or, when none is
 * stored, a new one is requested. The tracking event at the end is sent whatever branch was taken.
 */
package com.torrira.melon.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.torrira.melon.util.Utils;
import com.torrira.melon.util.VersionUtil;

import timber.log.Timber;

/**
 * Class that will run whenever device boot to check for push update.
 * Send whether the device is registered to the server or not
 *
 */
public class TorriRaGCMBootReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive");
        if (VersionUtil.isFroyo()) {
            if (PlayServiceUtils.checkPlayServices()) {
                String regId = PlayServiceUtils.getRegistrationId();
                // Empty when nothing is stored or when getRegistrationId cleared the stored ID
                // because the app version code changed; registerInBackground posts the new ID to
                // the backend itself once GCM succeeds.
                if (TextUtils.isEmpty(regId)) {
                    Timber.i("GCM RegistrationId not Found");
                    PlayServiceUtils.registerInBackground();
                } else {
                    PlayServiceUtils.registerToBackend(regId);
                }
            } else {
                Timber.i("This device is not supported.");
            }
        } else {
            Timber.i("Device Running API Level Below 8, can't use GCM");
        }
        // Reached on every path, including unsupported devices.
        Utils.trackEvent("General", "Device Boot", "Tracking Device Boot", 0L);
    }
}
