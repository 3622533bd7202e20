package com.torrira.melon.streaming;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Streaming {

    private String SessionID = "";
    private String FullTrack = "";
    private String SlfFile = "";

    public Streaming(OkHttpClient client, int UserId, int SongId) {
        String param = "";
        try {
            ParamGenerator generator = new ParamGenerator(UserId, SongId);
            param = generator.getHasilEnc();
        } catch (Exception ex) {
            Timber.e(ex, "Exception Occurred : %s", ex.getMessage());
        }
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

        client.setConnectTimeout(10, TimeUnit.SECONDS);
        try {
            Response response = client.newCall(request).execute();

            Timber.d("Streaming Response Code : %d", response.code());
            if (response.isSuccessful()) {
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    String name = responseHeaders.name(i);
                    String value = responseHeaders.value(i);
                    if (name.equalsIgnoreCase("sessionId")) {
                        SessionID = value;
                    } else if (name.equalsIgnoreCase("fullTrack")) {
                        FullTrack = value;
                    } else if (name.equalsIgnoreCase("slfFile")) {
                        SlfFile = value;
                    }
                    Timber.d("%s = %s", name, value);
                }
                Timber.d("Session ID : %s", SessionID);
            }
        } catch (IOException ex) {
            Timber.e(ex, "Exception Occurred : %s", ex.getMessage());
            SessionID = "0";
        }
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getFullTrack() {
        return FullTrack;
    }

    public String getSlfFile() {
        return SlfFile;
    }
}
