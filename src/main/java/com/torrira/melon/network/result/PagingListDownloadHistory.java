package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of download history.
 */
public class PagingListDownloadHistory {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listDownloadHistory")
    public List<DownloadHistorySongBrief> listDownloadHistory;
}
