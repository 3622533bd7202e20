package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Result page of a UPoint payment, as its JSON names the keys.
 */
public class UpointResult {

    @SerializedName(value = "result")
    public boolean result;

    @SerializedName(value = "error_code")
    public String error_code;

    @SerializedName(value = "error_info")
    public String error_info;
}
