package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An album with its songs.
 */
public class Album extends AlbumBrief {

    @SerializedName(value = "totalSongCnt")
    public int totalSongCnt;

    @SerializedName(value = "listSong")
    public List<Song> listSong;
}
