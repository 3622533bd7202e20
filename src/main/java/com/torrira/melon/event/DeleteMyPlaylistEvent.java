/*
 * Immutable event reporting whether deleting from my playlist succeeded, set at construction.
 */
package com.torrira.melon.event;

public class DeleteMyPlaylistEvent {
    private boolean isSuccess = true;

    public DeleteMyPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
