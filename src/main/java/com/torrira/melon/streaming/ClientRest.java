package com.torrira.melon.streaming;

import com.squareup.okhttp.OkHttpClient;

public class ClientRest {

    private String SessionID = "";
    private String FullTrack = "";
    private String SlfFile = "";
    private String ResponseSuccess;
    private int ResultCode;
    private OkHttpClient client;

    public ClientRest() {
        client = new OkHttpClient();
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

    public String getResponseSuccess() {
        return ResponseSuccess;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void clientStreaming(int UserId, int SongId) {
        Streaming streaming = new Streaming(client, UserId, SongId);
        SessionID = streaming.getSessionID();
        FullTrack = streaming.getFullTrack();
        SlfFile = streaming.getSlfFile();
    }
}
