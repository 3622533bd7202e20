/*
 * A list of SongList objects that can be sent through a Parcel. It writes the count and then each
 * song's id, name, artist, album, file name and album id. The lyric text is not carried, so songs
 * rebuilt from the parcel have no lyric set by this class.
 */
package com.torrira.melon.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SongParcelableMySong extends ArrayList<SongList> implements
		Parcelable {
	private static final long serialVersionUID = 663585476779879096L;

	public SongParcelableMySong() {

	}

	public SongParcelableMySong(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// Clearing first means the parcel's contents replace any existing entries.
		this.clear();

		int size = in.readInt();

		for (int i = 0; i < size; i++) {
			SongList c = new SongList();
			c.setSongId(in.readInt());
			c.setSongName(in.readString());
			c.setArtistName(in.readString());
			c.setAlbumName(in.readString());
			c.setFileName(in.readString());
			c.setAlbumId(in.readInt());			
			this.add(c);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SongParcelableMySong createFromParcel(Parcel in) {
			return new SongParcelableMySong(in);
		}

		public Object[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		int size = this.size();
		dest.writeInt(size);
		for (int i = 0; i < size; i++) {
			SongList c = this.get(i);
			dest.writeInt(c.getSongId());
			dest.writeString(c.getSongName());
			dest.writeString(c.getArtistName());
			dest.writeString(c.getAlbumName());
			dest.writeString(c.getFileName());
			dest.writeInt(c.getAlbumId());			
		}

	}
}
