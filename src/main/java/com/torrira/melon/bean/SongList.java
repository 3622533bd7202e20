package com.torrira.melon.bean;

/**
 * A song as parceled by SongParcelableList and SongParcelableMySong.
 */
public class SongList {
	private int songId;
	private String songName;
	private String artistName;
	private String albumName;
	private String fileName;
	private int albumId;
	private String textLyric;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getTextLyric() {
		return textLyric;
	}

	public void setTextLyric(String textLyric) {
		this.textLyric = textLyric;
	}
}
