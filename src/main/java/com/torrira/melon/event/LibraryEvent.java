/*
 * Immutable event carrying a success flag for a library action, set at construction.
 */
package com.torrira.melon.event;

public class LibraryEvent {
    private boolean isSuccess = true;

    public LibraryEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
