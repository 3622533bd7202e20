package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Short form of an album.
 */
public class AlbumBrief {

    @SerializedName(value = "albumId")
    public int albumId;

    @SerializedName(value = "albumName")
    public String albumName;

    @SerializedName(value = "genreId")
    public String genreId;

    @SerializedName(value = "genre")
    public String genre;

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

    @SerializedName(value = "issueDate")
    public String issueDate;

    @SerializedName(value = "adultYN")
    public String adultYN;

    @SerializedName(value = "albumLImgPath")
    public String albumLImgPath;

    @SerializedName(value = "albumMImgPath")
    public String albumMImgPath;

    @SerializedName(value = "albumSImgPath")
    public String albumSImgPath;

    @SerializedName(value = "price")
    public double price;
}
