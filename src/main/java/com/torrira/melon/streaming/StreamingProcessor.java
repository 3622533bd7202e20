package com.torrira.melon.streaming;

import com.torrira.melon.bean.StreamingInfo;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StreamingProcessor {

    private int userId;
    private int songId;

    public StreamingProcessor(int userId, int songId){
        this.userId = userId;
        this.songId = songId;
    }

    public StreamingInfo requestStreamingInfo(){
        StreamingInfo streamingInfo = new StreamingInfo();
        String param = "";
        try {
            ParamGenerator generator = new ParamGenerator(userId, songId);
            param = generator.getHasilEnc();
        } catch (Exception ex) {
            Timber.e(ex, "Exception Occurred : %s", ex.getMessage());
        }

        OkHttpClient httpClient = new OkHttpClient();

        final String url = "http://dn3.streaming.example:8100/drm/download/streaming_android.jsp";
        int startByte = 0;
        int bunchSize = 10;
        RequestBody formBody = new FormEncodingBuilder()
                .add("param", param)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-type", "All multimedia MIME types")
                .header("Http-version", "HTTP/1.1")
                .header("User-Agent", "Indonesia Melon Download Agent")
                .header("Range", "bytes=" + startByte + "-" + (startByte + bunchSize - 1))
                .post(formBody)
                .build();

        httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
        try {
            Response response = httpClient.newCall(request).execute();

            Timber.d("Streaming Response Code : %d", response.code());
            if (response.isSuccessful()) {
                Headers responseHeaders = response.headers();
                Timber.d("====================================================================================");
                Timber.d("---Start of Http Response Headers Dump---");
                for (int i = 0; i < responseHeaders.size(); i++) {
                    String name = responseHeaders.name(i);
                    String value = responseHeaders.value(i);
                    Timber.d("%s = %s", name, value);
                }
                Timber.d("---End of Http Response Headers Dump---");
                Timber.d("====================================================================================");

                parseHeader(responseHeaders, streamingInfo);
            }
        } catch (IOException ex) {
            Timber.e(ex, "IOException Occurred : %s", ex.getMessage());
        }
        return streamingInfo;
    }

    private void parseHeader(Headers responseHeaders, StreamingInfo streamingInfo){
        streamingInfo.setSessionId(responseHeaders.get("sessionId"));
        streamingInfo.setFullTrack(responseHeaders.get("fullTrack"));
        streamingInfo.setSlfLyrics(responseHeaders.get("slfFile"));
        streamingInfo.setErrorCode(responseHeaders.get("errorCode"));
        streamingInfo.setContentId(responseHeaders.get("contentId"));
        streamingInfo.setSampling(responseHeaders.get("sampling"));
        streamingInfo.setCodecTypeCd(responseHeaders.get("codecTypeCd"));
        streamingInfo.setBitRateCd(responseHeaders.get("bitRateCd"));
        streamingInfo.setPlayTime(responseHeaders.get("playtime"));
    }
}
