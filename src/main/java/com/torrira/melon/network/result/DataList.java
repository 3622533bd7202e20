package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of any list the API returns (song, album, artist, playlist, download history, service),
 * and the purchase result whose message holds the download id. Keys missing from the JSON keep
 * the field's default. The last fields are screen state, not JSON.
 */
public class DataList implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "songId")
    public int songId;

    @SerializedName(value = "songName")
    public String songName;

    @SerializedName(value = "artistId")
    public int artistId;

    @SerializedName(value = "artistName")
    public String artistName;

    @SerializedName(value = "albumId")
    public int albumId;

    @SerializedName(value = "albumName")
    public String albumName;

    @SerializedName(value = "genreId")
    public String genreId;

    @SerializedName(value = "genre")
    public String genre;

    @SerializedName(value = "genreName")
    public String genreName;

    @SerializedName(value = "playtime")
    public int playtime;

    @SerializedName(value = "slfLyricYN")
    public String slfLyricYN;

    @SerializedName(value = "slfLyricFilePath")
    public String slfLyricFilePath;

    @SerializedName(value = "sellDrmYN")
    public String sellDrmYN;

    @SerializedName(value = "sellStreamYN")
    public String sellStreamYN;

    @SerializedName(value = "drmType")
    public String drmType;

    @SerializedName(value = "adultYN")
    public String adultYN;

    @SerializedName(value = "issueDate")
    public String issueDate;

    @SerializedName(value = "mainArtistName")
    public String mainArtistName;

    @SerializedName(value = "mainArtistId")
    public int mainArtistId;

    @SerializedName(value = "mainSongId")
    public String mainSongId;

    @SerializedName(value = "mainSongName")
    public String mainSongName;

    @SerializedName(value = "seriesNo")
    public int seriesNo;

    @SerializedName(value = "albumLImgPath")
    public String albumLImgPath;

    @SerializedName(value = "albumMImgPath")
    public String albumMImgPath;

    @SerializedName(value = "albumSImgPath")
    public String albumSImgPath;

    @SerializedName(value = "price")
    public double price;

    @SerializedName(value = "artistMImgPath")
    public String artistMImgPath;

    @SerializedName(value = "nationality")
    public String nationality;

    @SerializedName(value = "playlistId")
    public int playlistId;

    @SerializedName(value = "playlistName")
    public String playlistName;

    @SerializedName(value = "sharedPlaylistYN")
    public String sharedPlaylistYN;

    @SerializedName(value = "scrapPlaylistYN")
    public String scrapPlaylistYN;

    @SerializedName(value = "totalSongCnt")
    public int totalSongCnt;

    @SerializedName(value = "playlistDetailId")
    public int playlistDetailId;

    @SerializedName(value = "downId")
    public int downId;

    @SerializedName(value = "userId")
    public int userId;

    @SerializedName(value = "purchaseType")
    public String purchaseType;

    @SerializedName(value = "chargeYN")
    public String chargeYN;

    @SerializedName(value = "billingStatusCode")
    public String billingStatusCode;

    @SerializedName(value = "downStatusCd")
    public String downStatusCd;

    @SerializedName(value = "downCnt")
    public int downCnt;

    @SerializedName(value = "payUserId")
    public int payUserId;

    @SerializedName(value = "paymentProdName")
    public String paymentProdName;

    @SerializedName(value = "useStartDate")
    public String useStartDate;

    @SerializedName(value = "useEndDate")
    public String useEndDate;

    @SerializedName(value = "message")
    public String message;

    /** Drawable resource of the row's icon. */
    public int imagelist;
    /** Download progress text. */
    public String percent;
    public boolean checkBefore;
    public boolean bolProgress;
    public boolean bolFinished;

    public DataList() {
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public String getSlfLyricYN() {
        return slfLyricYN;
    }

    public void setSlfLyricYN(String slfLyricYN) {
        this.slfLyricYN = slfLyricYN;
    }

    public void setSlfLyricFilePath(String slfLyricFilePath) {
        this.slfLyricFilePath = slfLyricFilePath;
    }

    public String getSellDrmYN() {
        return sellDrmYN;
    }

    public void setSellDrmYN(String sellDrmYN) {
        this.sellDrmYN = sellDrmYN;
    }

    public String getSellStreamYN() {
        return sellStreamYN;
    }

    public void setSellStreamYN(String sellStreamYN) {
        this.sellStreamYN = sellStreamYN;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public void setAdultYN(String adultYN) {
        this.adultYN = adultYN;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getMainArtistName() {
        return mainArtistName;
    }

    public void setMainArtistName(String mainArtistName) {
        this.mainArtistName = mainArtistName;
    }

    public void setMainArtistId(int mainArtistId) {
        this.mainArtistId = mainArtistId;
    }

    public void setMainSongId(String mainSongId) {
        this.mainSongId = mainSongId;
    }

    public void setMainSongName(String mainSongName) {
        this.mainSongName = mainSongName;
    }

    public void setSeriesNo(int seriesNo) {
        this.seriesNo = seriesNo;
    }

    public void setAlbumLImgPath(String albumLImgPath) {
        this.albumLImgPath = albumLImgPath;
    }

    public void setAlbumMImgPath(String albumMImgPath) {
        this.albumMImgPath = albumMImgPath;
    }

    public void setAlbumSImgPath(String albumSImgPath) {
        this.albumSImgPath = albumSImgPath;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getSharedPlaylistYN() {
        return sharedPlaylistYN;
    }

    public void setSharedPlaylistYN(String sharedPlaylistYN) {
        this.sharedPlaylistYN = sharedPlaylistYN;
    }

    public String getScrapPlaylistYN() {
        return scrapPlaylistYN;
    }

    public void setScrapPlaylistYN(String scrapPlaylistYN) {
        this.scrapPlaylistYN = scrapPlaylistYN;
    }

    public int getTotalSongCnt() {
        return totalSongCnt;
    }

    public void setTotalSongCnt(int totalSongCnt) {
        this.totalSongCnt = totalSongCnt;
    }

    public int getPlaylistDetailId() {
        return playlistDetailId;
    }

    public void setPlaylistDetailId(int playlistDetailId) {
        this.playlistDetailId = playlistDetailId;
    }

    public int getDownId() {
        return downId;
    }

    public void setDownId(int downId) {
        this.downId = downId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getChargeYN() {
        return chargeYN;
    }

    public void setChargeYN(String chargeYN) {
        this.chargeYN = chargeYN;
    }

    public String getBillingStatusCode() {
        return billingStatusCode;
    }

    public void setBillingStatusCode(String billingStatusCode) {
        this.billingStatusCode = billingStatusCode;
    }

    public String getDownStatusCd() {
        return downStatusCd;
    }

    public void setDownStatusCd(String downStatusCd) {
        this.downStatusCd = downStatusCd;
    }

    public int getDownCnt() {
        return downCnt;
    }

    public void setDownCnt(int downCnt) {
        this.downCnt = downCnt;
    }

    public int getPayUserId() {
        return payUserId;
    }

    public void setPayUserId(int payUserId) {
        this.payUserId = payUserId;
    }

    public String getPaymentProdName() {
        return paymentProdName;
    }

    public void setPaymentProdName(String paymentProdName) {
        this.paymentProdName = paymentProdName;
    }

    public String getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getImagelist() {
        return imagelist;
    }

    public void setImagelist(int imagelist) {
        this.imagelist = imagelist;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public boolean isCheckBefore() {
        return checkBefore;
    }

    public void setCheckBefore(boolean checkBefore) {
        this.checkBefore = checkBefore;
    }

    public void setBolProgress(boolean bolProgress) {
        this.bolProgress = bolProgress;
    }

    public boolean isBolFinished() {
        return bolFinished;
    }
}
