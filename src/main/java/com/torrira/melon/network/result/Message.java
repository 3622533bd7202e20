package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a UPoint purchase request.
 */
public class Message {

    @SerializedName(value = "code")
    public String code;

    @SerializedName(value = "message")
    public String message;
}
