package com.torrira.melon.network.request;

import java.util.ArrayList;
import java.util.List;

public class UpdateMyPlaylistRequest {

    private final int userId;
    private final int playlistId;
    private final String playlistName;
    private final String playlistLImagePath;
    private final String playlistSImagePath;
    private final String description;
    private final List<Integer> listAddSongId;
    private final List<Integer> listRemoveSongId;

    private UpdateMyPlaylistRequest(Builder builder) {
        userId = builder.userId;
        playlistId = builder.playlistId;
        playlistName = builder.playlistName;
        playlistLImagePath = builder.playlistLImagePath;
        playlistSImagePath = builder.playlistSImagePath;
        description = builder.description;
        listAddSongId = builder.listAddSongId;
        listRemoveSongId = builder.listRemoveSongId;
    }

    public int getUserId() {
        return userId;
    }

    public int getPlaylistId() {
        return playlistId;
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

    public List<Integer> getListRemoveSongId() {
        return listRemoveSongId;
    }

    public static class Builder {
        private final int userId;
        private final int playlistId;
        private String playlistName = "";
        private String playlistLImagePath = "";
        private String playlistSImagePath = "";
        private String description = "";
        private List<Integer> listAddSongId = new ArrayList<>();
        private List<Integer> listRemoveSongId = new ArrayList<>();

        public Builder(int userId, int playlistId) {
            this.userId = userId;
            this.playlistId = playlistId;
        }

        public Builder setPlaylistName(String playlistName) {
            this.playlistName = playlistName == null ? "" : playlistName;
            return this;
        }

        public Builder setListAddSongId(List<Integer> listAddSongId) {
            this.listAddSongId = listAddSongId == null ? new ArrayList<Integer>() : listAddSongId;
            return this;
        }

        public UpdateMyPlaylistRequest build() {
            return new UpdateMyPlaylistRequest(this);
        }
    }
}
