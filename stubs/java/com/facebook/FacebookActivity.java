// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookActivity): named in the manifest;
// there is no Facebook screen, so it closes at once.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
