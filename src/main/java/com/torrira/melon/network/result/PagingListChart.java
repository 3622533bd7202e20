package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a chart.
 */
public class PagingListChart {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listChart")
    public List<DataList> listChart;

    public int getSize() {
        return size;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<DataList> getListChart() {
        return listChart;
    }
}
