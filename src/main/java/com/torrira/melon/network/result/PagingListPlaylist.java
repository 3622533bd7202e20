package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of playlists.
 */
public class PagingListPlaylist {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listPlaylist")
    public List<PlaylistBrief> listPlaylist;
}
