package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist with its albums.
 */
public class Artist {

    @SerializedName(value = "artistId")
    public int artistId;

    @SerializedName(value = "artistName")
    public String artistName;

    @SerializedName(value = "artistMImgPath")
    public String artistMImgPath;

    @SerializedName(value = "nationality")
    public String nationality;

    @SerializedName(value = "listAlbum")
    public List<AlbumBrief> listAlbum;
}
