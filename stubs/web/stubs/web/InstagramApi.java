/*
 * Part of the web-services stand-in (see WebStandIn): Instagram's API v1 (api.instagram.com), its
 * sign-in page (instagram.com/oauth/authorize, implicit flow) and its image host
 * (scontent.cdninstagram.com), answered from the store's "instagram" section:
 *   "me": "<user id>",                   the user who signs in at the authorize page
 *   "users":     [{"id","username","full_name","follows":[ids]?,"generate_media": n?}]
 *   "media":     [{"id","user","type": "image"|"video"?,"caption"?,"location"?,"created_time"?}]
 *   "locations": [{"id","name","latitude","longitude"}]
 *   "follows_per_page": n?               page size of v1/users/{id}/follows (default 50)
 * "generate_media": n adds n images of that user when the stand-in starts (ids {user}{0001..}_{user},
 * the higher number the newer).
 * Sign-in: GET instagram.com/oauth/authorize/?client_id&redirect_uri&response_type=token issues an
 * access token for "me" and redirects (302) to redirect_uri#access_token=<token>.
 * Every v1 request needs access_token=<an issued token>: missing -> 400, not issued -> 401, each with
 * Instagram's {"meta":{"error_type","code","error_message"}}. "self" is the token's user.
 * Endpoints: v1/users/{id}/ (the record with counts), v1/users/{id}/media/recent/ and
 * v1/users/self/feed/ (the user's own and followed users' media), v1/locations/{id}/media/recent:
 * newest first, count (default 20) and max_id (the items after that id), pagination.next_max_id and
 * next_url while more follow, else an empty pagination; v1/users/{id}/follows: cursor paging with
 * pagination.next_url; v1/locations/search: lat, lng, distance in metres (default 1000, at most
 * 5000), nearest first.
 * Image URLs: https://scontent.cdninstagram.com/media/{media id}_{t|l|s}.jpg (thumbnail 150,
 * low_resolution 306, standard_resolution 612) and .../profiles/{user id}.jpg (150); the host serves
 * each as PNG bytes. Video items carry only their cover images (no video URLs).
 */
package stubs.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes each request by host. The image host serves PNG bytes for known profile or media ids. The
 * authorize path is accepted on both the sign-in host and the API host. Every other API path must
 * start with v1 and carry an issued token before it is split into route, id and edge. Media lists
 * come from sorted, which orders all media newest first on every call, and mediaPage slices them
 * after max_id; follows pages by a numeric cursor over the followed ids still found in the store.
 */
public final class InstagramApi implements WebStandIn.Service {
	static final String API = "api.instagram.com";
	static final String SIGN_IN = "instagram.com";
	static final String IMAGE_HOST = "scontent.cdninstagram.com";

	@Override
	public void start(Store store) {
		JSONObject ig = store.section("instagram");
		JSONArray media = ig.optJSONArray("media");
		if (media == null)
			Store.put(ig, "media", media = new JSONArray());
		for (JSONObject user : Store.list(ig.optJSONArray("users"))) {
			int n = user.optInt("generate_media", 0);
			user.remove("generate_media");
			String id = user.optString("id");
			for (int i = 1; i <= n; i++)
				media.put(Store.obj("id", id + String.format("%04d", i) + "_" + id, "user", id, "type", "image",
						"caption", user.optString("username") + " #" + i,
						"created_time", String.valueOf(1370000000L + i * 3600L)));
		}
	}

	@Override
	public boolean handle(Exchange ex, Store store) throws Exception {
		JSONObject ig = store.section("instagram");
		if (ex.host.equals(IMAGE_HOST)) {
			image(ex, ig);
			return true;
		}
		List<String> segs = new ArrayList<String>();
		for (String s : ex.path.split("/"))
			if (s.length() > 0)
				segs.add(s);
		if ((ex.host.equals(SIGN_IN) || ex.host.equals(API)) && segs.size() == 2
				&& segs.get(0).equals("oauth") && segs.get(1).equals("authorize")) {
			authorize(ex, store, ig);
			return true;
		}
		if (!ex.host.equals(API))
			return false;
		if (segs.isEmpty() || !segs.get(0).equals("v1")) {
			error(ex, 404, "APINotFoundError", "invalid endpoint");
			return true;
		}
		String value = ex.param("access_token");
		if (value == null || value.length() == 0) {
			error(ex, 400, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
			return true;
		}
		Store.Token token = store.token("instagram", value);
		if (token == null) {
			error(ex, 401, "OAuthAccessTokenException", "The access_token provided is invalid.");
			return true;
		}
		String route = segs.size() > 1 ? segs.get(1) : "";
		String id = segs.size() > 2 ? segs.get(2) : null;
		String edge = "";
		for (String s : segs.subList(Math.min(3, segs.size()), segs.size()))
			edge += (edge.length() > 0 ? "/" : "") + s;
		if (route.equals("users") && id != null) {
			if (id.equals("self"))
				id = token.user;
			JSONObject user = Store.find(ig.optJSONArray("users"), "id", id);
			if (user == null) {
				error(ex, 400, "APINotFoundError", "this user does not exist");
				return true;
			}
			if (edge.equals(""))
				ok(ex, record(ig, user), null);
			else if (edge.equals("media/recent"))
				mediaPage(ex, ig, userMedia(ig, id));
			else if (edge.equals("feed") && id.equals(token.user))
				mediaPage(ex, ig, feed(ig, user));
			else if (edge.equals("follows"))
				follows(ex, ig, user);
			else
				error(ex, 404, "APINotFoundError", "invalid endpoint");
		} else if (route.equals("locations") && "search".equals(id) && edge.equals("")) {
			search(ex, ig);
		} else if (route.equals("locations") && id != null && edge.equals("media/recent")) {
			if (Store.find(ig.optJSONArray("locations"), "id", id) == null) {
				error(ex, 400, "APINotFoundError", "invalid location id");
				return true;
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : sorted(ig))
				if (id.equals(m.optString("location")))
					l.add(m);
			mediaPage(ex, ig, l);
		} else {
			error(ex, 404, "APINotFoundError", "invalid endpoint");
		}
		return true;
	}

	// ---- sign-in ----

	private void authorize(Exchange ex, Store store, JSONObject ig) throws Exception {
		String redirect = ex.param("redirect_uri");
		if (ex.param("client_id") == null || ex.param("client_id").length() == 0 || redirect == null || redirect.length() == 0) {
			error(ex, 400, "OAuthException", "You must include a valid client_id, response_type, and redirect_uri parameters");
			return;
		}
		if (!"token".equals(ex.param("response_type"))) {
			ex.redirect(redirect + "?error=unsupported_response_type&error_description=" + Exchange.encode("only the implicit flow"));
			return;
		}
		String me = ig.optString("me", null);
		if (me == null || Store.find(ig.optJSONArray("users"), "id", me) == null) {
			ex.redirect(redirect + "?error=access_denied&error_reason=user_denied");
			return;
		}
		// The real page asks the user to sign in and approve the app; here the token for "me" is
		// issued at once, and client_id and redirect_uri are only checked for being present, not
		// matched against a registered app.
		ex.redirect(redirect + "#access_token=" + store.issue("instagram", "access", me).value);
	}

	// ---- answers ----

	private static void ok(Exchange ex, Object data, JSONObject pagination) throws Exception {
		JSONObject o = new JSONObject();
		if (pagination != null)
			o.put("pagination", pagination);
		o.put("meta", Store.obj("code", 200));
		o.put("data", data);
		ex.json(200, o);
	}

	private static void error(Exchange ex, int status, String type, String message) throws Exception {
		ex.json(status, Store.obj("meta", Store.obj("error_type", type, "code", status, "error_message", message)));
	}

	/** Newest first from max_id on, count items; next_max_id while more follow. */
	private void mediaPage(Exchange ex, JSONObject ig, List<JSONObject> items) throws Exception {
		int count = Math.max(1, number(ex.param("count"), 20));
		int from = 0;
		String max_id = ex.param("max_id");
		if (max_id != null) {
			from = items.size();
			for (int i = 0; i < items.size(); i++)
				if (max_id.equals(items.get(i).optString("id")))
					from = i + 1;
		}
		JSONArray data = new JSONArray();
		int to = Math.min(items.size(), from + count);
		for (int i = from; i < to; i++)
			data.put(media(ig, items.get(i)));
		JSONObject pagination = new JSONObject();
		if (to < items.size()) {
			String next = items.get(to - 1).optString("id");
			Map<String, String> params = new LinkedHashMap<String, String>(ex.params);
			params.put("max_id", next);
			pagination.put("next_url", "https://" + API + ex.path + "?" + Exchange.query(params));
			pagination.put("next_max_id", next);
		}
		ok(ex, data, pagination);
	}

	private void follows(Exchange ex, JSONObject ig, JSONObject user) throws Exception {
		int per = Math.max(1, ig.optInt("follows_per_page", 50));
		int cursor = number(ex.param("cursor"), 0);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String f : Store.strings(user.optJSONArray("follows"))) {
			JSONObject u = Store.find(ig.optJSONArray("users"), "id", f);
			if (u != null)
				l.add(u);
		}
		JSONArray data = new JSONArray();
		for (int i = cursor; i < Math.min(l.size(), cursor + per); i++)
			data.put(brief(l.get(i)));
		JSONObject pagination = new JSONObject();
		if (cursor + per < l.size()) {
			Map<String, String> params = new LinkedHashMap<String, String>(ex.params);
			params.put("cursor", String.valueOf(cursor + per));
			pagination.put("next_url", "https://" + API + ex.path + "?" + Exchange.query(params));
			pagination.put("next_cursor", String.valueOf(cursor + per));
		}
		ok(ex, data, pagination);
	}

	private void search(Exchange ex, JSONObject ig) throws Exception {
		double lat, lng;
		try {
			lat = Double.parseDouble(ex.param("lat"));
			lng = Double.parseDouble(ex.param("lng"));
		} catch (RuntimeException e) {
			error(ex, 400, "APIInvalidParametersError", "missing lat and lng");
			return;
		}
		final double distance = Math.min(5000, number(ex.param("distance"), 1000));
		final Map<JSONObject, Double> metres = new LinkedHashMap<JSONObject, Double>();
		for (JSONObject loc : Store.list(ig.optJSONArray("locations"))) {
			double d = metres(lat, lng, loc.optDouble("latitude"), loc.optDouble("longitude"));
			if (d <= distance)
				metres.put(loc, d);
		}
		List<JSONObject> l = new ArrayList<JSONObject>(metres.keySet());
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(metres.get(a), metres.get(b));
			}
		});
		JSONArray data = new JSONArray();
		for (JSONObject loc : l)
			data.put(location(loc));
		ok(ex, data, null);
	}

	private void image(Exchange ex, JSONObject ig) throws Exception {
		String name = ex.path.substring(1);
		if (name.startsWith("profiles/") && name.endsWith(".jpg")) {
			String id = name.substring(9, name.length() - 4);
			if (Store.find(ig.optJSONArray("users"), "id", id) != null) {
				ex.png(id, 150, 150);
				return;
			}
		} else if (name.startsWith("media/") && name.endsWith(".jpg") && name.lastIndexOf('_') > 6) {
			int u = name.lastIndexOf('_');
			String id = name.substring(6, u);
			String variant = name.substring(u + 1, name.length() - 4);
			int size = variant.equals("t") ? 150 : variant.equals("l") ? 306 : variant.equals("s") ? 612 : 0;
			if (size > 0 && Store.find(ig.optJSONArray("media"), "id", id) != null) {
				ex.png(id, size, size);
				return;
			}
		}
		ex.text(404, "text/plain", "no such image");
	}

	// ---- the store ----

	private static String picture(String user_id) {
		return "https://" + IMAGE_HOST + "/profiles/" + user_id + ".jpg";
	}

	private static JSONObject brief(JSONObject u) {
		return Store.obj("id", u.optString("id"), "username", u.optString("username"),
				"full_name", u.optString("full_name"), "profile_picture", picture(u.optString("id")));
	}

	private static JSONObject record(JSONObject ig, JSONObject u) throws Exception {
		JSONObject r = brief(u);
		int followed_by = 0;
		for (JSONObject o : Store.list(ig.optJSONArray("users")))
			if (Store.strings(o.optJSONArray("follows")).contains(u.optString("id")))
				followed_by++;
		r.put("bio", u.optString("bio"));
		r.put("website", u.optString("website"));
		r.put("counts", Store.obj("media", userMedia(ig, u.optString("id")).size(),
				"follows", Store.strings(u.optJSONArray("follows")).size(), "followed_by", followed_by));
		return r;
	}

	private static JSONObject location(JSONObject loc) {
		return Store.obj("id", loc.optString("id"), "name", loc.optString("name"),
				"latitude", loc.optDouble("latitude"), "longitude", loc.optDouble("longitude"));
	}

	private static JSONObject media(JSONObject ig, JSONObject m) throws Exception {
		String id = m.optString("id");
		JSONObject owner = Store.find(ig.optJSONArray("users"), "id", m.optString("user"));
		JSONObject user = owner == null ? Store.obj("id", m.optString("user"), "username", "", "full_name", "",
				"profile_picture", picture(m.optString("user"))) : brief(owner);
		String created = m.optString("created_time", "1360000000");
		// The link uses the media id, whereas real Instagram links end in a short code. Likes and
		// comments counts are always 0, tags always empty and filter always Normal in this stub,
		// unlike the real API, which reports each item's own.
		JSONObject r = Store.obj("id", id, "type", m.optString("type", "image"), "created_time", created,
				"link", "https://instagram.com/p/" + id + "/", "user", user, "filter", "Normal",
				"tags", new JSONArray(), "likes", Store.obj("count", 0), "comments", Store.obj("count", 0));
		r.put("caption", m.has("caption") ? Store.obj("id", id + "1", "text", m.optString("caption"),
				"created_time", created, "from", user) : JSONObject.NULL);
		r.put("images", Store.obj("thumbnail", size(id, "t", 150), "low_resolution", size(id, "l", 306),
				"standard_resolution", size(id, "s", 612)));
		JSONObject loc = Store.find(ig.optJSONArray("locations"), "id", m.optString("location", null));
		r.put("location", loc == null ? JSONObject.NULL : location(loc));
		return r;
	}

	private static JSONObject size(String id, String variant, int px) {
		return Store.obj("url", "https://" + IMAGE_HOST + "/media/" + id + "_" + variant + ".jpg", "width", px, "height", px);
	}

	/** All media, newest first (created_time, then id). */
	private static List<JSONObject> sorted(JSONObject ig) {
		List<JSONObject> l = Store.list(ig.optJSONArray("media"));
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.optLong("created_time", 1360000000L), a.optLong("created_time", 1360000000L));
				return c != 0 ? c : b.optString("id").compareTo(a.optString("id"));
			}
		});
		return l;
	}

	private static List<JSONObject> userMedia(JSONObject ig, String user_id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : sorted(ig))
			if (user_id.equals(m.optString("user")))
				l.add(m);
		return l;
	}

	/** The user's own media and that of the users they follow. */
	private static List<JSONObject> feed(JSONObject ig, JSONObject user) {
		List<String> who = Store.strings(user.optJSONArray("follows"));
		who.add(user.optString("id"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : sorted(ig))
			if (who.contains(m.optString("user")))
				l.add(m);
		return l;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
