package com.torrira.melon.network.request;

public class ChartRequest {

    private final String startDate;
    private final int offset;
    private final int limit;

    private ChartRequest(Builder builder) {
        startDate = builder.startDate;
        offset = builder.offset;
        limit = builder.limit;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final String startDate;
        private int offset = 0;
        private int limit = 20;

        public Builder(String startDate) {
            this.startDate = startDate;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public ChartRequest build() {
            return new ChartRequest(this);
        }
    }
}
