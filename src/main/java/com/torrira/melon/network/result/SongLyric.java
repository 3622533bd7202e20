package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Where the synced lyric file of a song is.
 */
public class SongLyric {

    @SerializedName(value = "songId")
    public int songId;

    @SerializedName(value = "slfLyricYN")
    public String slfLyricYN;

    @SerializedName(value = "slfLyricFilePath")
    public String slfLyricFilePath;
}
