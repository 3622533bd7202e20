/*
 * Immutable event reporting whether deleting a local song succeeded, set at construction.
 */
package com.torrira.melon.event;

public class DeleteLocalSongEvent {
    private boolean isSuccess = true;

    public DeleteLocalSongEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
