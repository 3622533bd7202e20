package com.torrira.melon.streaming;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class StreamingNotify {

    private static final int MAX_RETRY_COUNT = 3;

    private StreamingNotifyRequest streamingRequest;

    private StreamingNotify(){
    }

    public static StreamingNotify getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void SendStreamingNotify(Context context, String sessionId, int millisPlaying, int millisDuration,
                                    long millisTaken, String conType){
        Timber.d("Session ID : %s || Millis Playing : %d || Millis Duration : %d || Streaming Preparing Duration : %d || Connection Type : %s",
                sessionId, millisPlaying, millisDuration, millisTaken, conType);
        if (!TextUtils.isEmpty(sessionId) && millisPlaying != 0 && millisDuration != 0 && millisTaken != 0){
            requestStreamingNotify(context, sessionId, millisPlaying, millisDuration, millisTaken, conType);
        } else {
            Timber.d("Session ID not found or 0 value in playing/duration/millistaken");
        }
    }

    private void requestStreamingNotify(final Context context, final String sessionId, int millisPlaying, int millisDuration,
                                       long millisTaken, String conType){

        Timber.d("Playtime : %d", millisPlaying);
        Timber.d("Duration Time : %d", millisDuration);
        Timber.d("Session ID : %s", sessionId);
        Timber.d("Preparing Time : %d", millisTaken);
        Timber.d("Connection Type : %s", conType);
        Timber.d("Channel Code : %s", "CH0070");
        int nPlayingRate = millisPlaying*100/millisDuration;
        if (nPlayingRate >= 99){
            nPlayingRate = 100;
        }
        Timber.d("Playing Rate : %d", nPlayingRate);

        String streamingUrl = Uri.parse("http://dn3.streaming.example:8100/drm")
                .buildUpon()
                .appendPath("download")
                .appendPath("streamingNotify.jsp")
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("listeningRate", String.valueOf(nPlayingRate))
                .appendQueryParameter("channelCd", "CH0070")
                .appendQueryParameter("resTime", String.valueOf(millisTaken))
                .appendQueryParameter("conType", conType)
                .build().toString();

        streamingRequest = new StreamingNotifyRequest(streamingUrl, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                int statusCode = response;
                Timber.d("Status Code : %d", statusCode);
                if (statusCode == 200){
                    Timber.d("Success Send Notify");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = RequestErrorHelper.getMessage(error, context);
                Timber.e("Failed send Streaming Notify: %s", msg);
            }
        });
        streamingRequest.setRetryPolicy(new DefaultRetryPolicy(2500, MAX_RETRY_COUNT, 2.0f));
        RequestManager.getInstance().addToRequestQueue(streamingRequest, "Melon.Streaming.Notify");
    }

    public class StreamingNotifyRequest extends Request<Integer> {

        private Response.Listener<Integer> listener;

        public StreamingNotifyRequest(int method, String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
        }

        public StreamingNotifyRequest(String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
            this(Method.POST, url, listener, errorListener);
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String,String> params = new HashMap<>();
            params.put("User-Agent", "Indonesia Melon Download Agent");
            params.put("Content-Type", "application/x-www-form-urlencoded");
            return params;
        }

        @Override
        protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
            int statusCode = response.statusCode;
            return Response.success(statusCode, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Integer response) {
            listener.onResponse(response);
        }
    }

    private static class SingletonHolder {
        public static final StreamingNotify INSTANCE = new StreamingNotify();
    }
}
