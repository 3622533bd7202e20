package com.torrira.melon.network.request;

public class AlbumGenreRequest {

    private final int genreId;
    private final int offset;
    private final int limit;
    private final String dir;

    private AlbumGenreRequest(Builder builder) {
        genreId = builder.genreId;
        offset = builder.offset;
        limit = builder.limit;
        dir = builder.dir;
    }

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
        private final int genreId;
        private int offset = 0;
        private int limit = 20;
        private String dir = "desc";

        public Builder(int genreId) {
            this.genreId = genreId;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public AlbumGenreRequest build() {
            return new AlbumGenreRequest(this);
        }
    }
}
