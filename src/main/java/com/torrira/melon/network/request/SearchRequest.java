package com.torrira.melon.network.request;

public class SearchRequest {

    private final String keyword;
    private final int offset;
    private final int limit;

    private SearchRequest(Builder builder) {
        keyword = builder.keyword;
        offset = builder.offset;
        limit = builder.limit;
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
        private final String keyword;
        private int offset = 0;
        private int limit = 20;

        public Builder(String keyword) {
            this.keyword = keyword;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(this);
        }
    }
}
