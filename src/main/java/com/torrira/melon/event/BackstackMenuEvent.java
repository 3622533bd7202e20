/*
 * Immutable event carrying a back-stack menu position, which is not range-checked.
 */
package com.torrira.melon.event;

public class BackstackMenuEvent {
    private int position;

    public BackstackMenuEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
