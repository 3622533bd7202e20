/*
 * Carries an isReleaseFocus flag as a public, mutable field with no getter.
 */
package com.torrira.melon.event;

public class GainedAudioFocusEvent {
    public boolean isReleaseFocus = false;

    public GainedAudioFocusEvent(boolean isReleaseFocus) {
        this.isReleaseFocus = isReleaseFocus;
    }
}
