/*
 * Describes one playlist entry in a hall-of-fame listing, which Gson binds from same-named JSON
 * keys onto public fields. startDate, endDate and regDate stay unparsed Strings. playlistId,
 * creatorId and totalSongCnt are ints, so a non-numeric value for one of them makes Gson fail the
 * parse, and a missing one leaves 0. The constructor and accessors pass values straight through
 * with no checks.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class HallOfFameBrief {

    @SerializedName(value = "startDate")
    public String startDate;

    @SerializedName(value = "endDate")
    public String endDate;

    @SerializedName(value = "playlistId")
    public int playlistId;

    @SerializedName(value = "creatorId")
    public int creatorId;

    @SerializedName(value = "creatorName")
    public String creatorName;

    @SerializedName(value = "playlistName")
    public String playlistName;

    @SerializedName(value = "titleSongName")
    public String titleSongName;

    /**
     * Playlist keeps totalSongCnt as a String, but this type needs the JSON value to be an
     * integer, so the same key can parse into one class and fail in the other.
     */
    @SerializedName(value = "totalSongCnt")
    public int totalSongCnt;

    @SerializedName(value = "regDate")
    public String regDate;

    /**
     * The parameters share the field names, so each assignment needs this.; without it, the
     * parameter would be assigned to itself and the field would stay at its default.
     */
    public HallOfFameBrief(String startDate, String endDate, int playlistId, int creatorId, String creatorName, String playlistName, String titleSongName, int totalSongCnt, String regDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.playlistId = playlistId;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.playlistName = playlistName;
        this.titleSongName = titleSongName;
        this.totalSongCnt = totalSongCnt;
        this.regDate = regDate;
    }

    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPlaylistId() {
        return playlistId;
    }
    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getCreatorId() {
        return creatorId;
    }
    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }
    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getPlaylistName() {
        return playlistName;
    }
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getTitleSongName() {
        return titleSongName;
    }
    public void setTitleSongName(String titleSongName) {
        this.titleSongName = titleSongName;
    }

    public int getTotalSongCnt() {
        return totalSongCnt;
    }
    public void setTotalSongCnt(int totalSongCnt) {
        this.totalSongCnt = totalSongCnt;
    }

    public String getRegDate() {
        return regDate;
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
