/*
 * Immutable event reporting whether removing from my playlist succeeded, set at construction.
 */
package com.torrira.melon.event;

public class RemoveMyPlaylistEvent {
    private boolean isSuccess = true;

    public RemoveMyPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
