/*
 * A list of SongList objects that can be sent through a Parcel. Each entry is written and read as
 * id, name, artist, album, file name, album id and then lyric text. The count comes first and
 * drives the read loop. The lyric field makes this layout differ from SongParcelableMySong, so a
 * parcel written by one cannot be read by the other.
 */
package com.torrira.melon.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SongParcelableList extends ArrayList<SongList> implements Parcelable {
    private static final long serialVersionUID = 663585476779879096L;

    public SongParcelableList() {

    }

    public SongParcelableList(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.clear();

        int size = in.readInt();

        for (int i = 0; i < size; i++) {
            SongList c=new SongList();
            c.setSongId(in.readInt());
            c.setSongName(in.readString());
            c.setArtistName(in.readString());
            c.setAlbumName(in.readString());
            c.setFileName(in.readString());
            c.setAlbumId(in.readInt());  
            // Read last because writeToParcel writes it after the album id.
            c.setTextLyric(in.readString()); 
            this.add(c);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SongParcelableList createFromParcel(Parcel in) {
            return new SongParcelableList(in);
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
        for(int i=0;i<size;i++) {
            SongList c = this.get(i);
            dest.writeInt(c.getSongId());
            dest.writeString(c.getSongName());
            dest.writeString(c.getArtistName());
            dest.writeString(c.getAlbumName());
            dest.writeString(c.getFileName());
            dest.writeInt(c.getAlbumId());
            dest.writeString(c.getTextLyric());
        }

    }
}
