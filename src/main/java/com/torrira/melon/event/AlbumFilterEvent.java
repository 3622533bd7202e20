/*
 * Event holding an album filter type that is meant to be FILTER_NEW_ALBUM or FILTER_POPULAR.
 */
package com.torrira.melon.event;

public class AlbumFilterEvent {
    public static final int FILTER_NEW_ALBUM = 0;
    public static final int FILTER_POPULAR = 1;

    private int filterType;

    /**
     * Any int is accepted, with no check against the two constants.
     */
    public AlbumFilterEvent(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }
}
