/*
 * Performs blocking HTTP requests with HttpURLConnection: doGet sends a GET and doPost sends a
 * JSON body by POST, both through request. Any non-200 status or exception yields an empty string,
 * so callers cannot tell a failure from an empty body.
 */
package com.business.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的HTTP请求，在AsyncTask中调用；失败时返回空串
 */
public class HttpTools {

	private Context mContext;

	public HttpTools(Context context) {
		mContext = context;
	}

	public String doGet(String url) {
		return request(url, null);
	}

	public String doPost(String url, String json) {
		return request(url, json);
	}

	private String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds: up to 10 s to connect and up to 10 s for each read.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// A null body keeps the default GET; any non-null body, even "", turns the request
			// into a UTF-8 JSON POST.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success, so a 201 or 204 also returns "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads 4 KB chunks into memory until end of stream, then decodes the whole body as
			// UTF-8 at once, so a multibyte character split across chunks still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HttpTools", url, e);
			return "";
		} finally {
			// Runs on success, on a non-200 return and after exceptions, releasing the connection
			// in every case.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
