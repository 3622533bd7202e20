/*
 * Immutable event reporting whether updating a local playlist succeeded, set once at construction.
 */
package com.torrira.melon.event;

public class UpdateLocalPlaylistEvent {
    private boolean isSuccess = true;

    public UpdateLocalPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
