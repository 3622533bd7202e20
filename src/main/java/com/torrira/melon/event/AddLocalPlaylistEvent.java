/*
 * Immutable event reporting whether adding a local playlist succeeded, set once at construction.
 */
package com.torrira.melon.event;

public class AddLocalPlaylistEvent {
    private boolean isSuccess = true;

    public AddLocalPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
