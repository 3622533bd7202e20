package com.torrira.melon.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

import timber.log.Timber;

/**
 * Gets a request token and opens Twitter's authorize page in the browser. Twitter then calls back
 * musikasiktwit://callback, which PrepareRequestTokenActivity receives in onNewIntent.
 */
public class OAuthRequestTokenTask extends AsyncTask<Void, Void, String> {
	private static final String CALLBACK_URL = "musikasiktwit://callback";

	private final Context context;
	private final OAuthConsumer consumer;
	private final OAuthProvider provider;

	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Timber.i("Retrieving request token");
			return provider.retrieveRequestToken(consumer, CALLBACK_URL);
		} catch (Exception e) {
			Timber.e(e, "Error during OAuth retrieve request token: %s", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String authorizeUrl) {
		if (authorizeUrl == null) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl))
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_FROM_BACKGROUND);
		context.startActivity(intent);
	}
}
