/*
 * A Volley string request that decodes the body as UTF-8, whatever charset the response headers
 * name.
 */
package com.business.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 以UTF-8解码的字符串请求
 */
public class StringUTF8Request extends StringRequest {

	public StringUTF8Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported, the body is decoded with the platform default charset and
			// still counts as a success.
			return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
