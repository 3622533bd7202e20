/*
 * Offers connectivity checks that read system services through a static Activity. The constructor
 * must run before checkConnectionType, checkNetConnectionType or isInternetOn, or activity is
 * still null. Each new instance replaces that shared field, so every call uses the Activity passed
 * most recently. isOnline uses the application instance and does not need the constructor.
 */
package com.torrira.melon.task;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torrira.melon.TorriRaApp;

import timber.log.Timber;

/*
* Description : this class is used to check network availability and connection type
*/
public class InternetChecking {

	/**
	 * Shared by all instances and static methods, and the last constructor call wins.
	 */
	private static Activity activity;
	public InternetChecking(Activity activity) {
		InternetChecking.activity = activity;
	}

	/**
	 * Same connected-or-connecting rule as isOnline, but it goes through the stored Activity.
	 */
	public final boolean isInternetOn() {
		boolean isInternetOn = false;
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = connec.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			isInternetOn = true;
			Timber.d("Internet Available");
		}else {
			Timber.d("Internet not Available");
		}		

		return isInternetOn;
	}
	
	public static String checkConnectionType(){
		String conType = "";
		
		ConnectivityManager mConnectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		TelephonyManager mTelephony = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Returns "" when the background data setting is off, even if a network is active.
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            return ""; // internet is not available
        }

        int netType = info.getType();
        // Wi-Fi gives "Wi-Fi" and mobile gives "GPRS". Any other type, such as ethernet, gives ""
        // when the phone reports roaming and "GPRS" otherwise, so roaming is never checked for
        // mobile networks.
        if (netType == ConnectivityManager.TYPE_WIFI) {
        	conType = "Wi-Fi"; // connected to the internet via wi-fi
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
        	conType = "GPRS"; // connected to the internet via cell network
        } else if (mTelephony.isNetworkRoaming()) {
				conType = "";// connected via cell network in roaming mode
        } else {
			conType = "GPRS";
		}
        
		return conType;
	}
	
	/**
	 * Returns the platform type name for Wi-Fi, the subtype name (for example "LTE") for mobile,
	 * and "n/a" for other types. It returns "" when there is no network or background data is off.
	 */
	public static String checkNetConnectionType(){
		String conType = "";
		
		ConnectivityManager mConnectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            return ""; // internet is not available
        }

        int netType = info.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
        	conType = info.getTypeName();
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
        	conType = info.getSubtypeName();
        } else {
			conType = "n/a";
		}
        
		return conType;
	}
	
	/**
	 * Works without constructing InternetChecking.
	 */
	public static boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) TorriRaApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
}
