// Stand-in for Google Play services GcmNetworkManager (com.google.android.gms.gcm.GcmTaskService):
// the stand-in GcmNetworkManager runs onRunTask itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

	public abstract int onRunTask(TaskParams params);

	public void onInitializeTasks() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	int runTask(Context context, String tag) {
		attachBaseContext(context);
		return onRunTask(new TaskParams(tag));
	}
}
