package com.torrira.melon.network.request;

public class DownloadHistoryRequest {

    private final int userId;
    private final String keyword;
    private final int offset;
    private final int limit;

    private DownloadHistoryRequest(Builder builder) {
        userId = builder.userId;
        keyword = builder.keyword;
        offset = builder.offset;
        limit = builder.limit;
    }

    public int getUserId() {
        return userId;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final int userId;
        private final String keyword;
        private int offset = 0;
        private int limit = 20;

        public Builder(int userId, String keyword) {
            this.userId = userId;
            this.keyword = keyword == null ? "" : keyword;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public DownloadHistoryRequest build() {
            return new DownloadHistoryRequest(this);
        }
    }
}
