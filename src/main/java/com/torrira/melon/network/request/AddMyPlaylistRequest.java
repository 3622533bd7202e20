package com.torrira.melon.network.request;

import java.util.ArrayList;
import java.util.List;

public class AddMyPlaylistRequest {

    private final int userId;
    private final String playlistName;
    private final String playlistLImagePath;
    private final String playlistSImagePath;
    private final String description;
    private final List<Integer> listAddSongId;

    private AddMyPlaylistRequest(Builder builder) {
        userId = builder.userId;
        playlistName = builder.playlistName;
        playlistLImagePath = builder.playlistLImagePath;
        playlistSImagePath = builder.playlistSImagePath;
        description = builder.description;
        listAddSongId = builder.listAddSongId;
    }

    public int getUserId() {
        return userId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getPlaylistLImagePath() {
        return playlistLImagePath;
    }

    public String getPlaylistSImagePath() {
        return playlistSImagePath;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getListAddSongId() {
        return listAddSongId;
    }

    public static class Builder {
        private final int userId;
        private final String playlistName;
        private String playlistLImagePath = "";
        private String playlistSImagePath = "";
        private String description = "";
        private List<Integer> listAddSongId = new ArrayList<>();

        public Builder(int userId, String playlistName) {
            this.userId = userId;
            this.playlistName = playlistName == null ? "" : playlistName;
        }

        public Builder setListAddSongId(List<Integer> listAddSongId) {
            this.listAddSongId = listAddSongId == null ? new ArrayList<Integer>() : listAddSongId;
            return this;
        }

        public AddMyPlaylistRequest build() {
            return new AddMyPlaylistRequest(this);
        }
    }
}
