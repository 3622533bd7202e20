package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of artists.
 */
public class PagingListArtist {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listArtist")
    public List<ArtistBrief> listArtist;
}
