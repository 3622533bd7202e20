// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): fields and hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
