/*
 * Holds the full detail of one playlist, which Gson binds from same-named JSON keys onto public
 * fields. Only the three ids are ints. Every count (totalSongCnt, accessCnt, recommendCnt,
 * scrapCnt) is a String, so a numeric JSON value is kept as its text and callers must parse it
 * before doing arithmetic. The constructor copies its eighteen arguments straight into the fields,
 * and each getter/setter pair reads or replaces one field with no checks. Values are therefore
 * only as valid as the JSON or the caller made them.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class Playlist {

    /**
     * The three ids are ints, so Gson fails the parse on a non-integer value and leaves 0 when a
     * key is missing.
     */
    @SerializedName(value = "playlistId")
    public int playlistId;

    @SerializedName(value = "userId")
    public int userId;

    @SerializedName(value = "creatorId")
    public int creatorId;

    @SerializedName(value = "creatorNickname")
    public String creatorNickname;

    @SerializedName(value = "playlistName")
    public String playlistName;

    /**
     * This and scrapPlaylistYN are kept as the raw Strings from the JSON; no code here maps them
     * to booleans or limits their values.
     */
    @SerializedName(value = "sharedPlaylistYN")
    public String sharedPlaylistYN;

    @SerializedName(value = "scrapPlaylistYN")
    public String scrapPlaylistYN;

    /**
     * playlistLImgPath and playlistSImgPath are stored as given, with no check that either is
     * present or well formed.
     */
    @SerializedName(value = "playlistLImgPath")
    public String playlistLImgPath;

    @SerializedName(value = "playlistSImgPath")
    public String playlistSImgPath;

    @SerializedName(value = "introduce")
    public String introduce;

    @SerializedName(value = "titleSongName")
    public String titleSongName;

    /**
     * Gson stores a JSON number here as its text, so 12 becomes "12". Comparing two counts with
     * compareTo then puts "9" after "12". Numeric use needs Integer.parseInt, which throws on null
     * or non-numeric text.
     */
    @SerializedName(value = "totalSongCnt")
    public String totalSongCnt;

    @SerializedName(value = "accessCnt")
    public String accessCnt;

    @SerializedName(value = "recommendCnt")
    public String recommendCnt;

    @SerializedName(value = "scrapCnt")
    public String scrapCnt;

    /**
     * A free-form String; no set of allowed values is enforced here.
     */
    @SerializedName(value = "status")
    public String status;

    /**
     * openDate and regDate both stay unparsed Strings, null when their keys are absent.
     */
    @SerializedName(value = "openDate")
    public String openDate;

    @SerializedName(value = "regDate")
    public String regDate;

    /**
     * Arguments map to fields strictly by position; among the fifteen String parameters, swapping
     * two such as _accessCnt and _recommendCnt still compiles and stores each count in the other's
     * field.
     */
    public Playlist(int _playlistId, int _userId, int _creatorId, String _creatorNickname, String _playlistName, String _sharedPlaylistYN, String _scrapPlaylistYN, String _playlistLImgPath, String _playlistSImgPath, String _introduce, String _titleSongName, String _totalSongCnt, String _accessCnt, String _recommendCnt, String _scrapCnt, String _status, String _openDate, String _regDate) {
        this.playlistId = _playlistId;
        this.userId = _userId;
        this.creatorId = _creatorId;
        this.creatorNickname = _creatorNickname;
        this.playlistName = _playlistName;
        this.sharedPlaylistYN = _sharedPlaylistYN;
        this.scrapPlaylistYN = _scrapPlaylistYN;
        this.playlistLImgPath = _playlistLImgPath;
        this.playlistSImgPath = _playlistSImgPath;
        this.introduce = _introduce;
        this.titleSongName = _titleSongName;
        this.totalSongCnt = _totalSongCnt;
        this.accessCnt = _accessCnt;
        this.recommendCnt = _recommendCnt;
        this.scrapCnt = _scrapCnt;
        this.status = _status;
        this.openDate = _openDate;
        this.regDate = _regDate;
    }

    public int getPlaylistId() {
        return this.playlistId;
    }

    public void setPlaylistId(int _playlistId) {
        this.playlistId = _playlistId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int _userId) {
        this.userId = _userId;
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    public void setCreatorId(int _creatorId) {
        this.creatorId = _creatorId;
    }

    public String getCreatorNickname() {
        return this.creatorNickname;
    }

    public void setCreatorNickname(String _creatorNickname) {
        this.creatorNickname = _creatorNickname;
    }

    public String getPlaylistName() {
        return this.playlistName;
    }

    public void setPlaylistName(String _playlistName) {
        this.playlistName = _playlistName;
    }

    public String getSharedPlaylistYN() {
        return this.sharedPlaylistYN;
    }

    public void setSharedPlaylistYN(String _sharedPlaylistYN) {
        this.sharedPlaylistYN = _sharedPlaylistYN;
    }

    public String getScrapPlaylistYN() {
        return this.scrapPlaylistYN;
    }

    public void setScrapPlaylistYN(String _scrapPlaylistYN) {
        this.scrapPlaylistYN = _scrapPlaylistYN;
    }

    public String getPlaylistLImgPath() {
        return this.playlistLImgPath;
    }

    public void setPlaylistLImgPath(String _playlistLImgPath) {
        this.playlistLImgPath = _playlistLImgPath;
    }

    public String getPlaylistSImgPath() {
        return this.playlistSImgPath;
    }

    public void setPlaylistSImgPath(String _playlistSImgPath) {
        this.playlistSImgPath = _playlistSImgPath;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public void setIntroduce(String _introduce) {
        this.introduce = _introduce;
    }

    public String getTitleSongName() {
        return this.titleSongName;
    }

    public void setTitleSongName(String _titleSongName) {
        this.titleSongName = _titleSongName;
    }

    /**
     * Returns the text as stored, possibly null; it is never converted to a number here.
     */
    public String getTotalSongCnt() {
        return this.totalSongCnt;
    }

    public void setTotalSongCnt(String _totalSongCnt) {
        this.totalSongCnt = _totalSongCnt;
    }

    public String getAccessCnt() {
        return this.accessCnt;
    }

    public void setAccessCnt(String _accessCnt) {
        this.accessCnt = _accessCnt;
    }

    public String getRecommendCnt() {
        return this.recommendCnt;
    }

    public void setRecommendCnt(String _recommendCnt) {
        this.recommendCnt = _recommendCnt;
    }

    public String getScrapCnt() {
        return this.scrapCnt;
    }

    public void setScrapCnt(String _scrapCnt) {
        this.scrapCnt = _scrapCnt;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String _status) {
        this.status = _status;
    }

    public String getOpenDate() {
        return this.openDate;
    }

    public void setOpenDate(String _openDate) {
        this.openDate = _openDate;
    }

    public String getRegDate() {
        return this.regDate;
    }

    public void setRegDate(String _regDate) {
        this.regDate = _regDate;
    }
}
