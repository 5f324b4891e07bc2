/*
 * Builds and signs one OAuth 1.0a request, with HMAC-SHA1 as the signing method. Callers add
 * parameters, call sign() with the request URL and the secrets, then read either toGetString() for
 * a query string or toString() for an Authorization header. The ordered parameter list is the only
 * state. sign() appends to that list, so parameters added after sign() are not covered by the
 * signature. Calling sign() again drops the old oauth_signature and signs again with the nonce and
 * timestamp already present.
 */
package com.fennetia.pixall_free.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One OAuth 1.0a request signed with HMAC-SHA1 (RFC 5849). Parameters keep the order they were
 * added in; sign() adds the missing oauth_* parameters and then oauth_signature. toGetString() is
 * the query string of all parameters, toString() the Authorization header value of the oauth_*
 * ones.
 */
public class Request {

	/**
	 * Upper-cased once here, so the first part of the signature base string is always, for
	 * example, "GET" even when the caller passed "get".
	 */
	private final String method;
	/**
	 * Raw name/value pairs in insertion order; duplicate names are allowed and all of them are
	 * signed and emitted. Values are never null, because addParameter stores null as "".
	 */
	private final List<String[]> parameters = new ArrayList<String[]>();

	public Request(String method) {
		// Locale.US keeps the case mapping independent of the device locale, which could otherwise
		// change letters such as 'i'.
		this.method = method.toUpperCase(Locale.US);
	}

	public void addParameter(String name, String value) {
		// A null value becomes "", so the comparator and encode() later always get a non-null
		// value.
		parameters.add(new String[] { name, value == null ? "" : value });
	}

	/**
	 * Exact, case-sensitive match on the name; it returns on the first hit.
	 */
	private boolean hasParameter(String name) {
		for (String[] p : parameters)
			if (p[0].equals(name))
				return true;
		return false;
	}

	/**
	 * The signature covers every parameter added so far plus the query parameters of url; url is
	 * signed without its query. A null token_secret counts as "".
	 */
	public void sign(String url, String consumer_secret, String token_secret) {
		// Walks backwards so that removing index i never shifts an entry not yet visited. Every
		// old oauth_signature is removed, so it is not signed itself and a second sign() replaces
		// it rather than adding a second one.
		for (int i = parameters.size() - 1; i >= 0; i--)
			if (parameters.get(i)[0].equals("oauth_signature"))
				parameters.remove(i);
		// Each oauth_* default is added only when missing, so values the caller set in advance are
		// kept and signed as given.
		if (!hasParameter("oauth_nonce"))
			addParameter("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		if (!hasParameter("oauth_timestamp"))
			addParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		if (!hasParameter("oauth_signature_method"))
			addParameter("oauth_signature_method", "HMAC-SHA1");
		if (!hasParameter("oauth_version"))
			addParameter("oauth_version", "1.0");

		// Encoded copies are built for signing only; parameters stays raw, so toGetString() and
		// toString() encode each value exactly once.
		List<String[]> all = new ArrayList<String[]>();
		for (String[] p : parameters)
			all.add(new String[] { encode(p[0]), encode(p[1]) });
		String base_url = url;
		int q = url.indexOf('?');
		if (q >= 0) {
			base_url = url.substring(0, q);
			// Empty pieces, as in "a=1&&b=2", are skipped. A piece without '=' is signed as that
			// name with an empty value.
			for (String pair : url.substring(q + 1).split("&")) {
				if (pair.length() == 0)
					continue;
				int e = pair.indexOf('=');
				String name = e < 0 ? pair : pair.substring(0, e);
				String value = e < 0 ? "" : pair.substring(e + 1);
				// Decoding and then encoding normalises the query: "a+b" becomes "a b" and then
				// "a%20b", and "%7e" becomes "~". This makes the signed form match what encode()
				// produces for added parameters.
				all.add(new String[] { encode(decode(name)), encode(decode(value)) });
			}
		}
		// Sorts on the encoded strings, which are pure ASCII, so compareTo gives byte order. Pairs
		// with the same name are ordered by value; for example b=2, a=3, a=1 sort to a=1, a=3,
		// b=2.
		Collections.sort(all, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] p : all) {
			if (normalized.length() > 0)
				normalized.append('&');
			normalized.append(p[0]).append('=').append(p[1]);
		}
		// The joined parameter string is encoded a second time here, so "a=1&b=2" enters the base
		// string as "a%3D1%26b%3D2".
		String base_string = method + "&" + encode(normalizeUrl(base_url)) + "&" + encode(normalized.toString());
		// Without a token secret the key still ends in '&', for example "cs&".
		String key = encode(consumer_secret) + "&" + encode(token_secret == null ? "" : token_secret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The signature is appended last, so it follows the other oauth_* entries in both
			// output forms.
			addParameter("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base_string.getBytes("UTF-8"))));
		} catch (Exception e) {
			// Any failure while creating or using the Mac is rethrown unchecked, so callers need
			// no checked-exception handling.
			throw new IllegalStateException(e);
		}
	}

	/** Query string of all parameters, e.g. for url + "?" + toGetString(). */
	public String toGetString() {
		// Includes oauth_* parameters and, once sign() has run, oauth_signature, each name and
		// value percent-encoded.
		StringBuilder sb = new StringBuilder();
		for (String[] p : parameters) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(p[0])).append('=').append(encode(p[1]));
		}
		return sb.toString();
	}

	/** Authorization header value: OAuth k="v", ... of the oauth_* parameters. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("OAuth ");
		boolean first = true;
		for (String[] p : parameters) {
			// Only oauth_* parameters go into the header; all others are sent through
			// toGetString() or a request body.
			if (!p[0].startsWith("oauth_"))
				continue;
			if (!first)
				sb.append(", ");
			sb.append(encode(p[0])).append("=\"").append(encode(p[1])).append('"');
			first = false;
		}
		return sb.toString();
	}

	// Scheme and host in lower case, default ports dropped (RFC 5849 3.4.1.2).
	private static String normalizeUrl(String url) {
		// A string without "://" is signed exactly as passed.
		int s = url.indexOf("://");
		if (s < 0)
			return url;
		String scheme = url.substring(0, s).toLowerCase(Locale.US);
		int p = url.indexOf('/', s + 3);
		String authority = (p < 0 ? url.substring(s + 3) : url.substring(s + 3, p)).toLowerCase(Locale.US);
		// A URL with no path signs as "/".
		String path = p < 0 ? "/" : url.substring(p);
		int h = path.indexOf('#');
		if (h >= 0)
			path = path.substring(0, h);
		if ((scheme.equals("http") && authority.endsWith(":80")) || (scheme.equals("https") && authority.endsWith(":443")))
			authority = authority.substring(0, authority.lastIndexOf(':'));
		return scheme + "://" + authority + path;
	}

	// RFC 3986 percent-encoding: only A-Z a-z 0-9 - . _ ~ stay as they are.
	private static String encode(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : s.getBytes("UTF-8")) {
				// Masks the signed Java byte into 0..255. Each byte of a multi-byte UTF-8
				// character is escaped on its own, so "é" becomes "%C3%A9" and a space becomes
				// "%20".
				int c = b & 0xff;
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~')
					sb.append((char) c);
				else
					sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * URLDecoder also turns '+' into a space. A malformed escape such as "%zz" makes it throw, and
	 * the raw text is then returned unchanged.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
