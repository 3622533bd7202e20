/*
 * Holds one row of a download history reply, with each public field bound by Gson to the JSON key
 * named in its @SerializedName. Gson writes the fields directly when it deserializes, so the
 * constructor does not run on that path. A key missing from the JSON leaves its field at 0 or
 * null. The constructor and the getter/setter pairs give other code a second way to build or read
 * the same fields. Ids and downCnt are ints, while codes, flags and regDate stay as raw Strings
 * with no parsing or checks.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class DownloadHistorySongBrief {

    /**
     * Because this is an int, Gson needs a whole number in int range here; text such as "abc" or a
     * value like 12.5 makes the whole fromJson call throw rather than skip this field.
     */
    @SerializedName(value = "downId")
    public int downId;

    @SerializedName(value = "userId")
    public int userId;

    @SerializedName(value = "songId")
    public int songId;

    @SerializedName(value = "purchaseType")
    public String purchaseType;

    @SerializedName(value = "drmType")
    public String drmType;

    /**
     * Kept as a String, so whatever text the server sends is stored unchanged, and nothing here
     * checks it against a fixed set of values.
     */
    @SerializedName(value = "chargeYN")
    public String chargeYN;

    @SerializedName(value = "billingStatusCode")
    public String billingStatusCode;

    @SerializedName(value = "downStatusCd")
    public String downStatusCd;

    /**
     * Left as text; code that needs a date must parse it itself, and null means the key was absent
     * or null in the JSON.
     */
    @SerializedName(value = "regDate")
    public String regDate;

    @SerializedName(value = "songName")
    public String songName;

    @SerializedName(value = "artistId")
    public int artistId;

    @SerializedName(value = "artistName")
    public String artistName;

    /**
     * A missing key gives 0, which cannot be told apart from a real count of zero.
     */
    @SerializedName(value = "downCnt")
    public int downCnt;

    /**
     * Copies each argument into the field of the same name by position; with thirteen parameters
     * and runs of adjacent Strings, passing two of them in swapped order, such as _drmType and
     * _chargeYN, still compiles and silently fills the wrong fields.
     */
    public DownloadHistorySongBrief(int _downId, int _userId, int _songId, String _purchaseType, String _drmType, String _chargeYN, String _billingStatusCode, String _downStatusCd, String _regDate, String _songName, int _artistId, String _artistName, int _downCnt) {
        this.downId = _downId;
        this.userId = _userId;
        this.songId = _songId;
        this.purchaseType = _purchaseType;
        this.drmType = _drmType;
        this.chargeYN = _chargeYN;
        this.billingStatusCode = _billingStatusCode;
        this.downStatusCd = _downStatusCd;
        this.regDate = _regDate;
        this.songName = _songName;
        this.artistId = _artistId;
        this.artistName = _artistName;
        this.downCnt = _downCnt;
    }

    public int getDownId() {
        return this.downId;
    }

    public void setDownId(int _downId) {
        this.downId = _downId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int _userId) {
        this.userId = _userId;
    }

    public int getSongId() {
        return this.songId;
    }

    public void setSongId(int _songId) {
        this.songId = _songId;
    }

    public String getPurchaseType() {
        return this.purchaseType;
    }

    public void setPurchaseType(String _purchaseType) {
        this.purchaseType = _purchaseType;
    }

    public String getDrmType() {
        return this.drmType;
    }

    public void setDrmType(String _drmType) {
        this.drmType = _drmType;
    }

    public String getChargeYN() {
        return this.chargeYN;
    }

    public void setChargeYN(String _chargeYN) {
        this.chargeYN = _chargeYN;
    }

    public String getBillingStatusCode() {
        return this.billingStatusCode;
    }

    public void setBillingStatusCode(String _billingStatusCode) {
        this.billingStatusCode = _billingStatusCode;
    }

    public String getDownStatusCd() {
        return this.downStatusCd;
    }

    public void setDownStatusCd(String _downStatusCd) {
        this.downStatusCd = _downStatusCd;
    }

    public String getRegDate() {
        return this.regDate;
    }

    public void setRegDate(String _regDate) {
        this.regDate = _regDate;
    }

    public String getSongName() {
        return this.songName;
    }

    public void setSongName(String _songName) {
        this.songName = _songName;
    }

    public int getArtistId() {
        return this.artistId;
    }

    public void setArtistId(int _artistId) {
        this.artistId = _artistId;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public void setArtistName(String _artistName) {
        this.artistName = _artistName;
    }

    public int getDownCnt() {
        return this.downCnt;
    }

    public void setDownCnt(int _downCnt) {
        this.downCnt = _downCnt;
    }
}
