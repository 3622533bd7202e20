package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * A chart or top-list period.
 */
public class Period {

    @SerializedName(value = "startDate")
    public String startDate;

    @SerializedName(value = "endDate")
    public String endDate;
}
