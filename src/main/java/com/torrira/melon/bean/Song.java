package com.torrira.melon.bean;

/**
 * A song as parceled by SongParcelable.
 */
public class Song {
	private int songId;
	private String songName;
	private String artistName;
	private String albumName;
	private String fileName;
	private int albumId;
	private int playTime;
	private int genreId;
	private String textLyric;

	public Song() {
	}

	public Song(int songId, String songName, String artistName, String albumName, String fileName, int albumId,
			int playTime, int genreId, String textLyric) {
		this.songId = songId;
		this.songName = songName;
		this.artistName = artistName;
		this.albumName = albumName;
		this.fileName = fileName;
		this.albumId = albumId;
		this.playTime = playTime;
		this.genreId = genreId;
		this.textLyric = textLyric;
	}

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
}
