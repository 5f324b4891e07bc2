/*
 * Part of the web-services stand-in (see WebStandIn): the JSON store its services answer from,
 * one section per service ("facebook", "flickr", ...), and the registry of the tokens it issued.
 * Services read and change it only inside handle(), which the frame runs one at a time.
 */
package stubs.web;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

	/** One issued token: kind is e.g. "access" or "request"; extra holds what a service needs. */
	public static final class Token {
		public final String service, kind, user, value, secret;
		public final Map<String, String> extra = new HashMap<String, String>();

		Token(String service, String kind, String user, String value, String secret) {
			this.service = service;
			this.kind = kind;
			this.user = user;
			this.value = value;
			this.secret = secret;
		}
	}

	private final JSONObject root;
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final SecureRandom random = new SecureRandom();

	public Store(JSONObject root) {
		this.root = root;
	}

	public JSONObject root() {
		return root;
	}

	/** The service's section, made empty when the store has none. */
	public synchronized JSONObject section(String name) {
		JSONObject s = root.optJSONObject(name);
		if (s == null) {
			s = new JSONObject();
			put(root, name, s);
		}
		return s;
	}

	/** Issues a new token (value and secret random) for user. */
	public synchronized Token issue(String service, String kind, String user) {
		String value = service + "-" + kind + "-" + hex(12);
		Token t = new Token(service, kind, user, value, hex(16));
		tokens.put(value, t);
		return t;
	}

	/** The access token value issued for service, or null: "not issued". */
	public synchronized Token token(String service, String value) {
		return token(service, "access", value);
	}

	public synchronized Token token(String service, String kind, String value) {
		Token t = value == null ? null : tokens.get(value);
		return t != null && t.service.equals(service) && t.kind.equals(kind) ? t : null;
	}

	public synchronized void revoke(String value) {
		tokens.remove(value);
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	// ---- small helpers for the services ----

	/** The objects of an array (missing array: empty list). */
	public static List<JSONObject> list(JSONArray array) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				if (array.optJSONObject(i) != null)
					l.add(array.optJSONObject(i));
		return l;
	}

	/** The strings of an array (missing array: empty list). */
	public static List<String> strings(JSONArray array) {
		List<String> l = new ArrayList<String>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				l.add(array.optString(i));
		return l;
	}

	/** The first object of array whose key equals value, or null. */
	public static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : list(array))
			if (value != null && value.equals(o.optString(key, null)))
				return o;
		return null;
	}

	/** JSONObject.put without the checked exception. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Builds an object from key, value, key, value ... */
	public static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			put(o, (String) keyValues[i], keyValues[i + 1]);
		return o;
	}
}
