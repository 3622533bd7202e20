/*
 * A list of Song objects that can be sent through a Parcel. writeToParcel writes the count, then
 * for each song its id, name, artist, album, file name and album id. readFromParcel reads the same
 * fields back in the same order to rebuild the songs. The two methods must keep this order
 * identical, or every later field is misread.
 */
package com.torrira.melon.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SongParcelable extends ArrayList<Song> implements Parcelable {
    private static final long serialVersionUID = 663585476779879096L;

    public SongParcelable() {

    }

    public SongParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The list is cleared first, so the parcel's contents replace anything already held.
     */
    private void readFromParcel(Parcel in) {
        this.clear();

        int size = in.readInt();

        for (int i = 0; i < size; i++) {
            Song c=new Song();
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
        public SongParcelable createFromParcel(Parcel in) {
            return new SongParcelable(in);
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
            Song c = this.get(i);
            dest.writeInt(c.getSongId());
            dest.writeString(c.getSongName());
            dest.writeString(c.getArtistName());
            dest.writeString(c.getAlbumName());
            dest.writeString(c.getFileName());
            dest.writeInt(c.getAlbumId());
        }

    }
}
