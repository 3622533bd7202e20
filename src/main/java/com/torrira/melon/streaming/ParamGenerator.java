package com.torrira.melon.streaming;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

/**
 * Builds the "param" form field of a streaming session request: the text
 * "userId=&lt;userId&gt;&amp;songId=&lt;songId&gt;&amp;ts=&lt;epoch millis&gt;" (UTF-8), encrypted with AES-128-CBC,
 * PKCS5 padding, under KEY and IV, then Base64 with the URL-safe alphabet, padded, on one line.
 */
public class ParamGenerator {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "TorriRaStream128".getBytes(UTF_8);
    private static final byte[] IV = "TorriRaStreamIV0".getBytes(UTF_8);

    private final String hasilEnc;

    public ParamGenerator(int userId, int songId) throws GeneralSecurityException {
        String plain = "userId=" + userId + "&songId=" + songId + "&ts=" + System.currentTimeMillis();
        byte[] encrypted = new AES128CBC().encrypt(plain.getBytes(UTF_8), KEY, IV);
        hasilEnc = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getHasilEnc() {
        return hasilEnc;
    }
}
