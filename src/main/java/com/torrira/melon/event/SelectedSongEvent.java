/*
 * Event carrying a list of song records, a position into that list and a stream flag.
 */
package com.torrira.melon.event;

import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class SelectedSongEvent {

    private List<DataList> songs = new ArrayList<>();

    private int position;
    private boolean isStream;

    public SelectedSongEvent(List<DataList> songs, int position, boolean isStream) {
        // The caller's list is copied, so later changes to it do not reach the event. A null list
        // throws NullPointerException.
        this.songs.addAll(songs);
        // The position is not checked against the list size.
        this.position = position;
        this.isStream = isStream;
    }

    public List<DataList> getSongs() {
        return songs;
    }

    public int getPosition() {
        return position;
    }

    public boolean isStream() {
        return isStream;
    }
}
