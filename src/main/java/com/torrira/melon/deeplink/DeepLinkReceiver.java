/*
 * Logs the outcome of each deep-link dispatch broadcast. It reads the link URI and a success flag
 * from the intent extras, and on failure it also reads and logs the error message.
 */
package com.torrira.melon.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class DeepLinkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String deepLinkUrl = intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI");
        // A missing success extra defaults to false, so the broadcast is then logged as an error.
        boolean successful = intent.getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL",
                false);
        if (successful) {
            Timber.i("Success deep linking: %s", deepLinkUrl);
        } else {
            String error = intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE");
            Timber.e("Error deep linking: %s with error message %s",
                    deepLinkUrl,
                    error
            );
        }
    }
}
