package com.torrira.melon.util;

import android.os.Build;

public final class VersionUtil {
	private VersionUtil() {
	}

	public static boolean isFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
