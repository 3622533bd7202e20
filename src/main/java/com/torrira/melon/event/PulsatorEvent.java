/*
 * Immutable event carrying a play flag for the pulsator, set at construction.
 */
package com.torrira.melon.event;

public class PulsatorEvent {
    private boolean isPlay = true;

    public PulsatorEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isPlay() {
        return isPlay;
    }
}
