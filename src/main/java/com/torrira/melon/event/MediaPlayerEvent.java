/*
 * Bundles the state of one playback change into a single event. The constructor sets all seven
 * values, and sellStream is the only one that can change afterwards.
 */
package com.torrira.melon.event;

public class MediaPlayerEvent {
    private boolean isPlaying = false;
    private boolean isStream = true;
    private String filename;
    private String sessionId;
    private boolean isFullTrackStreaming;
    private String lyricPath;
    private String sellStream;
    /**
     * Every field is assigned here, so the field defaults of false for isPlaying and true for
     * isStream never reach a reader.
     */
    public MediaPlayerEvent(boolean isPlaying, boolean isStream, String filename, String sessionId,
                            boolean isFullTrackStreaming, String lyricPath, String sellStream) {
        this.isPlaying = isPlaying;
        this.isStream = isStream;
        this.filename = filename;
        this.sessionId = sessionId;
        this.isFullTrackStreaming = isFullTrackStreaming;
        this.lyricPath = lyricPath;
        this.sellStream = sellStream;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isStream() {
        return isStream;
    }

    public String getFilename() {
        return filename;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isFullTrackStreaming() {
        return isFullTrackStreaming;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getSellStream() {
        return sellStream;
    }

    /**
     * The only mutator. Any code holding the same event instance sees the changed sellStream.
     */
    public void setSellStream(String sellStream) {
        this.sellStream = sellStream;
    }

}
