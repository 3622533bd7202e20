package com.torrira.melon.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torrira.melon.R;

public class RequestErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getString(R.string.network_error_timeout);
        }
        if (error == null || error.networkResponse == null) {
            return context.getString(error instanceof NetworkError
                    ? R.string.network_error_no_connection : R.string.network_error_unknown);
        }
        int status = error.networkResponse.statusCode;
        switch (status) {
            case 403:
                return context.getString(R.string.network_error_403);
            case 420:
                return context.getString(R.string.network_error_420);
            case 500:
                return context.getString(R.string.network_error_500);
            default:
                return context.getString(R.string.network_error_status, status);
        }
    }

    public static String getLoginMessage(VolleyError error, Context context, String user) {
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
            return context.getString(R.string.network_error_login, TextUtils.htmlEncode(user == null ? "" : user));
        }
        return TextUtils.htmlEncode(getMessage(error, context));
    }
}
