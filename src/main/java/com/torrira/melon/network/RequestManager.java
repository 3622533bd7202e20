package com.torrira.melon.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import timber.log.Timber;

public class RequestManager {

    public static final String TAG = "Melon.RequestManager";

    private static RequestManager mInstance;
    private final RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
    }

    public static synchronized RequestManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("RequestManager.init(Context) was not called");
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        Timber.d("Queue %s : %s", request.getTag(), request.getUrl());
        mRequestQueue.add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
