package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Short form of an artist.
 */
public class ArtistBrief {

    @SerializedName(value = "artistId")
    public int artistId;

    @SerializedName(value = "artistName")
    public String artistName;

    @SerializedName(value = "artistMImgPath")
    public String artistMImgPath;

    @SerializedName(value = "nationality")
    public String nationality;
}
