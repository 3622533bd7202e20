/*
 * Holds a shorter playlist record than Playlist, which Gson binds from JSON. It drops
 * creatorNickname, introduce, accessCnt and status, and adds nickName. It also keeps totalSongCnt,
 * recommendCnt and scrapCnt as ints, where Playlist keeps them as Strings. The fields are public
 * and bound to same-named keys, and the constructor and getter/setter pairs copy values in and out
 * with no checks. The two classes are unrelated, so any code that turns one into the other has to
 * parse or format the counts itself.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class PlaylistBrief {

    @SerializedName(value = "playlistId")
    public int playlistId;

    @SerializedName(value = "userId")
    public int userId;

    @SerializedName(value = "creatorId")
    public int creatorId;

    @SerializedName(value = "playlistName")
    public String playlistName;

    /**
     * sharedPlaylistYN and scrapPlaylistYN stay raw Strings here too, as in Playlist, with no
     * mapping to booleans.
     */
    @SerializedName(value = "sharedPlaylistYN")
    public String sharedPlaylistYN;

    @SerializedName(value = "scrapPlaylistYN")
    public String scrapPlaylistYN;

    @SerializedName(value = "playlistLImgPath")
    public String playlistLImgPath;

    @SerializedName(value = "playlistSImgPath")
    public String playlistSImgPath;

    @SerializedName(value = "titleSongName")
    public String titleSongName;

    /**
     * Unlike Playlist, Gson needs an integer here. A quoted "12" is still read as 12, but text
     * like "12 songs" or a value past int range fails the whole parse, and a missing key gives 0.
     */
    @SerializedName(value = "totalSongCnt")
    public int totalSongCnt;

    @SerializedName(value = "recommendCnt")
    public int recommendCnt;

    /**
     * Follows the same int rules as totalSongCnt; a 0 here can be either a real zero or a missing
     * key.
     */
    @SerializedName(value = "scrapCnt")
    public int scrapCnt;

    /**
     * Bound to the key nickName rather than creatorNickname as in Playlist; Gson ignores keys it
     * has no field for, so a creatorNickname key is dropped when parsed into this type.
     */
    @SerializedName(value = "nickName")
    public String nickName;

    @SerializedName(value = "openDate")
    public String openDate;

    @SerializedName(value = "regDate")
    public String regDate;

    /**
     * Takes fifteen positional arguments. The three int counts sit together after _titleSongName,
     * so passing them in another order compiles and silently swaps totalSongCnt, recommendCnt and
     * scrapCnt.
     */
    public PlaylistBrief(int _playlistId, int _userId, int _creatorId, String _playlistName, String _sharedPlaylistYN, String _scrapPlaylistYN, String _playlistLImgPath, String _playlistSImgPath, String _titleSongName, int _totalSongCnt, int _recommendCnt, int _scrapCnt, String _nickName, String _openDate, String _regDate) {
        this.playlistId = _playlistId;
        this.userId = _userId;
        this.creatorId = _creatorId;
        this.playlistName = _playlistName;
        this.sharedPlaylistYN = _sharedPlaylistYN;
        this.scrapPlaylistYN = _scrapPlaylistYN;
        this.playlistLImgPath = _playlistLImgPath;
        this.playlistSImgPath = _playlistSImgPath;
        this.titleSongName = _titleSongName;
        this.totalSongCnt = _totalSongCnt;
        this.recommendCnt = _recommendCnt;
        this.scrapCnt = _scrapCnt;
        this.nickName = _nickName;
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

    public String getTitleSongName() {
        return this.titleSongName;
    }

    public void setTitleSongName(String _titleSongName) {
        this.titleSongName = _titleSongName;
    }

    public int getTotalSongCnt() {
        return this.totalSongCnt;
    }

    public void setTotalSongCnt(int _totalSongCnt) {
        this.totalSongCnt = _totalSongCnt;
    }

    public int getRecommendCnt() {
        return this.recommendCnt;
    }

    public void setRecommendCnt(int _recommendCnt) {
        this.recommendCnt = _recommendCnt;
    }

    public int getScrapCnt() {
        return this.scrapCnt;
    }

    public void setScrapCnt(int _scrapCnt) {
        this.scrapCnt = _scrapCnt;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String _nickName) {
        this.nickName = _nickName;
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
