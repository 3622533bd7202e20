/*
 * Plain mutable holder for one song's identifiers, names, file details, lyric text, play time,
 * genre, download status and user, tagged with one of two file types.
 */
package com.torrira.melon.bean;

public class SongScanModel
{
	public int songId;
	public String songName;
	public int artistId;
	public String artistName;
	public int albumId;
	public String albumName;
	public String fileExtension;
	public String textLyric;
	public String filePath;
	public int playTime;
	public int genreId;
	public String genreName;
	public int downloadStatus;
	public int userId;
	public SongScanModelType songType;
	
	public enum SongScanModelType{
		MELON_ANDROID_FILE,
		NON_ANDROID_FILE
	};
	
	
}
