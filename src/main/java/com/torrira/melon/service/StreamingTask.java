/*
 * Requests streaming info for a user and a song on a worker thread. Then, on the UI thread, it
 * either builds a streaming URL from the returned session and calls the success callback, or calls
 * the failure callback; both callbacks pass on the full-track and lyric values.
 */
package com.torrira.melon.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torrira.melon.bean.StreamingInfo;
import com.torrira.melon.streaming.StreamingProcessor;

import java.net.URLEncoder;

public class StreamingTask extends AsyncTask<Integer, Void, StreamingInfo> {
    private DataStreamingListener dataStreamingListener;

    public StreamingTask() {
        super();
    }

    @Override
    protected StreamingInfo doInBackground(Integer... params) {
        // Expects execute(userId, songId) in that order; passing fewer than two values throws
        // ArrayIndexOutOfBoundsException.
        int userId = params[0];
        int songId = params[1];

        StreamingProcessor streamingProcessor = new StreamingProcessor(userId, songId);
        return streamingProcessor.requestStreamingInfo();
    }

    @Override
    protected void onPostExecute(StreamingInfo result) {
        // Success needs a non-empty session id and an error code exactly equal to "DRM000200";
        // result and its error code must be non-null here.
        if(!TextUtils.isEmpty(result.getSessionId()) && result.getErrorCode().compareTo("DRM000200") == 0) {
            // The MIME type is URL-encoded, so "audio/mp4" is sent as "audio%2Fmp4".
            String fileName = "http://dn3.drm-host.example:8100/drm/download/streaming_android.jsp?sessionId="
                    + result.getSessionId()
                    + "&mimeType="
                    + URLEncoder.encode("audio/mp4");
            dataStreamingListener.onDataStreamingSuccessfull(fileName, result.getSessionId(), result.getFullTrack(), result.getSlfLyrics());
        } else {
            dataStreamingListener.onDataStreamingFailed(result.getFullTrack(), result.getSlfLyrics());
        }
    }

    public void setDataStreamingListener(DataStreamingListener dataStreamingListener) {
        this.dataStreamingListener = dataStreamingListener;
    }

    public interface DataStreamingListener {
        void onDataStreamingSuccessfull(String fileName, String sessionId, String fullTrack, String slfLyrics);
        void onDataStreamingFailed(String fullTrack, String slfLyrics);
    }
}
