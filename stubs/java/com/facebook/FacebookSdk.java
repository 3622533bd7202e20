// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookSdk): Facebook is not available here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
