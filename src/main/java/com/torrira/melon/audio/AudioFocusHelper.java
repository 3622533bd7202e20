/*
 * Requests and releases music-stream audio focus through the system AudioManager, and turns the
 * focus changes it then receives into calls on a MusicFocusable. A gain calls onGainedAudioFocus,
 * both full and transient loss call onLostAudioFocus(false), and a loss that allows ducking calls
 * onLostAudioFocus(true).
 */
package com.torrira.melon.audio;

import android.content.Context;
import android.media.AudioManager;

import timber.log.Timber;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAM;
    private MusicFocusable mFocusable; // musicFocusable focus callbacks

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        mFocusable = focusable;
    }

    public boolean requestFocus() {
        // true only when the system grants focus at once; this helper then receives later changes
        // as the registered listener.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this,
                // we use music stream type
                AudioManager.STREAM_MUSIC,
                // we require focus
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        // Unregisters this listener; true when the system reports the request granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("onAudioFocusChange: %d", focusChange);
        // Without a callback target, changes are only logged.
        if (mFocusable == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Both kinds of loss are reported as unable to duck, so playback should pause or stop
            // rather than lower its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
        }
    }
}
