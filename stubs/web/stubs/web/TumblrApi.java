/*
 * Part of the web-services stand-in (see WebStandIn): Tumblr (www.tumblr.com: OAuth 1.0a sign-in;
 * api.tumblr.com: the v2 API) and its photo host (media.tumblr.com), answered from the store's
 * "tumblr" section:
 *   "consumer_key", "consumer_secret": the only app the stand-in knows (others get 401)
 *   "me": "<user name>"                   the user who approves on the authorize page
 *   "users": [{"name","blogs":[blog names],"following":[blog names]}]
 *   "blogs": [{"name","title","photo_posts"?: n,"text_posts"?: n,"photos_per_post"?: n}]
 *   "posts": [{"id","blog","type":"photo"|"text","timestamp","photos"?: n}]
 *   "sizes": [widths]?                    the alt_sizes of every photo (default 1280,500,400,250,100,75)
 * "photo_posts"/"text_posts" add that many posts to the blog when the stand-in starts (newest first,
 * the text posts spread among the photo posts, each blog posting at its own pace).
 * Sign-in: oauth/request_token (consumer signature, oauth_callback) -> oauth/authorize?oauth_token=
 * (302 to the callback with oauth_token and oauth_verifier, for "me") -> oauth/access_token (request
 * token, verifier, signature with its secret) -> "oauth_token=..&oauth_token_secret=..".
 * Every v2 call but the avatar needs an Authorization: OAuth header with an access token this
 * stand-in issued and a valid HMAC-SHA1 signature (else 401, meta.status 401). Answers are
 * {"meta":{"status","msg"},"response":...}:
 *   v2/user/info                       user {name, following, blogs[{name,title,url,posts,...}]}
 *   v2/blog/{host}/posts[/{type}]      blog, posts (newest first), total_posts; limit (default and
 *                                      most 20), offset
 *   v2/user/dashboard                  posts of the user's and followed blogs, newest first; limit,
 *                                      offset, type
 *   v2/user/following                  total_blogs, blogs[{name,title,url,updated}]; limit, offset
 *   v2/blog/{host}/avatar[/{size}]     image bytes (no token needed; a real host would redirect)
 * {host} is "name.tumblr.com" or "name". A photo post's photos[] each carry alt_sizes[] {width,
 * height, url}, widest first; http://media.tumblr.com/tumblr_{post id}o{n}_{width}.jpg serves them.
 */
package stubs.web;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.json.JSONArray;
import org.json.JSONObject;

public final class TumblrApi implements WebStandIn.Service {
	static final String WWW = "www.tumblr.com";
	static final String API = "api.tumblr.com";
	static final String PHOTO_HOST = "media.tumblr.com";
	private static final int[] SIZES = { 1280, 500, 400, 250, 100, 75 };
	private static final Pattern PHOTO = Pattern.compile("/tumblr_(\\d+)o(\\d+)_(\\d+)\\.jpg");
	private static final List<String> AVATAR_SIZES = Arrays.asList("16", "24", "30", "40", "48", "64", "96", "128", "512");
	private static final Pattern BLOG = Pattern.compile("/v2/blog/([^/]+)/(posts|avatar)(?:/([^/]+))?/?");

	private final SecureRandom random = new SecureRandom();

	@Override
	public void start(Store store) {
		JSONObject tb = store.section("tumblr");
		JSONArray posts = tb.optJSONArray("posts");
		if (posts == null)
			Store.put(tb, "posts", posts = new JSONArray());
		long id = 48000000000L;
		List<JSONObject> blogs = Store.list(tb.optJSONArray("blogs"));
		for (int b = 0; b < blogs.size(); b++) {
			JSONObject blog = blogs.get(b);
			int photo = blog.optInt("photo_posts", 0), text = blog.optInt("text_posts", 0), total = photo + text;
			blog.remove("photo_posts");
			blog.remove("text_posts");
			for (int p = 0; p < total; p++) {
				boolean isText = (p + 1) * text / total > p * text / total;
				JSONObject post = Store.obj("id", String.valueOf(id + b * 1000 + total - p), "blog", blog.optString("name"),
						"type", isText ? "text" : "photo", "timestamp", 1370000000L - p * 3600L * (b % 5 + 1) - b * 60L);
				if (!isText)
					Store.put(post, "photos", blog.optInt("photos_per_post", 1));
				posts.put(post);
			}
		}
	}

	@Override
	public boolean handle(Exchange ex, Store store) throws Exception {
		JSONObject tb = store.section("tumblr");
		if (ex.host.equals(PHOTO_HOST)) {
			photo(ex, tb);
			return true;
		}
		if (ex.host.equals(WWW)) {
			if (ex.path.equals("/oauth/request_token"))
				requestToken(ex, store, tb);
			else if (ex.path.equals("/oauth/authorize"))
				authorize(ex, store, tb);
			else if (ex.path.equals("/oauth/access_token"))
				accessToken(ex, store, tb);
			else
				ex.text(404, "text/html", "<html><body>Not found</body></html>");
			return true;
		}
		if (!ex.host.equals(API))
			return false;
		Matcher m = BLOG.matcher(ex.path);
		boolean blogPath = m.matches();
		if (blogPath && m.group(2).equals("avatar")) {
			avatar(ex, tb, m.group(1), m.group(3));
			return true;
		}
		Store.Token token = store.token("tumblr", ex.oauthHeader.get("oauth_token"));
		if (token == null || !signed(ex, tb, token.secret))
			error(ex, 401, "Not Authorized");
		else if (blogPath)
			posts(ex, tb, m.group(1), m.group(3));
		else if (ex.path.equals("/v2/user/info"))
			info(ex, tb, token);
		else if (ex.path.equals("/v2/user/dashboard"))
			dashboard(ex, tb, token);
		else if (ex.path.equals("/v2/user/following"))
			following(ex, tb, token);
		else
			error(ex, 404, "Not Found");
		return true;
	}

	// ---- sign-in ----

	private void requestToken(Exchange ex, Store store, JSONObject tb) throws Exception {
		String callback = ex.oauthHeader.get("oauth_callback");
		if (!signed(ex, tb, "") || callback == null) {
			ex.text(401, "text/plain", "oauth_signature does not match expected value");
			return;
		}
		Store.Token t = store.issue("tumblr", "request", null);
		t.extra.put("callback", callback);
		ex.text(200, "application/x-www-form-urlencoded", "oauth_token=" + t.value + "&oauth_token_secret="
				+ t.secret + "&oauth_callback_confirmed=true");
	}

	private void authorize(Exchange ex, Store store, JSONObject tb) throws Exception {
		Store.Token t = store.token("tumblr", "request", ex.param("oauth_token"));
		JSONObject user = user(tb, tb.optString("me", null));
		if (t == null || user == null) {
			ex.text(400, "text/html", "<html><body>Missing or invalid request token.</body></html>");
			return;
		}
		t.extra.put("user", user.optString("name"));
		ex.redirectToCallback(t, Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
	}

	private void accessToken(Exchange ex, Store store, JSONObject tb) throws Exception {
		Store.Token t = store.token("tumblr", "request", ex.oauthHeader.get("oauth_token"));
		String verifier = ex.oauthHeader.containsKey("oauth_verifier") ? ex.oauthHeader.get("oauth_verifier")
				: ex.param("oauth_verifier");
		if (!Exchange.verified(t, verifier) || !signed(ex, tb, t.secret)) {
			ex.text(401, "text/plain", "Invalid request token");
			return;
		}
		store.revoke(t.value);
		Store.Token access = store.issue("tumblr", "access", t.extra.get("user"));
		ex.text(200, "application/x-www-form-urlencoded", "oauth_token=" + access.value + "&oauth_token_secret="
				+ access.secret);
	}

	// ---- API ----

	private void info(Exchange ex, JSONObject tb, Store.Token token) throws Exception {
		JSONObject user = user(tb, token.user);
		if (user == null) {
			error(ex, 404, "Not Found");
			return;
		}
		JSONArray blogs = new JSONArray();
		List<String> mine = Store.strings(user.optJSONArray("blogs"));
		for (String name : mine) {
			JSONObject b = blog(tb, name);
			if (b != null)
				blogs.put(Store.put(about(tb, b), "primary", name.equals(mine.get(0))).put("admin", true));
		}
		// The likes count is always 0 here, whereas Tumblr reports the user's actual number of
		// likes.
		ok(ex, Store.obj("user", Store.obj("name", user.optString("name"), "likes", 0,
				"following", Store.strings(user.optJSONArray("following")).size(),
				"default_post_format", "html", "blogs", blogs)));
	}

	private void posts(Exchange ex, JSONObject tb, String host, String type) throws Exception {
		JSONObject b = blog(tb, host);
		if (b == null) {
			error(ex, 404, "Not Found");
			return;
		}
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list(tb.optJSONArray("posts")))
			if (p.optString("blog").equals(b.optString("name")) && (type == null || type.equals(p.optString("type"))))
				posts.add(p);
		JSONObject answer = page(ex, tb, posts);
		ok(ex, answer.put("blog", about(tb, b)).put("total_posts", posts.size()));
	}

	private void dashboard(Exchange ex, JSONObject tb, Store.Token token) throws Exception {
		JSONObject user = user(tb, token.user);
		List<String> blogs = new ArrayList<String>();
		if (user != null) {
			blogs.addAll(Store.strings(user.optJSONArray("blogs")));
			blogs.addAll(Store.strings(user.optJSONArray("following")));
		}
		String type = ex.param("type");
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list(tb.optJSONArray("posts")))
			if (blogs.contains(p.optString("blog")) && (type == null || type.equals(p.optString("type"))))
				posts.add(p);
		ok(ex, page(ex, tb, posts));
	}

	private void following(Exchange ex, JSONObject tb, Store.Token token) throws Exception {
		JSONObject user = user(tb, token.user);
		List<String> names = user == null ? new ArrayList<String>() : Store.strings(user.optJSONArray("following"));
		int limit = limit(ex), offset = number(ex.param("offset"), 0);
		JSONArray blogs = new JSONArray();
		for (String name : names.subList(Math.min(offset, names.size()), Math.min(offset + limit, names.size()))) {
			JSONObject b = blog(tb, name);
			if (b != null)
				blogs.put(Store.obj("name", name, "title", b.optString("title"), "url", url(name),
						"updated", updated(tb, name), "description", ""));
		}
		ok(ex, Store.obj("total_blogs", names.size(), "blogs", blogs));
	}

	/** The page limit/offset asks for, newest first, as the API shows posts. */
	private static JSONObject page(Exchange ex, JSONObject tb, List<JSONObject> posts) throws Exception {
		Collections.sort(posts, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
				return c != 0 ? c : Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id")));
			}
		});
		int limit = limit(ex), offset = number(ex.param("offset"), 0);
		JSONArray page = new JSONArray();
		for (JSONObject p : posts.subList(Math.min(offset, posts.size()), Math.min(offset + limit, posts.size())))
			page.put(post(tb, p));
		return Store.obj("posts", page);
	}

	private static JSONObject post(JSONObject tb, JSONObject p) throws Exception {
		String id = p.optString("id"), name = p.optString("blog");
		long ts = p.optLong("timestamp");
		// Every post here has empty tags and a note_count of 0, whereas Tumblr returns the post's
		// own tags and note count.
		JSONObject r = Store.obj("blog_name", name, "id", Long.parseLong(id), "post_url", url(name) + "post/" + id,
				"type", p.optString("type"), "timestamp", ts,
				"date", date(ts),
				"format", "html", "reblog_key", Long.toString(Long.parseLong(id) % 99991, 36), "tags", new JSONArray(),
				"short_url", "http://tmblr.co/Z" + Long.toString(Long.parseLong(id), 36), "note_count", 0);
		if (!p.optString("type").equals("photo"))
			return r.put("title", "Note " + id).put("body", "<p>Words from " + name + "</p>");
		JSONArray photos = new JSONArray();
		for (int n = 1; n <= p.optInt("photos", 1); n++) {
			JSONArray alt = new JSONArray();
			for (int w : sizes(tb))
				alt.put(Store.obj("width", w, "height", w * 3 / 4,
						"url", "http://" + PHOTO_HOST + "/tumblr_" + id + "o" + n + "_" + w + ".jpg"));
			photos.put(Store.obj("caption", "", "alt_sizes", alt));
		}
		return r.put("caption", "").put("photos", photos);
	}

	// ---- images ----

	private void avatar(Exchange ex, JSONObject tb, String host, String size) throws Exception {
		JSONObject b = blog(tb, host);
		if (b == null || !AVATAR_SIZES.contains(size == null ? "64" : size)) {
			error(ex, 404, "Not Found");
			return;
		}
		int side = Integer.parseInt(size == null ? "64" : size);
		ex.png("avatar " + b.optString("name"), side, side);
	}

	private void photo(Exchange ex, JSONObject tb) throws Exception {
		Matcher m = PHOTO.matcher(ex.path);
		JSONObject p = m.matches() ? Store.find(tb.optJSONArray("posts"), "id", m.group(1)) : null;
		int n = m.matches() ? number(m.group(2), 0) : 0, w = m.matches() ? number(m.group(3), 0) : 0;
		boolean size = false;
		for (int s : sizes(tb))
			size |= s == w;
		if (p == null || !p.optString("type").equals("photo") || n < 1 || n > p.optInt("photos", 1) || !size) {
			ex.text(404, "text/plain", "not found");
			return;
		}
		ex.png(m.group(1) + "o" + n, w, w * 3 / 4);
	}

	// ---- helpers ----

	private static JSONObject user(JSONObject tb, String name) {
		return Store.find(tb.optJSONArray("users"), "name", name);
	}

	/** The blog named by host ("name.tumblr.com", "name.tumblr.com/" or "name"), or null. */
	private static JSONObject blog(JSONObject tb, String host) {
		if (host == null)
			return null;
		String name = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
		if (name.endsWith(".tumblr.com"))
			name = name.substring(0, name.length() - ".tumblr.com".length());
		return Store.find(tb.optJSONArray("blogs"), "name", name);
	}

	private static String url(String name) {
		return "http://" + name + ".tumblr.com/";
	}

	private static JSONObject about(JSONObject tb, JSONObject b) throws Exception {
		String name = b.optString("name");
		int count = 0;
		for (JSONObject p : Store.list(tb.optJSONArray("posts")))
			if (name.equals(p.optString("blog")))
				count++;
		return Store.obj("name", name, "title", b.optString("title"), "url", url(name), "posts", count,
				"updated", updated(tb, name), "description", "", "ask", false, "type", "public");
	}

	private static long updated(JSONObject tb, String name) {
		long t = 0;
		for (JSONObject p : Store.list(tb.optJSONArray("posts")))
			if (name.equals(p.optString("blog")))
				t = Math.max(t, p.optLong("timestamp"));
		return t;
	}

	private static String date(long timestamp) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(timestamp * 1000));
	}

	private static int[] sizes(JSONObject tb) {
		JSONArray a = tb.optJSONArray("sizes");
		if (a == null)
			return SIZES;
		int[] s = new int[a.length()];
		for (int i = 0; i < s.length; i++)
			s[i] = a.optInt(i);
		return s;
	}

	private static int limit(Exchange ex) {
		return Math.min(20, Math.max(1, number(ex.param("limit"), 20)));
	}

	private static void ok(Exchange ex, JSONObject response) throws Exception {
		ex.json(200, Store.obj("meta", Store.obj("status", 200, "msg", "OK"), "response", response));
	}

	private static void error(Exchange ex, int status, String msg) throws Exception {
		ex.json(status, Store.obj("meta", Store.obj("status", status, "msg", msg), "response", new JSONArray()));
	}

	/** The store's consumer, and an Authorization header signed for it (Exchange.oauthSigned). */
	private static boolean signed(Exchange ex, JSONObject tb, String token_secret) throws Exception {
		return tb.optString("consumer_key").equals(ex.oauthHeader.get("oauth_consumer_key"))
				&& ex.oauthHeader.get("oauth_signature") != null
				&& ex.oauthSigned(tb.optString("consumer_secret"), token_secret);
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
