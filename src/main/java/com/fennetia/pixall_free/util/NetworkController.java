/*
 * Gives the app one GET helper over Apache's DefaultHttpClient, building a fresh client with a 15
 * s connect timeout and a 30 s read timeout for each request. Every URL first passes through
 * route, which can send all traffic to one local base. The three string helpers differ only in
 * whether an Authorization header is set. They return the body on status 200 and null otherwise,
 * and they never throw. execute differs: it hands back the raw response and leaves reading the
 * entity to the caller.
 */
package com.fennetia.pixall_free.util;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain GET requests for every web source. When the system property pixall.api.base is set (e.g.
 * http://127.0.0.1:PORT), each URL goes to base + "/" + its host + its path and query instead;
 * unset, URLs go out as written.
 */
public class NetworkController {

	private static final String API_BASE_PROPERTY = "pixall.api.base";

	/** Returns the body on HTTP 200, otherwise null. */
	public static String send_request(String url) {
		return get(url, null);
	}

	public static String getFlickrRequest(String url) {
		// No Authorization header is set, since the Flickr caller puts the OAuth parameters in the
		// query.
		return get(url, null);
	}

	/** Same as send_request with an Authorization header (e.g. an OAuth 1.0 header). */
	public static String SendGetRequestWithHeader(String url, String authorization) {
		return get(url, authorization);
	}

	/** Returns the response, whose entity the caller reads, or null on failure. */
	public static HttpResponse execute(HttpGet httpGet) {
		try {
			// The request's URI is replaced by its routed form before sending, so callers of
			// execute are redirected the same way as get.
			httpGet.setURI(URI.create(route(httpGet.getURI().toString())));
			return newClient().execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String get(String url, String authorization) {
		DefaultHttpClient client = newClient();
		try {
			HttpGet httpGet = new HttpGet(route(url));
			if (authorization != null)
				httpGet.setHeader("Authorization", authorization);
			HttpResponse response = client.execute(httpGet);
			// The body is read before the status check, so the entity is consumed even for an
			// error reply; a response without an entity gives null.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each call builds its own client, so shutting down its connection manager releases
			// only this request's connection.
			client.getConnectionManager().shutdown();
		}
	}

	private static DefaultHttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		// Values are in milliseconds: 15 s to connect, and 30 s of silence allowed while waiting
		// for data.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}

	// http(s)://host[:port]/path?query -> base/host/path?query when the property is set.
	static String route(String url) {
		// Read on every call, so setting or clearing the property affects the next request.
		String base = System.getProperty(API_BASE_PROPERTY);
		// A null URL, an unset or empty property, or a URL without "://" is returned unchanged.
		if (url == null || base == null || base.length() == 0)
			return url;
		int s = url.indexOf("://");
		if (s < 0)
			return url;
		int end = s + 3;
		// The authority ends at the first '/', '?' or '#' after "://", or at the end of the URL.
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
			end++;
		String host = url.substring(s + 3, end);
		// Drops the user-info part and then the port, leaving only the host name.
		if (host.indexOf('@') >= 0)
			host = host.substring(host.indexOf('@') + 1);
		if (host.indexOf(':') >= 0)
			host = host.substring(0, host.indexOf(':'));
		String rest = url.substring(end);
		if (!rest.startsWith("/"))
			rest = "/" + rest;
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return base + "/" + host + rest;
	}
}
