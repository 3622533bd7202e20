// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Logger): nothing is logged.
package com.google.android.gms.analytics;

public class Logger {

	public void setLogLevel(int logLevel) {
	}

	public static final class LogLevel {
		public static final int WARNING = 2;

		private LogLevel() {
		}
	}
}
