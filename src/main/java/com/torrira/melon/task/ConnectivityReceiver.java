/*
 * On each connectivity broadcast, the receiver checks whether an active network exists and is
 * connected or connecting. It re-broadcasts that boolean inside the app under the action
 * REFRESH_CONNECTION, with the extra "RESULT". isConnected() gives the same check on demand
 * through the application instance.
 */
package com.torrira.melon.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.torrira.melon.TorriRaApp;

/*
* Description : this class is used to check network connectivity change state
* 1. broadcasts the network state locally when connectivity changes
* 2. broadcast receiver listener interface
*/
public class ConnectivityReceiver extends BroadcastReceiver {
	private String PARAM_RESULT = "RESULT";

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network counts as disconnected, and a network that is still connecting counts
		// as connected.
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		Intent localIntent = new Intent();
		localIntent.setAction("com.torrira.melon.v2.gcm.REFRESH_CONNECTION");
		localIntent.putExtra(PARAM_RESULT, isConnected);
		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}

	/**
	 * This is static and needs no Context argument, because it reads the application instance from
	 * TorriRaApp.
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) TorriRaApp
				.getInstance().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		return isConnected;

	}

	/**
	 * This class declares the callback but never calls it.
	 */
	public interface ConnectivityReceiverListener {
		void onNetworkConnectionChanged(boolean isConnected);
	}

}
