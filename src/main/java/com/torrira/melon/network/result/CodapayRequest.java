package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a Codapay purchase request: the transaction to open.
 */
public class CodapayRequest {

    @SerializedName(value = "txnId")
    public String txnId;

    @SerializedName(value = "orderId")
    public String orderId;

    @SerializedName(value = "redirectUrl")
    public String redirectUrl;
}
