package com.torrira.melon.util;

/**
 * Turns song names into names the file system accepts.
 */
public final class FilenameFilterManager {
	private FilenameFilterManager() {
	}

	/**
	 * Replaces each character that a file name may not hold (path separators, \ : * ? " < > |
	 * and control characters) with "_". With replaceSpaces, spaces become "_" as well.
	 */
	public static String getCleanFileName(String name, boolean replaceSpaces) {
		if (name == null) {
			return "";
		}
		StringBuilder clean = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0 || (replaceSpaces && c == ' ')) {
				clean.append('_');
			} else {
				clean.append(c);
			}
		}
		return clean.toString();
	}
}
