/*
 * Handles an install referrer broadcast. It reads the "referrer" extra and asks the MAPI endpoint
 * deeplinking/actURL/<referrer> for a link. When that reply is non-empty, it posts to
 * deeplinking/cnt/<referrer> and opens DeepLinkActivity with the reply as its data URI. Both
 * requests go through the shared RequestManager queue, and their failures are only logged. The
 * same intent is then handed to the Analytics CampaignTrackingReceiver.
 */
package com.torrira.melon.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.deeplinkdispatch.DeepLinkActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;

import timber.log.Timber;

public class CampaignBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Timber.d("Received install event");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			final String referrer = extras.getString("referrer");
			Timber.d("Referrer is: %s :: %s", intent, extras);
			Timber.i("Referrer : %s", referrer);

			// A missing or empty referrer skips both network calls, but the intent is still
			// forwarded to analytics below.
			if (!TextUtils.isEmpty(referrer)) {
				Uri.Builder buildUpon = Uri.parse(MelonRequestManager.ROOT_URL_MAPI).buildUpon();
				// appendPath encodes the referrer as one path segment, so characters such as '&'
				// or '=' in it are escaped instead of starting a query.
				buildUpon.appendPath("deeplinking").appendPath("actURL").appendPath(referrer);

				String url = MelonRequestManager.getInstance(context).getAuthMapi(buildUpon,
						TorriRaApp.ClientType.C).toString();

				StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Timber.i("Data referrer : %s", response);
						// An empty body means there is no link, so neither the count POST nor the
						// activity launch happens.
						if (!TextUtils.isEmpty(response)) {
							postDeeplinkRequest(context, referrer);

							Uri deeplinkUri = Uri.parse(response);
							Intent openAndroidIntent = new Intent(context,
									DeepLinkActivity.class);

							openAndroidIntent.setData(deeplinkUri);
							// The receiver's context is not an Activity, so starting an activity
							// from it needs a new task.
							openAndroidIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(openAndroidIntent);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = RequestErrorHelper.getMessage(error, context);
						Timber.e("Error Msg : %s", msg);
					}
				});
				RequestManager.getInstance().addToRequestQueue(sr);
			}
		}

		// This runs on every broadcast, including those with no extras. It runs at once, without
		// waiting for the GET above to answer.
		CampaignTrackingReceiver cmpl = new CampaignTrackingReceiver();
		cmpl.onReceive(context, intent);
	}

	/**
	 * Called only after actURL returned a non-empty link for this referrer. The reply is only
	 * logged, so a failure here does not stop the deep link from opening.
	 */
	private void postDeeplinkRequest(final Context context, final String referrer) {
		Timber.d("postDeeplinkRequest");
		Uri.Builder buildUpon = Uri.parse(MelonRequestManager.ROOT_URL_MAPI).buildUpon();
		buildUpon.appendPath("deeplinking").appendPath("cnt").appendPath(referrer);

		String url = MelonRequestManager.getInstance(context).getAuthMapi(buildUpon,
				TorriRaApp.ClientType.C).toString();

		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Timber.i("Response post deeplink : %s", response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String msg = RequestErrorHelper.getMessage(error, context);
				Timber.e("Error Msg : %s", msg);
			}
		});
		RequestManager.getInstance().addToRequestQueue(sr);
	}
}
