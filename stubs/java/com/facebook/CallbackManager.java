// Stand-in for the Facebook Android SDK 4.x (com.facebook.CallbackManager): no Facebook activity
// ever returns a result, so nothing is handled.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	private CallbackManager() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
