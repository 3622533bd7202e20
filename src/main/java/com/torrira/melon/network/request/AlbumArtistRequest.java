package com.torrira.melon.network.request;

public class AlbumArtistRequest {

    private final int artistId;
    private final int offset;
    private final int limit;
    private final String dir;

    private AlbumArtistRequest(Builder builder) {
        artistId = builder.artistId;
        offset = builder.offset;
        limit = builder.limit;
        dir = builder.dir;
    }

    public int getArtistId() {
        return artistId;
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
        private final int artistId;
        private int offset = 0;
        private int limit = 20;
        private String dir = "desc";

        public Builder(int artistId) {
            this.artistId = artistId;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public AlbumArtistRequest build() {
            return new AlbumArtistRequest(this);
        }
    }
}
