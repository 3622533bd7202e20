package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * A genre (or a category, which holds genres).
 */
public class Genre {

    @SerializedName(value = "genreId")
    public String genreId;

    @SerializedName(value = "genreName")
    public String genreName;
}
