package com.torrira.melon.network.request;

public class MyPlaylistsRequest {

    private final int userId;
    private final int offset;
    private final int limit;
    private final String playlistType;

    private MyPlaylistsRequest(Builder builder) {
        userId = builder.userId;
        offset = builder.offset;
        limit = builder.limit;
        playlistType = builder.playlistType;
    }

    public int getUserId() {
        return userId;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * 10 is the server's default page size, so it is not sent.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Null when not set.
     */
    public String getPlaylistType() {
        return playlistType;
    }

    public static class Builder {
        private final int userId;
        private int offset = 0;
        private int limit = 10;
        private String playlistType;

        public Builder(int userId) {
            this.userId = userId;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setPlaylistType(String playlistType) {
            this.playlistType = playlistType;
            return this;
        }

        public MyPlaylistsRequest build() {
            return new MyPlaylistsRequest(this);
        }
    }
}
