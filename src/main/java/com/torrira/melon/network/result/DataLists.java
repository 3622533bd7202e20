package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of rows: size is the number on this page, totalSize the number of all rows.
 */
public class DataLists {

    @SerializedName(value = "size")
    public int size;

    @SerializedName(value = "totalSize")
    public int totalSize;

    @SerializedName(value = "listData")
    public List<DataList> listData;
}
