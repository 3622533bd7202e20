package com.talsara.omav1;

/**
 * The rights object text that License.downloadRO fetches.
 */
public class ROInfo {
	public String rotext;
}
