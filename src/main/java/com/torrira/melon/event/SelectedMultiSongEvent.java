/*
 * Event carrying a batch of song records together with a stream flag.
 */
package com.torrira.melon.event;

import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class SelectedMultiSongEvent {
    private List<DataList> songs = new ArrayList<>();
    private boolean isStream;

    public SelectedMultiSongEvent(List<DataList> songs, boolean isStream) {
        // The songs are copied into the event's own list, so later changes to the caller's list do
        // not reach it. A null list throws NullPointerException.
        this.songs.addAll(songs);
        this.isStream = isStream;
    }

    public List<DataList> getSongs() {
        return songs;
    }

    public boolean isStream() {
        return isStream;
    }
}
