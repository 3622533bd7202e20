// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.CampaignTrackingReceiver):
// the install referrer is not reported anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
