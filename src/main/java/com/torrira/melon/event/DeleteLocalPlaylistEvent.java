/*
 * Immutable event reporting whether deleting a local playlist succeeded, set once at construction.
 */
package com.torrira.melon.event;

public class DeleteLocalPlaylistEvent {
    private boolean isSuccess = true;

    public DeleteLocalPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
