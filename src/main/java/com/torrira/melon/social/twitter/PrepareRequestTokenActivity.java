/*
 * Runs an OAuth sign-in with Twitter and then posts one tweet. onCreate builds the consumer and
 * provider and starts the request-token task. A new intent carrying the callback scheme starts
 * RetrieveAccessTokenTask, which exchanges the verifier, saves the token pair in default shared
 * preferences and sends the message from the launching intent. The activity finishes after that
 * task, on any resume after the first, or on a new intent without the callback.
 */
package com.torrira.melon.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.torrira.melon.fragment.MelonPostTwitterFragment;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import timber.log.Timber;

public class PrepareRequestTokenActivity extends Activity {
    private OAuthConsumer   consumer;
    private OAuthProvider   provider;
	private final Handler mTwitterHandler = new Handler();
	/**
	 * False until the first onResume, so the resume that follows creation is ignored and any later
	 * one closes the activity.
	 */
	boolean isLoad = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
			consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			provider = new CommonsHttpOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
        } catch (Exception e) {
        	Timber.e(e, "Error creating consumer / provider: %s", e.getMessage());
		}
        
        Timber.i("Starting task to retrieve request token.");
        // The same consumer and provider are passed to RetrieveAccessTokenTask when the callback
        // arrives, so both fields must survive until then.
        new OAuthRequestTokenTask(this,consumer,provider).execute();
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	if(isLoad)
    		finish();
    	else isLoad = true;

    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
 
          
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this );

        Uri uri = intent.getData();
        // Only an intent whose data uses the callback scheme continues; any other new intent
        // closes the activity.
        if (uri !=null && uri.getScheme().equals("musikasiktwit")) {
        	// The callback URI carries the verifier, so only its scheme is logged
        	Timber.i("Callback received : %s", uri.getScheme());
        	Timber.i("Retrieving Access Token");
            new RetrieveAccessTokenTask(this,consumer,provider,prefs).execute(uri);
        }else{
            finish();
        }
    }

    public class RetrieveAccessTokenTask extends AsyncTask<Uri,Void,Void> 
    {
        private OAuthProvider provider; 
    	private OAuthConsumer consumer;
        private SharedPreferences prefs;

        public RetrieveAccessTokenTask(Context context,OAuthConsumer consumer,OAuthProvider provider, SharedPreferences prefs) {
            this.consumer = consumer;
            this.provider = provider;
            this.prefs = prefs;
        }

        /**
         * Retrieve the oauth_verifier, and store the oauth and oauth_token_secret
         * for future API calls.
         */
        @Override
        protected Void doInBackground(Uri...params) 
        {
            final Uri uri = params[0];
            final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
            
       		try 
       		{
				// This is a blocking network exchange, which is why it runs in doInBackground. On
				// success the consumer holds the access token and secret.
				provider.retrieveAccessToken(consumer, oauth_verifier);
				
				final SharedPreferences.Editor edit = prefs.edit();
	            edit.putString("oauth_token", consumer.getToken());
	            edit.putString("oauth_token_secret", consumer.getTokenSecret());
	            // commit writes synchronously, so the values read back just below are the ones
	            // stored.
	            edit.commit();

	            String token = prefs.getString("oauth_token", "");
	            String secret = prefs.getString("oauth_token_secret", "");

	            consumer.setTokenWithSecret(token, secret);

	            // The tweet is sent only after the token is stored; an exception anywhere above
	            // skips it and is logged.
	            executeAfterAccessTokenRetrieval();

	            Timber.i("OAuth - Access Token Retrieved");
			} 
       		catch (Exception e) 
			{
				Timber.e(e, "OAuth - Access Token Retrieval Error: %s", e.getMessage());
			}
			return null;
		}
       	   
           @Override
           public void onPostExecute(Void result) 
           {
               // Runs whether or not the exchange succeeded, so the activity closes after one
               // attempt.
               finish();
           }

        private void executeAfterAccessTokenRetrieval() 
        {
            // getIntent returns the intent that started the activity, not the callback intent, so
            // the message must come with the original launch. A missing extras bundle throws into
            // the catch in doInBackground.
            String msg = getIntent().getExtras().getString("tweet_msg");
            try {
				TwitterUtils.sendTweet(prefs, msg);
				// The handler was created along with the activity, so the posted runnable runs on
				// the main thread rather than the background thread.
				mTwitterHandler.post(MelonPostTwitterFragment.mUpdateTwitterNotification);
            } catch (Exception e) {
            	Timber.e(e, "OAuth - Error sending to Twitter: %s", e.getMessage());
            }
        }
    }
}
