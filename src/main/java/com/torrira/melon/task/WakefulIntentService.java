package com.torrira.melon.task;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the CPU awake (partial wake lock) from the start request until
 * doWakefulWork has returned, whether started by sendWakefulWork or by a plain startService.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "com.torrira.melon.task.WakefulIntentService";
	private static final String EXTRA_LOCK_HELD = "extra.WakefulIntentService.lockHeld";
	private static PowerManager.WakeLock lockStatic;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Class<?> serviceClass) {
		getLock(context).acquire();
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_LOCK_HELD, true));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager.WakeLock lock = getLock(this);
		if (intent == null || !intent.getBooleanExtra(EXTRA_LOCK_HELD, false) || !lock.isHeld()) {
			lock.acquire();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
