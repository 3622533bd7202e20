/*
 * Carries the code, statusCode and message of a password-reset reply as three Strings that Gson
 * binds to the same-named JSON keys. The constructor and getter/setter pairs only copy these
 * values in and out, and absent keys stay null.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class ForgetPwd {

    @SerializedName(value = "code")
    public String code;

    @SerializedName(value = "statusCode")
    public String statusCode;

    @SerializedName(value = "message")
    public String message;

    public ForgetPwd(String _code, String _statusCode, String _message) {
        code = _code;
        statusCode = _statusCode;
        message = _message;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String _code) {
        code = _code;
    }
    public String getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(String _statusCode) {
        statusCode = _statusCode;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String _message) {
        message = _message;
    }
}
