/*
 * Immutable event reporting whether updating my playlist succeeded, set at construction.
 */
package com.torrira.melon.event;

public class UpdateMyPlaylistEvent {
    private boolean isSuccess = true;

    public UpdateMyPlaylistEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
