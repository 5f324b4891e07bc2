/*
 * Part of the web-services stand-in (see WebStandIn): Twitter (api.twitter.com: OAuth 1.0a sign-in,
 * the v1 media timeline, the v1.1 friends list, v1 profile images) and its photo host
 * (pbs.twimg.com), answered from the store's "twitter" section:
 *   "consumer_key", "consumer_secret": the only app the stand-in knows (others get 401)
 *   "me": "<user id>"                     the user who approves on the authorize page
 *   "users":  [{"id_str","name","screen_name","friends":[ids]?,"generate_friends"?: n,
 *               "generate_tweets"?: n}]
 *   "tweets": [{"id_str","user","text","media":[media ids]?}]   (ids are numbers, newest = highest)
 * "generate_friends": n adds n users (ids user id + 001..) that the user follows; "generate_tweets":
 * n adds n tweets (ids user id + 0001.., every third without a photo) when the stand-in starts.
 * Sign-in: oauth/request_token (consumer signature, oauth_callback) -> oauth/authorize?oauth_token=
 * (302 to the callback with oauth_token and oauth_verifier, for "me" or for ?screen_name=) ->
 * oauth/access_token (request token, verifier, signature with its secret) -> "oauth_token=..&
 * oauth_token_secret=..&user_id=..&screen_name=..". The API calls need an Authorization: OAuth
 * header with an access token this stand-in issued and a valid HMAC-SHA1 signature (else 401).
 * 1/statuses/media_timeline.json: the user's tweets newest first, count (default 20), max_id
 * (inclusive), since_id; entities.media[] {id_str, media_url} for tweets with photos.
 * 1.1/friends/list.json: users[] by count (default 20) from cursor -1, next_cursor_str "0" at the end
 * (previous_cursor_str negative, "0" on the first page).
 * Images (no token needed): 1/users/profile_image?user_id=|screen_name=&size=, and
 * http://pbs.twimg.com/media/{media id}.jpg with :thumb/:small/:medium/:large.
 */
package stubs.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

public final class TwitterApi implements WebStandIn.Service {
	static final String API = "api.twitter.com";
	static final String PHOTO_HOST = "pbs.twimg.com";
	// cursors handed out are this plus the offset of the next page
	private static final long CURSOR_BASE = 1420000000000000000L;

	@Override
	public void start(Store store) {
		JSONObject tw = store.section("twitter");
		JSONArray users = tw.optJSONArray("users");
		if (users == null)
			Store.put(tw, "users", users = new JSONArray());
		JSONArray tweets = tw.optJSONArray("tweets");
		if (tweets == null)
			Store.put(tw, "tweets", tweets = new JSONArray());
		for (JSONObject user : Store.list(users)) {
			String id = user.optString("id_str");
			int friends = user.optInt("generate_friends", 0);
			int count = user.optInt("generate_tweets", 0);
			user.remove("generate_friends");
			user.remove("generate_tweets");
			JSONArray follows = user.optJSONArray("friends");
			if (follows == null && friends > 0)
				Store.put(user, "friends", follows = new JSONArray());
			for (int i = 1; i <= friends; i++) {
				String fid = id + String.format("%03d", i);
				users.put(Store.obj("id_str", fid, "name", "Friend " + i + " of " + user.optString("name"),
						"screen_name", user.optString("screen_name") + "_f" + i));
				follows.put(fid);
			}
			for (int i = 1; i <= count; i++) {
				String tid = id + String.format("%04d", i);
				JSONObject t = Store.obj("id_str", tid, "user", id, "text", user.optString("name") + " tweet " + i);
				if (i % 3 != 0)
					Store.put(t, "media", new JSONArray().put(tid + "1"));
				tweets.put(t);
			}
		}
	}

	@Override
	public boolean handle(Exchange ex, Store store) throws Exception {
		JSONObject tw = store.section("twitter");
		if (ex.host.equals(PHOTO_HOST)) {
			media(ex, tw);
			return true;
		}
		if (!ex.host.equals(API))
			return false;
		String path = ex.path;
		if (path.equals("/oauth/request_token"))
			requestToken(ex, store, tw);
		else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate"))
			authorize(ex, store, tw);
		else if (path.equals("/oauth/access_token"))
			accessToken(ex, store, tw);
		else if (path.equals("/1/users/profile_image"))
			profileImage(ex, tw);
		else {
			Store.Token token = store.token("twitter", ex.oauthHeader.get("oauth_token"));
			if (token == null)
				error(ex, 401, "Invalid or expired token", 89);
			else if (!signed(ex, tw, token.secret))
				error(ex, 401, "Could not authenticate you", 32);
			else if (path.equals("/1/statuses/media_timeline.json"))
				timeline(ex, tw, token);
			else if (path.equals("/1.1/friends/list.json"))
				friends(ex, tw, token);
			else
				error(ex, 404, "Sorry, that page does not exist", 34);
		}
		return true;
	}

	// ---- sign-in ----

	private void requestToken(Exchange ex, Store store, JSONObject tw) throws Exception {
		String callback = ex.oauthHeader.get("oauth_callback");
		if (!signed(ex, tw, ""))
			ex.text(401, "text/plain", "Failed to validate oauth signature and token");
		else if (callback == null)
			ex.text(400, "text/plain", "oauth_callback is required");
		else {
			Store.Token t = store.issue("twitter", "request", null);
			t.extra.put("callback", callback);
			ex.text(200, "text/html", "oauth_token=" + t.value + "&oauth_token_secret=" + t.secret
					+ "&oauth_callback_confirmed=true");
		}
	}

	private void authorize(Exchange ex, Store store, JSONObject tw) throws Exception {
		Store.Token t = store.token("twitter", "request", ex.param("oauth_token"));
		JSONObject user = ex.param("screen_name") != null ? user(tw, null, ex.param("screen_name"))
				: user(tw, tw.optString("me", null), null);
		if (t == null || user == null) {
			ex.text(401, "text/html", "<html><body>This page is no longer valid.</body></html>");
			return;
		}
		t.extra.put("user", user.optString("id_str"));
		// Answers the authorize page at once with a redirect to the callback, for "me" or the
		// screen_name given, where Twitter would show its sign-in and approval page to the user
		// first.
		ex.redirectToCallback(t, Long.toString(Math.abs((long) t.secret.hashCode() * 7919L), 36));
	}

	private void accessToken(Exchange ex, Store store, JSONObject tw) throws Exception {
		Store.Token t = store.token("twitter", "request", ex.oauthHeader.get("oauth_token"));
		String verifier = ex.oauthHeader.containsKey("oauth_verifier") ? ex.oauthHeader.get("oauth_verifier")
				: ex.param("oauth_verifier");
		if (!Exchange.verified(t, verifier) || !signed(ex, tw, t.secret)) {
			ex.text(401, "text/plain", "Invalid request token");
			return;
		}
		store.revoke(t.value);
		JSONObject user = user(tw, t.extra.get("user"), null);
		Store.Token access = store.issue("twitter", "access", user.optString("id_str"));
		ex.text(200, "text/html", "oauth_token=" + access.value + "&oauth_token_secret=" + access.secret
				+ "&user_id=" + user.optString("id_str") + "&screen_name=" + Exchange.encode(user.optString("screen_name")));
	}

	// ---- API ----

	private void timeline(Exchange ex, JSONObject tw, Store.Token token) throws Exception {
		JSONObject user = ex.param("user_id") != null || ex.param("screen_name") != null
				? user(tw, ex.param("user_id"), ex.param("screen_name")) : user(tw, token.user, null);
		if (user == null) {
			error(ex, 404, "Sorry, that page does not exist", 34);
			return;
		}
		String uid = user.optString("id_str");
		int count = (int) Math.min(200, Math.max(1, number(ex.param("count"), 20)));
		long max = number(ex.param("max_id"), Long.MAX_VALUE);
		long since = number(ex.param("since_id"), 0);
		boolean entities = !"0".equals(ex.param("include_entities")) && !"false".equals(ex.param("include_entities"));
		boolean trim = "1".equals(ex.param("trim_user")) || "true".equals(ex.param("trim_user"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject t : Store.list(tw.optJSONArray("tweets"))) {
			long id = Long.parseLong(t.optString("id_str"));
			if (uid.equals(t.optString("user")) && id <= max && id > since)
				mine.add(t);
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(Long.parseLong(b.optString("id_str")), Long.parseLong(a.optString("id_str")));
			}
		});
		JSONArray answer = new JSONArray();
		for (JSONObject t : mine.subList(0, Math.min(count, mine.size()))) {
			// Each tweet carries only id, id_str, text, user and entities, far fewer fields than a
			// Twitter status object (no creation time, counts or flags).
			JSONObject tweet = Store.obj("id_str", t.optString("id_str"), "id", Long.parseLong(t.optString("id_str")),
					"text", t.optString("text"), "user", trim ? Store.obj("id_str", uid, "id", Long.parseLong(uid)) : person(user));
			if (entities) {
				JSONArray media = new JSONArray();
				for (String m : Store.strings(t.optJSONArray("media")))
					media.put(Store.obj("id_str", m, "id", Long.parseLong(m), "type", "photo",
							"media_url", "http://" + PHOTO_HOST + "/media/" + m + ".jpg",
							"media_url_https", "https://" + PHOTO_HOST + "/media/" + m + ".jpg"));
				// urls and hashtags are always empty arrays, while Twitter fills them from the
				// tweet's text; only media comes from the store.
				JSONObject e = Store.obj("urls", new JSONArray(), "hashtags", new JSONArray());
				if (media.length() > 0)
					Store.put(e, "media", media);
				Store.put(tweet, "entities", e);
			}
			answer.put(tweet);
		}
		ex.json(200, answer);
	}

	private void friends(Exchange ex, JSONObject tw, Store.Token token) throws Exception {
		JSONObject user = ex.param("user_id") != null || ex.param("screen_name") != null
				? user(tw, ex.param("user_id"), ex.param("screen_name")) : user(tw, token.user, null);
		if (user == null) {
			error(ex, 404, "Sorry, that page does not exist", 34);
			return;
		}
		int count = (int) Math.min(200, Math.max(1, number(ex.param("count"), 20)));
		long cursor = number(ex.param("cursor"), -1L);
		if (cursor < -1)
			cursor = -cursor; // a previous_cursor
		if (cursor != -1 && cursor < CURSOR_BASE) {
			error(ex, 400, "Invalid cursor", 44);
			return;
		}
		int offset = cursor == -1 ? 0 : (int) (cursor - CURSOR_BASE);
		List<String> ids = Store.strings(user.optJSONArray("friends"));
		JSONArray users = new JSONArray();
		for (String id : ids.subList(Math.min(offset, ids.size()), Math.min(offset + count, ids.size()))) {
			JSONObject f = user(tw, id, null);
			if (f != null)
				users.put(person(f));
		}
		long next = offset + count < ids.size() ? CURSOR_BASE + offset + count : 0;
		long previous = offset > 0 ? -(CURSOR_BASE + Math.max(0, offset - count)) : 0;
		ex.json(200, Store.obj("users", users, "next_cursor", next, "next_cursor_str", String.valueOf(next),
				"previous_cursor", previous, "previous_cursor_str", String.valueOf(previous)));
	}

	// ---- images ----

	private void profileImage(Exchange ex, JSONObject tw) throws Exception {
		JSONObject user = user(tw, ex.param("user_id"), ex.param("screen_name"));
		if (user == null) {
			error(ex, 404, "Sorry, that page does not exist", 34);
			return;
		}
		String size = ex.param("size") == null ? "normal" : ex.param("size");
		// "original" gives a fixed 128-pixel square here, while Twitter serves the avatar at the
		// size it was uploaded; mini, normal and bigger match Twitter's 24, 48 and 73.
		int side = size.equals("mini") ? 24 : size.equals("bigger") ? 73 : size.equals("original") ? 128 : 48;
		ex.png("avatar " + user.optString("id_str"), side, side);
	}

	private void media(Exchange ex, JSONObject tw) throws Exception {
		String name = ex.path.startsWith("/media/") ? ex.path.substring(7) : "";
		String size = name.indexOf(':') < 0 ? "medium" : name.substring(name.indexOf(':') + 1);
		String id = name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.'));
		boolean known = false;
		for (JSONObject t : Store.list(tw.optJSONArray("tweets")))
			known |= Store.strings(t.optJSONArray("media")).contains(id);
		if (!known) {
			ex.text(404, "text/plain", "not found");
			return;
		}
		// Every photo gets the same fixed width and height for a size name, whatever its shape,
		// while Twitter scales each photo keeping its own aspect ratio.
		if (size.equals("thumb"))
			ex.png(id, 150, 150);
		else if (size.equals("small"))
			ex.png(id, 340, 226);
		else if (size.equals("large"))
			ex.png(id, 1024, 683);
		else
			ex.png(id, 600, 400);
	}

	// ---- helpers ----

	private static JSONObject user(JSONObject tw, String id, String screen_name) {
		for (JSONObject u : Store.list(tw.optJSONArray("users")))
			if ((id != null && id.equals(u.optString("id_str"))) || (screen_name != null && screen_name.equalsIgnoreCase(u.optString("screen_name"))))
				return u;
		return null;
	}

	private static JSONObject person(JSONObject u) {
		String id = u.optString("id_str");
		return Store.obj("id_str", id, "id", Long.parseLong(id), "name", u.optString("name"),
				"screen_name", u.optString("screen_name"),
				"profile_image_url", "http://" + API + "/1/users/profile_image?user_id=" + id + "&size=normal");
	}

	/** The store's consumer, and an Authorization header signed for it (Exchange.oauthSigned). */
	private static boolean signed(Exchange ex, JSONObject tw, String token_secret) throws Exception {
		return tw.optString("consumer_key").equals(ex.oauthHeader.get("oauth_consumer_key"))
				&& ex.oauthHeader.get("oauth_signature") != null
				&& ex.oauthSigned(tw.optString("consumer_secret"), token_secret);
	}

	private static void error(Exchange ex, int status, String message, int code) throws Exception {
		ex.json(status, Store.obj("errors", new JSONArray().put(Store.obj("message", message, "code", code))));
	}

	private static long number(String s, long otherwise) {
		try {
			return s == null ? otherwise : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
