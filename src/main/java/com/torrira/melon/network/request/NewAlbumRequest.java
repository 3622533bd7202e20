package com.torrira.melon.network.request;

public class NewAlbumRequest {

    private final int genreId;
    private final int offset;
    private final int limit;
    private final String dir;

    private NewAlbumRequest(Builder builder) {
        genreId = builder.genreId;
        offset = builder.offset;
        limit = builder.limit;
        dir = builder.dir;
    }

    /**
     * -1 when no genre is chosen.
     */
    public int getGenreId() {
        return genreId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public String getDir() {
        return dir;
    }

    public static class Builder {
        private int genreId = -1;
        private int offset = 0;
        private int limit = 20;
        private String dir = "desc";

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public NewAlbumRequest build() {
            return new NewAlbumRequest(this);
        }
    }
}
