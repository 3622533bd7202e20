package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of albums of an artist, or found by a search.
 */
public class PagingListAlbumArtist {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listAlbum")
    public List<AlbumBrief> listAlbum;
}
