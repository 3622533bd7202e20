/*
 * Immutable event carrying a play flag for audio search, set at construction.
 */
package com.torrira.melon.event;

public class AudioSearchEvent {
    private boolean isPlay = true;

    public AudioSearchEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isPlay() {
        return isPlay;
    }
}
