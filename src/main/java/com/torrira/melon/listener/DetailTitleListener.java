/*
 * Callback interface with a single method that receives a name string.
 */
package com.torrira.melon.listener;

public interface DetailTitleListener {
	void onDetailShow(String name);
}
