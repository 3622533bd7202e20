/*
 * Event with public fields for popup visibility and an optional message.
 */
package com.torrira.melon.event;

public class MediaPlayerPopupEvent {
    public boolean show;
    public String msg;

    public MediaPlayerPopupEvent(boolean show, String msg) {
        this.show = show;
        this.msg = msg;
    }

    /**
     * This constructor leaves msg null.
     */
    public MediaPlayerPopupEvent(boolean show) {
        this.show = show;
    }
}
