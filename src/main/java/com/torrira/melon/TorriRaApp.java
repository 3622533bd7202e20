/*
 * Sets up process-wide services when the app starts: crash reporting, the request manager, the
 * database, preferences, an analytics tracker, a deep-link receiver and the image loader. It also
 * starts a background thread that re-sends vouchers stored in preferences and deletes each entry
 * once the server answers it. Shared state is held in static fields reached through static
 * getters. The instance and the preferences controller stay null until onCreate has run, while the
 * streaming notifier, tracker and user bean are created lazily on first access. A single stopwatch
 * measures the time between startStopwatch and stopStopwatch.
 */
package com.torrira.melon;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.torrira.melon.bean.ClientBean;
import com.torrira.melon.bean.UserBean;
import com.torrira.melon.deeplink.DeepLinkReceiver;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.settings.PreferencesController;
import com.torrira.melon.streaming.StreamingNotify;
import com.torrira.melon.util.Stopwatch;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TorriRaApp extends Application {
	public static final String PREFS_NAME = "MelonPrefsFile";
	public static final String PREFS_NAME_VOUCHER = "MelonPrefsVoucher";
	public static final String KEY_INFO_SUBMITTED = "InfoSubmitted";
	public static final String KEY_AUTOLOGIN = "Autologin";
	
	public static final String KEY_NOTIFICATION_FLAG = "NotificationFlag";
	public static final String KEY_MAX_NOTIFICATION_LIST = "NotificationMaxList";
	public static final String KEY_VERSION_CODE = "VersionCode";
	
	/**
	 * Default count for the notification list.
	 */
	public static final int DEFAULT_NOTIFICATION_LIST = 25;
	
	public static final boolean DEVELOPMENT = false;
	
	public enum ClientType{
		C,
		CU
	}
	
	private static TorriRaApp melon;
	private static ClientBean clientMapi;	
	private static PreferencesController preferencesController;
	private static StreamingNotify streamNotify;
	public static boolean hasPromptedUpdate = false;
	
	private static Stopwatch stopWatch = new Stopwatch();
    
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    
    private static UserBean userBean = null;
		
	public static TorriRaApp getInstance() {
        return melon;
    }
	
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes stored in them can load
        // during startup.
        MultiDex.install( this );
    }
	
	@Override
	public final void onCreate() {
		super.onCreate();
		
		Fabric.with(this, new Crashlytics());
		
        Timber.d("onCreate");
        
        // Set before the init calls below, so getInstance returns this app from here on.
        melon = this;
        
        RequestManager.init(this);
        new DatabaseFunction(this).initialisasiDB();
        preferencesController = new PreferencesController(this);

        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so queued hits are sent every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        
        Logger analyticsLogger = analytics.getLogger();
        analyticsLogger.setLogLevel(Logger.LogLevel.WARNING);
        analytics.setLogger(analyticsLogger);
        
        tracker = analytics.newTracker(R.xml.app_tracker);
        
        // send pending vouchers and drop those the server has answered
        new Thread(new Runnable() {
			@Override
			public void run() {
				// Each stored value is ten fields joined by "|". For "a|b|c|d|e|f|g|h|i|j", imei=a
				// and the rest follow in order up to user_agent=j. Entries with any other field
				// count are skipped and left in place.
				SharedPreferences prefVoucher = getSharedPreferences(PREFS_NAME_VOUCHER, 0);
				Map<String, ?> voucherMap = prefVoucher.getAll();
				
				for(String key : voucherMap.keySet()){
					String attribute = (String) voucherMap.get(key);
					String temp[] = attribute.split("\\|");
					
					if(temp.length == 10) {
						OkHttpClient client = new OkHttpClient();
						
						RequestBody formBody = new FormEncodingBuilder()
						.add("imei", temp[0])
						.add("vouchercode", temp[1])
						.add("sn", temp[2])
						.add("vouchertype", temp[3])
						.add("brand", temp[4])
						.add("device", temp[5])
						.add("manufacturer", temp[6])
						.add("model", temp[7])
						.add("product", temp[8])
						.add("user_agent", temp[9])
						.build();
						
						Request request = new Request.Builder()
						.url("http://api.voucher-host.example/android/voucher")
						.post(formBody)
						.build();
						
						try {
		        			Response response = client.newCall(request).execute();
		        			// A non-2xx response closes the body and throws; the catch below keeps
		        			// the entry, so it is sent again on the next launch.
		        			if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }
		        			
		        			String result = response.body().string();
		        			Timber.d("Melon Voucher API Resp : %s", result);
		        			
		        			// Only an "OK" or "NOK" reply, in any letter case, removes the entry;
		        			// any other reply keeps it for a retry. commit writes synchronously,
		        			// which suits this background thread.
		        			if(result.equalsIgnoreCase("OK") || result.equalsIgnoreCase("NOK")){
		        				SharedPreferences.Editor editor = prefVoucher.edit();
		        				editor.remove(key);
		        				editor.commit();
		        				
		        				Timber.d("Remove SharedPreferences Value : %s Key : %s", (String) voucherMap.get(key), key);
		        			}
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
					}
				}
			}
		}).start();
		
		// Registered with the local broadcast manager, so the receiver gets only in-process
		// broadcasts carrying this action.
		IntentFilter intentFilter = new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(new DeepLinkReceiver(), intentFilter);
		
		initImageLoader(this);
    }
	
	/**
	 * Keeps one cached size per image in memory, names disk files by hash code and runs load tasks
	 * first in, first out. ImageLoader must be initialised like this before any image is shown.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.FIFO);
		ImageLoader.getInstance().init(config.build());
	}
	
	@Override
	public final void onTerminate() {
		super.onTerminate();
	    Timber.d("onTerminate");
		
	}
	
	@Override
	public final void onLowMemory() {
		super.onLowMemory();
	    Timber.d("onLowMemory");
		
	}
	
	@Override
	public final void onConfigurationChanged(final Configuration conf) {
		super.onConfigurationChanged(conf);
	    Timber.d("onConfigurationChanged");
		
	}

	public static ClientBean getClientMapi() {
		return clientMapi;
	}

	public static void setClientMapi(ClientBean clientMapi) {
		TorriRaApp.clientMapi = clientMapi;
	}	
	
	/**
	 * Fetches the streaming notifier singleton on first use and reuses it afterwards.
	 */
	public static StreamingNotify getStreamNotify() {
		if(streamNotify == null){
			streamNotify = StreamingNotify.getInstance();
		}
		
		return streamNotify;
	}
	
	/**
	 * Stops and resets a running watch first, so each measurement starts from zero.
	 */
	public static void startStopwatch(){
		if(stopWatch.isRunning())
			stopWatch.stop();
		
		stopWatch.reset();
		stopWatch.start();
		Timber.d("Starting Stopwatch Date : %s", new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Returns the milliseconds measured since the last startStopwatch.
	 */
	public static long stopStopwatch(){
		if(stopWatch.isRunning())
			stopWatch.stop();
		
		Timber.d("End Stopwatch Date : %s", new Date(System.currentTimeMillis()));
		Timber.d("That took: %s", stopWatch);
		
		return stopWatch.elapsed(TimeUnit.MILLISECONDS);
	}
	
	public static PreferencesController getPreferencesController() {
		return preferencesController;
	}
	
	/**
	 * Rebuilds the static tracker from the same XML config if it has been cleared.
	 */
	public synchronized Tracker getTracker() {
		if(tracker == null){
			tracker = analytics.newTracker(R.xml.app_tracker);
		}
		
		return tracker;
	}
	
	/**
	 * Creates the shared user bean on first call; the class lock keeps concurrent callers from
	 * creating two.
	 */
	public static synchronized UserBean getUserBean() {
		if(userBean == null) {
			userBean = new UserBean();
		}
		
		return userBean; 
	}
	
	/**
	 * Overwrites the fields of the shared bean in place rather than replacing it, so holders of an
	 * earlier reference see the new values.
	 */
	public static synchronized void setUserBean(String email, String gender, String nickname, String status, int userId, String password, boolean isMelon, boolean isFacebook, boolean isGoogle, boolean isIndiHome) {
		UserBean userBean = getUserBean();
		userBean.setUsrEmail(email);
		userBean.setUsrGender(gender);
		userBean.setUsrNickname(nickname);
		userBean.setUsrStatus(status);
		userBean.setUsrUserID(userId);
		userBean.setUsrPassword(password);
		userBean.setUsrMelon(isMelon);
		userBean.setUsrFacebook(isFacebook);
		userBean.setUsrGoogle(isGoogle);
		userBean.setUsrIndiHome(isIndiHome);
	}
}
