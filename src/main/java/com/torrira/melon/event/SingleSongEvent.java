/*
 * Immutable event pairing one song record with a stream flag.
 */
package com.torrira.melon.event;

import com.torrira.melon.network.result.DataList;

public class SingleSongEvent {
    private DataList dataList;
    private boolean isStream = false;

    public SingleSongEvent(DataList dataList, boolean isStream) {
        // The event keeps the caller's reference rather than a copy, so later changes to that
        // record show through.
        this.dataList = dataList;
        this.isStream = isStream;
    }

    public DataList getDataList() {
        return dataList;
    }

    public boolean isStream() {
        return isStream;
    }
}
