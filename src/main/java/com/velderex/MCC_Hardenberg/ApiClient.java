/*
 * Static wrapper around one shared AsyncHttpClient: every get and post joins its relative path to
 * baseUrl(). A cookie store or timeout set once therefore applies to all later requests. The base
 * is read from the system property on each call, so setting the property later still redirects new
 * requests.
 */
package com.velderex.MCC_Hardenberg;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;

/**
 * The server's API: relative paths against one base URL. The system property "mcc.server" points
 * the app at another server; without it the base is the production host.
 */
public class ApiClient
{
	public static String baseUrl()
	{
		return System.getProperty("mcc.server", "https://packages.example/api/");
	}

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void setCookieStore(CookieStore cookieStore)
	{
		client.setCookieStore(cookieStore);
	}

	public static void setTimeout(int timeout)
	{
		client.setTimeout(timeout);
	}

	public static void get(String relativeUrl, AsyncHttpResponseHandler responseHandler)
	{
		client.get(baseUrl() + relativeUrl, responseHandler);
	}

	public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		client.post(baseUrl() + relativeUrl, params, responseHandler);
	}
}
