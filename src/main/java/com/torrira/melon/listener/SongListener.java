/*
 * Callbacks that start playback of a list from a position, of several songs, or of one song, each
 * with a shuffle flag.
 */
package com.torrira.melon.listener;

import com.torrira.melon.network.result.DataList;

import java.util.List;

public interface SongListener {
	void playSelectedSong(List<DataList> list, int position, boolean shuffle);
	void playSelectedMultiSong(List<DataList> list, boolean shuffle);
	void playSingleSong(DataList list, boolean shuffle);
}
