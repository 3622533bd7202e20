/*
 * Does background GCM setup. It stops early on devices below API 8 or without Play Services.
 * Otherwise it registers for a new id when none is stored, or sends the stored id to the backend.
 */
package com.torrira.melon.task;

import android.content.Intent;
import android.text.TextUtils;

import com.torrira.melon.gcm.PlayServiceUtils;
import com.torrira.melon.util.VersionUtil;

import timber.log.Timber;

public class PostGcmService extends WakefulIntentService {

	public PostGcmService() {
		super("PostGcmService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		Timber.i("doWakefulWork");

		if (!VersionUtil.isFroyo()) {
			Timber.i("Device Running API Level Below 8, can't use GCM");
			return;
		}

		if (PlayServiceUtils.checkPlayServices()) {
			String registrationId = PlayServiceUtils.getRegistrationId();
			// An empty stored id triggers a new registration instead of a backend update.
			if (TextUtils.isEmpty(registrationId)) {
				Timber.i("GCM RegistrationId not Found");
				// If no regId, then register
				PlayServiceUtils.registerInBackground();
			}else{
				PlayServiceUtils.registerToBackend(registrationId);
			}
		} else {
			Timber.i("This device is not supported.");
		}
	}

}
