// Stand-in for Google Play services GcmNetworkManager (com.google.android.gms.gcm.GcmNetworkManager):
// a periodic task runs its service's onRunTask on a worker thread once every period.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
	public static final int RESULT_SUCCESS = 0;

	private static final String TAG = "GcmNetworkManager";
	private static GcmNetworkManager instance;

	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Runnable> scheduled = new HashMap<String, Runnable>();

	private GcmNetworkManager() {
	}

	public static synchronized GcmNetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new GcmNetworkManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public synchronized void schedule(final PeriodicTask task) {
		cancelTask(task.tag, task.service);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				final Context appContext = context;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							task.service.getDeclaredConstructor().newInstance().runTask(appContext, task.tag);
						} catch (Exception e) {
							Log.e(TAG, "Task " + task.tag + " failed", e);
						}
					}
				}).start();
				synchronized (GcmNetworkManager.this) {
					if (scheduled.get(key(task.tag, task.service)) == this) {
						handler.postDelayed(this, task.period * 1000);
					}
				}
			}
		};
		scheduled.put(key(task.tag, task.service), run);
		handler.postDelayed(run, task.period * 1000);
	}

	public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
		Runnable run = scheduled.remove(key(tag, service));
		if (run != null) {
			handler.removeCallbacks(run);
		}
	}

	private static String key(String tag, Class<?> service) {
		return service.getName() + "/" + tag;
	}
}
