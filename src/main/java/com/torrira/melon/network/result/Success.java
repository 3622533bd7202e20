package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an update call: code "1" is done, "2" already exists (registration).
 */
public class Success {

    @SerializedName(value = "code")
    public String code;

    @SerializedName(value = "statusCode")
    public String statusCode;

    @SerializedName(value = "message")
    public String message;
}
