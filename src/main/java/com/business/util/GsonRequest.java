/*
 * A Volley GET request that decodes the body as UTF-8, turns it into an object of the given class
 * through JsonUtils, and passes that object to the listener on delivery. Parse failures become
 * Volley errors, which go to the error listener.
 */
package com.business.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 以Gson解析UTF-8应答的请求
 */
public class GsonRequest<T> extends Request<T> {

	private final Class<T> mClass;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mClass = clazz;
		mListener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// The cache headers travel with the result, so Volley's cache can reuse the response.
			return Response.success(JsonUtils.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// The listener is called without a null check, so a listener must be given.
		mListener.onResponse(response);
	}
}
