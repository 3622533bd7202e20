package com.torrira.melon.network.request;

import android.os.Build;

public class PurchaseRequest {

    private final int userId;
    private final int songId;
    private final String drmType;
    private final int bitRate;
    private final String handsetId;
    private final String otaDownYN;

    private PurchaseRequest(Builder builder) {
        userId = builder.userId;
        songId = builder.songId;
        drmType = builder.drmType;
        bitRate = builder.bitRate;
        handsetId = builder.handsetId;
        otaDownYN = builder.otaDownYN;
    }

    public int getUserId() {
        return userId;
    }

    public int getSongId() {
        return songId;
    }

    /**
     * "D" for a DRM file, "N" for a plain MP3 (which also sends the bit rate).
     */
    public String getDrmType() {
        return drmType;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * The device model.
     */
    public String getHandsetId() {
        return handsetId;
    }

    public String getOtaDownYN() {
        return otaDownYN;
    }

    public static class Builder {
        private final int userId;
        private final int songId;
        private final String drmType;
        private final int bitRate;
        private String handsetId = Build.MODEL == null ? "" : Build.MODEL;
        private String otaDownYN = "N";

        public Builder(int userId, int songId, String drmType, int bitRate) {
            this.userId = userId;
            this.songId = songId;
            this.drmType = drmType;
            this.bitRate = bitRate;
        }

        public Builder setOtaDownYN(String otaDownYN) {
            this.otaDownYN = otaDownYN;
            return this;
        }

        public PurchaseRequest build() {
            return new PurchaseRequest(this);
        }
    }
}
