package com.torrira.melon.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The latest app version: forceUpdate "y" means the update is required, url is where to get it,
 * versionCode is its version code.
 */
public class CheckUpdateModel implements Parcelable {

    @SerializedName(value = "forceUpdate")
    public String forceUpdate;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "versionCode")
    public int versionCode;

    public CheckUpdateModel() {
    }

    protected CheckUpdateModel(Parcel in) {
        forceUpdate = in.readString();
        url = in.readString();
        versionCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(forceUpdate);
        dest.writeString(url);
        dest.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckUpdateModel> CREATOR = new Creator<CheckUpdateModel>() {
        @Override
        public CheckUpdateModel createFromParcel(Parcel in) {
            return new CheckUpdateModel(in);
        }

        @Override
        public CheckUpdateModel[] newArray(int size) {
            return new CheckUpdateModel[size];
        }
    };
}
