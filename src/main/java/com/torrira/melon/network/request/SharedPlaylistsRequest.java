package com.torrira.melon.network.request;

public class SharedPlaylistsRequest {

    private final String startDate;
    private final int limit;

    private SharedPlaylistsRequest(Builder builder) {
        startDate = builder.startDate;
        limit = builder.limit;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * 10 is the server's default, so it is not sent.
     */
    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final String startDate;
        private int limit = 10;

        public Builder(String startDate) {
            this.startDate = startDate;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public SharedPlaylistsRequest build() {
            return new SharedPlaylistsRequest(this);
        }
    }
}
