package com.torrira.melon.social.twitter;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Posts tweets with the access token that PrepareRequestTokenActivity stored.
 */
public class TwitterUtils {
	private static final String STATUS_UPDATE_URL = "https://api.twitter.com/1.1/statuses/update.json";
	// the consumer PrepareRequestTokenActivity gets the token for
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	public static boolean isAuthenticated(SharedPreferences prefs) {
		return !TextUtils.isEmpty(prefs.getString("oauth_token", ""))
				&& !TextUtils.isEmpty(prefs.getString("oauth_token_secret", ""));
	}

	/**
	 * Throws an Exception whose message starts with the HTTP status (e.g. "401 ...") when Twitter
	 * refuses the tweet.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", ""));

		HttpPost post = new HttpPost(STATUS_UPDATE_URL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", msg));
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		consumer.sign(post);

		HttpResponse response = new DefaultHttpClient().execute(post);
		int status = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
		if (status != 200) {
			throw new Exception(status + " " + response.getStatusLine().getReasonPhrase() + " " + body);
		}
	}
}
