/*
 * Routes every GET and POST through one static AsyncHttpClient, so all requests share its settings
 * and its 10-second timeout. Each helper only forwards the URL, the optional RequestParams and the
 * handler to the client, and the response arrives as text on the handler's callbacks.
 */
package com.elrarix.gongkong.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	static {
		// The value is in milliseconds, so 10000 means ten seconds, and it applies to every
		// request made through this class.
		httpClient.setTimeout(10000);
	}

	public static void get(String urlString,
			TextHttpResponseHandler textHttpResponseHandler) {
		httpClient.get(urlString, textHttpResponseHandler);
	}

	public static void get(String urlString, RequestParams params,
			TextHttpResponseHandler textHttpResponseHandler) {
		httpClient.get(urlString, params, textHttpResponseHandler);
	}

	public static void post(String urlString,
			TextHttpResponseHandler textHttpResponseHandler) {
		httpClient.post(urlString, textHttpResponseHandler);
	}

	public static void post(String urlString, RequestParams params,
			TextHttpResponseHandler textHttpResponseHandler) {
		httpClient.post(urlString, params, textHttpResponseHandler);
	}

	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}
}
