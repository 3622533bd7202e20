/*
 * Immutable event carrying whether a logout took place, set at construction.
 */
package com.torrira.melon.event;

public class LogOutEvent {
    private boolean isLogout = false;

    public LogOutEvent(boolean isLogout) {
        this.isLogout = isLogout;
    }

    public boolean isLogout() {
        return isLogout;
    }
}
