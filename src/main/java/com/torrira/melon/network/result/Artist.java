package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist with its albums.
 */
public class Artist extends ArtistBrief {

    @SerializedName(value = "listAlbum")
    public List<AlbumBrief> listAlbum;
}
