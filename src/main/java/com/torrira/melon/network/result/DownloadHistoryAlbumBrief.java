package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * One album in the download history.
 */
public class DownloadHistoryAlbumBrief {

    @SerializedName(value = "downId")
    public int downId;

    @SerializedName(value = "userId")
    public int userId;

    @SerializedName(value = "albumId")
    public int albumId;

    @SerializedName(value = "albumName")
    public String albumName;

    @SerializedName(value = "artistName")
    public String artistName;

    @SerializedName(value = "regDate")
    public String regDate;
}
