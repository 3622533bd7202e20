/*
 * Holds a client record of five Strings (name, type, password, channel code and status), which
 * Gson maps from JSON keys of the same names. The constructor and getter/setter pairs only copy
 * values in and out, with no checks, and keys absent from the JSON leave null.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class MAPIClient {

    @SerializedName(value = "clientName")
    public String clientName;

    @SerializedName(value = "clientType")
    public String clientType;

    /**
     * Stored exactly as given; getClientPassword returns the same text that the JSON, the
     * constructor or the setter supplied, with no transformation.
     */
    @SerializedName(value = "clientPassword")
    public String clientPassword;

    @SerializedName(value = "channelCd")
    public String channelCd;

    @SerializedName(value = "status")
    public String status;

    public MAPIClient(String clientName, String clientType, String clientPassword, String channelCd, String status) {
        this.clientName = clientName;
        this.clientType = clientType;
        this.clientPassword = clientPassword;
        this.channelCd = channelCd;
        this.status = status;
    }

    public String getClientName() {
        return clientName;
    }
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientType() {
        return clientType;
    }
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientPassword() {
        return clientPassword;
    }
    public void setClientPassword(String clientPassword) {
        this.clientPassword = clientPassword;
    }

    public String getChannelCd() {
        return channelCd;
    }
    public void setChannelCd(String channelCd) {
        this.channelCd = channelCd;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
