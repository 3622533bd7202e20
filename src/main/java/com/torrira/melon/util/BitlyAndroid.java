package com.torrira.melon.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Client of the bit.ly-style link shortening API.
 */
public class BitlyAndroid {
	private static final String SHORTEN_URL = "http://api.bitly.example/v3/shorten";

	/**
	 * GET SHORTEN_URL?longUrl=...&format=json, answered with
	 * {"errorCode":0,"statusCode":"OK","result":{"shortUrl":"..."}}.
	 */
	public static BitlyReply shorten(String longUrl) throws IOException {
		String url = Uri.parse(SHORTEN_URL).buildUpon()
				.appendQueryParameter("longUrl", longUrl)
				.appendQueryParameter("format", "json")
				.build().toString();
		Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException(response.code() + " " + response.message());
		}
		return new Gson().fromJson(response.body().string(), BitlyReply.class);
	}

	public static class BitlyReply {
		public int errorCode;
		public String errorMessage;
		public String statusCode;
		public Result result;

		public static class Result {
			public String shortUrl;
		}
	}
}
