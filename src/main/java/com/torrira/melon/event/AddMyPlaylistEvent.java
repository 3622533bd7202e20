/*
 * Immutable event reporting whether adding to my playlist succeeded, set once at construction.
 */
package com.torrira.melon.event;

public class AddMyPlaylistEvent {
    private boolean isSuccess = true;

    public AddMyPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
