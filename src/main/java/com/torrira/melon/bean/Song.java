package com.torrira.melon.bean;

/**
 * A song as parceled by SongParcelable.
 */
public class Song extends SongList {
	private int playTime;
	private int genreId;

	public Song() {
	}

	public Song(int songId, String songName, String artistName, String albumName, String fileName, int albumId,
			int playTime, int genreId, String textLyric) {
		setSongId(songId);
		setSongName(songName);
		setArtistName(artistName);
		setAlbumName(albumName);
		setFileName(fileName);
		setAlbumId(albumId);
		this.playTime = playTime;
		this.genreId = genreId;
		setTextLyric(textLyric);
	}
}
