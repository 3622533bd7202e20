package com.torrira.melon.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Reads the tags of local song files through one MediaMetadataRetriever, opened by initialize()
 * and closed by release().
 */
public final class MetadataUtil {
	private static MediaMetadataRetriever retriever;
	private static String currentPath;

	private MetadataUtil() {
	}

	public static synchronized void initialize() {
		release();
		retriever = new MediaMetadataRetriever();
	}

	public static synchronized void release() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				Timber.e(e, "release");
			}
		}
		retriever = null;
		currentPath = null;
	}

	/** Duration in ms, 0 when unknown. */
	public static int getSongDuration(File file) {
		String duration = extract(file, MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			return duration == null ? 0 : Integer.parseInt(duration.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getSongArtist(File file, String defaultValue) {
		return orDefault(extract(file, MediaMetadataRetriever.METADATA_KEY_ARTIST), defaultValue);
	}

	public static String getSongAlbum(File file, String defaultValue) {
		return orDefault(extract(file, MediaMetadataRetriever.METADATA_KEY_ALBUM), defaultValue);
	}

	public static String getSongGenre(File file, String defaultValue) {
		return orDefault(extract(file, MediaMetadataRetriever.METADATA_KEY_GENRE), defaultValue);
	}

	public static String getSongTitle(File file, String defaultValue) {
		return orDefault(extract(file, MediaMetadataRetriever.METADATA_KEY_TITLE), defaultValue);
	}

	private static String orDefault(String value, String defaultValue) {
		return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()) ? defaultValue : value.trim();
	}

	private static synchronized String extract(File file, int key) {
		if (retriever == null) {
			initialize();
		}
		try {
			String path = file.getAbsolutePath();
			if (!path.equals(currentPath)) {
				currentPath = null;
				retriever.setDataSource(path);
				currentPath = path;
			}
			return retriever.extractMetadata(key);
		} catch (Exception e) {
			Timber.e(e, "Cannot read metadata of %s", file);
			return null;
		}
	}
}
