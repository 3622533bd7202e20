package com.torrira.melon.audio;

/**
 * An interface for something that can react to audio focus events.
 */
public interface MusicFocusable {
    /**
     * Signals that audio focus was gained.
     */
    public void onGainedAudioFocus();

    /**
     * canDuck is true when playback may continue at a lower volume.
     */
    public void onLostAudioFocus(boolean canDuck);
}
