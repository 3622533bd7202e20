package com.torrira.melon.network.request;

public class SongBySharedPlaylistRequest {

    private final int playlistId;
    private final int offset;
    private final int limit;

    private SongBySharedPlaylistRequest(Builder builder) {
        playlistId = builder.playlistId;
        offset = builder.offset;
        limit = builder.limit;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * -1 asks for every song of the playlist.
     */
    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final int playlistId;
        private int offset = 0;
        private int limit = 20;

        public Builder(int playlistId) {
            this.playlistId = playlistId;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public SongBySharedPlaylistRequest build() {
            return new SongBySharedPlaylistRequest(this);
        }
    }
}
