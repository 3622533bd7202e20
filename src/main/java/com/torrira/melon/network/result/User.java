package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user. status "A" is an active account.
 */
public class User {

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "email")
    public String email;

    @SerializedName(value = "gender")
    public String gender;

    @SerializedName(value = "nickname")
    public String nickname;

    @SerializedName(value = "userId")
    public int userId;
}
