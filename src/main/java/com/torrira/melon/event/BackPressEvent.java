/*
 * Immutable event carrying a success flag for a back-press action.
 */
package com.torrira.melon.event;

public class BackPressEvent {
    private boolean isSuccess = true;

    public BackPressEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
