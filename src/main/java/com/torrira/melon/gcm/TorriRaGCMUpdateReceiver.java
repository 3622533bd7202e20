/*
 * On each received broadcast, checks the version and Play Services availability, then sends the
 * stored GCM registration ID to the backend again, or requests a new one from GCM when none is
 * stored.
 */
package com.torrira.melon.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.torrira.melon.util.VersionUtil;

import timber.log.Timber;

/**
 * This class is executed each time the TorriRaApp is updated
 * Will re-send the device registration to server
 */
public class TorriRaGCMUpdateReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive");

        if (VersionUtil.isFroyo()) {

            if (PlayServiceUtils.checkPlayServices()) {
                String regId = PlayServiceUtils.getRegistrationId();
                // After an app update the stored version code differs, so getRegistrationId has
                // cleared the ID and this branch re-registers with GCM before contacting the
                // backend.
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
    }

}
