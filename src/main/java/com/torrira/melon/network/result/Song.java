package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * A song.
 */
public class Song {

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

    @SerializedName(value = "playtime")
    public int playtime;

    @SerializedName(value = "slfLyricYN")
    public String slfLyricYN;

    @SerializedName(value = "sellDrmYN")
    public String sellDrmYN;

    @SerializedName(value = "sellStreamYN")
    public String sellStreamYN;
}
