/*
 * Carries the message and code pair Gson reads from a response; the fields are private, so after
 * parsing they are reached only through the getters and setters, which assign with no checks.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class Purchase {
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private String code;
    public Purchase(String _message, String _code) {
        this.message = _message;
        this.code = _code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String _message) {
        this.message = _message;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String _code) {
        this.code = _code;
    }
}
