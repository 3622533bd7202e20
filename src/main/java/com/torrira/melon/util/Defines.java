package com.torrira.melon.util;

import android.os.Environment;

/**
 * App-wide constants.
 */
public final class Defines {
	private Defines() {
	}

	/** Folder of downloaded songs, with lyrics/ and album/ below it. */
	public static final String MELON_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/download/torrira/";

	/** Language asked of the maintenance notice. */
	public static final String MAINTENANCE_LANGUAGE = "id";

	/** The app's page in the store app. */
	public static final String ANDROID_APP_LINK = "market://details?id=com.torrira.melon";

	/** The app's store page on the web. */
	public static final String ANDROID_APP_LINK_PLAY = "https://play.google.com/store/apps/details?id=com.torrira.melon";
}
