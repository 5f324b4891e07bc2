/*
 * Part of the web-services stand-in (see WebStandIn): Flickr, i.e. its OAuth 1.0a sign-in
 * (www.flickr.com/services/oauth/...), its REST API (api.flickr.com/services/rest) and its image
 * hosts (live.staticflickr.com photos, flickr.com/buddyicons), answered from the store's "flickr"
 * section:
 *   "consumer_key", "consumer_secret"   when consumer_secret is given, every call's HMAC-SHA1
 *                                        signature is checked (consumer secret & token secret)
 *   "me": "<nsid>"                      the user who approves on the authorize page
 *   "users":     [{"nsid","username","fullname","contacts":[nsids]}]
 *   "photosets": [{"id","owner","title","generate_photos"?: n}]
 *   "places":    [{"place_id","woe_name","name"?,"lat","lng","place_type_id"?: 22}]
 *   "photos":    [{"id","owner","title","set"?,"place"?,"faves"?,"date"?: "yyyy-MM-dd HH:mm:ss"}]
 * "generate_photos": n adds n photos to that set when the stand-in starts (ids set id + 0001..).
 * Sign-in: request_token issues a request token (the oauth_callback is kept with it); authorize
 * (GET ?oauth_token=) redirects to that callback with oauth_token and oauth_verifier; access_token
 * takes the request token and verifier and answers fullname, oauth_token, oauth_token_secret,
 * user_nsid, username (form-encoded). A refused step answers 401 oauth_problem=...
 * REST (?method=...): every call needs oauth_token=<an access token issued here>, else
 * {"stat":"fail","code":98}; Flickr answers its errors with HTTP 200. Methods:
 * flickr.photosets.getList (user_id, default the token's user), flickr.photosets.getPhotos
 * (photoset_id, page/per_page -> page, pages, total), flickr.contacts.getList,
 * flickr.photos.getContactsPhotos (count, newest first), flickr.interestingness.getList (photos
 * with faves, most first), flickr.photos.search (place_id, user_id), flickr.photos.getSizes,
 * flickr.places.findByLatLon (the place nearest lat/lon), flickr.places.placesForBoundingBox
 * (places inside bbox=minlon,minlat,maxlon,maxlat). Lists page by page/per_page. format=json
 * without nojsoncallback=1 is wrapped in jsonFlickrApi(...).
 * Images: https://live.staticflickr.com/{server}/{id}_{secret}_{s|q|t|m|b}.jpg (and {id}_{secret}.jpg,
 * Medium) as PNGs of the sizes getSizes lists; buddy icons http://flickr.com/buddyicons/{nsid}.jpg
 * (any farm host too) as 48x48 PNGs.
 */
package stubs.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONObject;

public final class FlickrApi implements WebStandIn.Service {
	static final String WWW = "www.flickr.com";
	static final String API = "api.flickr.com";
	static final String PHOTO_HOST = "live.staticflickr.com";
	static final String SERVER = "65535";

	// label, suffix ("" for Medium), longest side
	private static final Object[][] SIZES = {
		{ "Square", "s", 75 }, { "Large Square", "q", 150 }, { "Thumbnail", "t", 100 },
		{ "Small", "m", 240 }, { "Medium", "", 500 }, { "Large", "b", 1024 },
	};

	@Override
	public void start(Store store) {
		JSONObject fl = store.section("flickr");
		JSONArray photos = fl.optJSONArray("photos");
		if (photos == null)
			Store.put(fl, "photos", photos = new JSONArray());
		for (JSONObject set : Store.list(fl.optJSONArray("photosets"))) {
			int n = set.optInt("generate_photos", 0);
			set.remove("generate_photos");
			for (int i = 1; i <= n; i++)
				photos.put(Store.obj("id", set.optString("id") + String.format("%04d", i),
						"owner", set.optString("owner"), "set", set.optString("id"),
						"title", set.optString("title") + " " + i,
						"date", String.format("2013-05-01 %02d:%02d:00", (n - i) / 60 % 24, (n - i) % 60)));
		}
	}

	@Override
	public boolean handle(Exchange ex, Store store) throws Exception {
		JSONObject fl = store.section("flickr");
		String host = ex.host.toLowerCase(Locale.US);
		if (ex.path.startsWith("/services/oauth/") && (host.equals(WWW) || host.equals("flickr.com"))) {
			oauth(ex, store, fl, ex.path.substring("/services/oauth/".length()));
			return true;
		}
		if (host.equals(API) && ex.path.startsWith("/services/rest")) {
			rest(ex, store, fl);
			return true;
		}
		if (host.equals(PHOTO_HOST) || host.endsWith(".staticflickr.com") || host.equals("flickr.com")
				|| host.equals(WWW)) {
			image(ex, fl);
			return true;
		}
		return false;
	}

	// ---- sign-in ----

	private void oauth(Exchange ex, Store store, JSONObject fl, String step) throws Exception {
		Map<String, String> p = params(ex);
		if (step.equals("authorize")) {
			Store.Token request = store.token("flickr", "request", p.get("oauth_token"));
			if (request == null) {
				ex.text(401, "text/plain", "oauth_problem=token_rejected");
				return;
			}
			ex.redirectToCallback(request, Long.toHexString(Double.doubleToLongBits(Math.random())));
			return;
		}
		String key = fl.optString("consumer_key", null);
		if (key != null && !key.equals(p.get("oauth_consumer_key"))) {
			ex.text(401, "text/plain", "oauth_problem=consumer_key_unknown");
			return;
		}
		if (step.equals("request_token")) {
			if (!signed(ex, fl, p, "") || p.get("oauth_callback") == null) {
				ex.text(401, "text/plain", "oauth_problem=signature_invalid");
				return;
			}
			Store.Token request = store.issue("flickr", "request", fl.optString("me", null));
			request.extra.put("callback", p.get("oauth_callback"));
			ex.text(200, "text/plain", "oauth_callback_confirmed=true&oauth_token=" + request.value
					+ "&oauth_token_secret=" + request.secret);
		} else if (step.equals("access_token")) {
			Store.Token request = store.token("flickr", "request", p.get("oauth_token"));
			if (!Exchange.verified(request, p.get("oauth_verifier"))) {
				ex.text(401, "text/plain", "oauth_problem=token_rejected");
				return;
			}
			if (!signed(ex, fl, p, request.secret)) {
				ex.text(401, "text/plain", "oauth_problem=signature_invalid");
				return;
			}
			store.revoke(request.value);
			Store.Token access = store.issue("flickr", "access", request.user);
			JSONObject user = user(fl, request.user);
			ex.text(200, "text/plain", "fullname=" + Exchange.percent(user == null ? "" : user.optString("fullname"))
					+ "&oauth_token=" + access.value + "&oauth_token_secret=" + access.secret
					+ "&user_nsid=" + Exchange.percent(request.user) + "&username=" + Exchange.percent(user == null ? "" : user.optString("username")));
		} else {
			ex.text(404, "text/plain", "no such page");
		}
	}

	// ---- REST ----

	private void rest(Exchange ex, Store store, JSONObject fl) throws Exception {
		Map<String, String> p = params(ex);
		String method = p.get("method");
		Store.Token token = store.token("flickr", p.get("oauth_token"));
		JSONObject answer;
		if (token == null)
			answer = fail(98, "Invalid auth token");
		else if (!signed(ex, fl, p, token.secret))
			answer = fail(96, "Invalid signature");
		else if ("flickr.photosets.getList".equals(method))
			answer = photosetList(fl, p, p.containsKey("user_id") ? p.get("user_id") : token.user);
		else if ("flickr.photosets.getPhotos".equals(method))
			answer = photosetPhotos(fl, p);
		else if ("flickr.contacts.getList".equals(method))
			answer = contacts(fl, p, token.user);
		else if ("flickr.photos.getContactsPhotos".equals(method))
			answer = contactsPhotos(fl, p, token.user);
		else if ("flickr.interestingness.getList".equals(method))
			answer = interesting(fl, p);
		else if ("flickr.photos.search".equals(method))
			answer = search(fl, p);
		else if ("flickr.photos.getSizes".equals(method))
			answer = sizes(fl, p.get("photo_id"));
		else if ("flickr.places.findByLatLon".equals(method))
			answer = findByLatLon(fl, p);
		else if ("flickr.places.placesForBoundingBox".equals(method))
			answer = placesForBoundingBox(fl, p);
		else
			answer = fail(112, "Method \"" + method + "\" not found");
		if (!answer.has("stat"))
			answer.put("stat", "ok");
		if ("1".equals(p.get("nojsoncallback")))
			ex.json(200, answer);
		else
			ex.text(200, "text/javascript", "jsonFlickrApi(" + answer + ")");
	}

	private static JSONObject fail(int code, String message) {
		return Store.obj("stat", "fail", "code", code, "message", message);
	}

	private JSONObject photosetList(JSONObject fl, Map<String, String> p, String owner) throws Exception {
		if (user(fl, owner) == null)
			return fail(1, "User not found");
		List<JSONObject> sets = new ArrayList<JSONObject>();
		for (JSONObject s : Store.list(fl.optJSONArray("photosets")))
			if (s.optString("owner").equals(owner))
				sets.add(s);
		JSONObject page = page(p, sets.size(), 500, 500, false);
		JSONArray list = new JSONArray();
		for (JSONObject s : slice(sets, page)) {
			List<JSONObject> photos = photosOf(fl, "set", s.optString("id"));
			JSONObject primary = photos.isEmpty() ? null : photos.get(0);
			list.put(Store.obj("id", s.optString("id"), "primary", primary == null ? "0" : primary.optString("id"),
					"secret", primary == null ? "" : secret(primary.optString("id")), "server", SERVER, "farm", 66,
					"photos", photos.size(), "videos", 0, "title", Store.obj("_content", s.optString("title")),
					"description", Store.obj("_content", "")));
		}
		page.put("photoset", list);
		return Store.obj("photosets", page);
	}

	private JSONObject photosetPhotos(JSONObject fl, Map<String, String> p) throws Exception {
		JSONObject set = Store.find(fl.optJSONArray("photosets"), "id", p.get("photoset_id"));
		if (set == null)
			return fail(1, "Photoset not found");
		List<JSONObject> photos = photosOf(fl, "set", set.optString("id"));
		JSONObject page = page(p, photos.size(), 500, 500, true);
		String primary = photos.isEmpty() ? "0" : photos.get(0).optString("id");
		JSONArray list = new JSONArray();
		for (JSONObject ph : slice(photos, page)) {
			JSONObject o = photo(fl, ph, p);
			o.put("isprimary", ph.optString("id").equals(primary) ? "1" : "0");
			list.put(o);
		}
		JSONObject owner = user(fl, set.optString("owner"));
		page.put("id", set.optString("id"));
		page.put("primary", primary);
		page.put("owner", set.optString("owner"));
		page.put("ownername", owner == null ? "" : owner.optString("username"));
		page.put("title", set.optString("title"));
		page.put("photo", list);
		return Store.obj("photoset", page);
	}

	private JSONObject contacts(JSONObject fl, Map<String, String> p, String me) throws Exception {
		JSONObject u = user(fl, me);
		List<JSONObject> contacts = new ArrayList<JSONObject>();
		for (String nsid : Store.strings(u == null ? null : u.optJSONArray("contacts")))
			if (user(fl, nsid) != null)
				contacts.add(user(fl, nsid));
		JSONObject page = page(p, contacts.size(), 1000, 1000, true);
		JSONArray list = new JSONArray();
		for (JSONObject c : slice(contacts, page))
			list.put(Store.obj("nsid", c.optString("nsid"), "username", c.optString("username"),
					"realname", c.optString("fullname"), "iconserver", "1", "iconfarm", 1, "ignored", 0,
					"friend", 1, "family", 0, "location", ""));
		page.put("contact", list);
		return Store.obj("contacts", page);
	}

	/** Not paged: the newest "count" photos (10 by default, 50 at most) of the user's contacts. */
	private JSONObject contactsPhotos(JSONObject fl, Map<String, String> p, String me) throws Exception {
		JSONObject u = user(fl, me);
		List<String> contacts = Store.strings(u == null ? null : u.optJSONArray("contacts"));
		List<JSONObject> photos = new ArrayList<JSONObject>();
		for (JSONObject ph : Store.list(fl.optJSONArray("photos")))
			if (contacts.contains(ph.optString("owner")))
				photos.add(ph);
		Collections.sort(photos, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return date(b).compareTo(date(a));
			}
		});
		int count = Math.min(50, Math.max(1, number(p.get("count"), 10)));
		JSONArray list = new JSONArray();
		for (JSONObject ph : photos.subList(0, Math.min(count, photos.size()))) {
			JSONObject o = photo(fl, ph, p);
			JSONObject owner = user(fl, ph.optString("owner"));
			o.put("username", owner == null ? "" : owner.optString("username"));
			list.put(o);
		}
		return Store.obj("photos", Store.obj("photo", list));
	}

	private JSONObject interesting(JSONObject fl, Map<String, String> p) throws Exception {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		for (JSONObject ph : Store.list(fl.optJSONArray("photos")))
			if (ph.optInt("faves", 0) > 0)
				photos.add(ph);
		Collections.sort(photos, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("faves", 0) - a.optInt("faves", 0);
			}
		});
		return photoPage(fl, p, photos);
	}

	private JSONObject search(JSONObject fl, Map<String, String> p) throws Exception {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		for (JSONObject ph : Store.list(fl.optJSONArray("photos")))
			if ((p.get("place_id") == null || p.get("place_id").equals(ph.optString("place")))
					&& (p.get("user_id") == null || p.get("user_id").equals(ph.optString("owner"))))
				photos.add(ph);
		Collections.sort(photos, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return date(b).compareTo(date(a));
			}
		});
		return photoPage(fl, p, photos);
	}

	private JSONObject photoPage(JSONObject fl, Map<String, String> p, List<JSONObject> photos) throws Exception {
		JSONObject page = page(p, photos.size(), 100, 500, false);
		JSONArray list = new JSONArray();
		for (JSONObject ph : slice(photos, page))
			list.put(photo(fl, ph, p));
		page.put("photo", list);
		return Store.obj("photos", page);
	}

	private JSONObject sizes(JSONObject fl, String photo_id) throws Exception {
		JSONObject ph = Store.find(fl.optJSONArray("photos"), "id", photo_id);
		if (ph == null)
			return fail(1, "Photo not found");
		JSONArray list = new JSONArray();
		for (Object[] s : SIZES) {
			int side = (Integer) s[2];
			boolean square = ((String) s[0]).endsWith("Square");
			list.put(Store.obj("label", s[0], "width", side, "height", square ? side : side * 3 / 4,
					"source", source(photo_id, (String) s[1]),
					"url", "https://www.flickr.com/photos/" + ph.optString("owner") + "/" + photo_id + "/sizes/" + s[1] + "/",
					"media", "photo"));
		}
		return Store.obj("sizes", Store.obj("canblog", 0, "canprint", 0, "candownload", 1, "size", list));
	}

	private JSONObject findByLatLon(JSONObject fl, Map<String, String> p) throws Exception {
		double lat = decimal(p.get("lat")), lon = decimal(p.get("lon"));
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JSONObject pl : Store.list(fl.optJSONArray("places"))) {
			double d = Math.pow(pl.optDouble("lat") - lat, 2) + Math.pow((pl.optDouble("lng") - lon) * Math.cos(Math.toRadians(lat)), 2);
			if (d < best) {
				best = d;
				nearest = pl;
			}
		}
		JSONArray list = new JSONArray();
		if (nearest != null)
			list.put(place(nearest));
		return Store.obj("places", Store.obj("place", list, "latitude", lat, "longitude", lon, "accuracy", 16,
				"total", list.length()));
	}

	private JSONObject placesForBoundingBox(JSONObject fl, Map<String, String> p) throws Exception {
		String[] box = p.get("bbox") == null ? new String[0] : p.get("bbox").split(",");
		if (box.length != 4)
			return fail(2, "Invalid bbox");
		double minLon = decimal(box[0]), minLat = decimal(box[1]), maxLon = decimal(box[2]), maxLat = decimal(box[3]);
		int type = number(p.get("place_type_id"), 0);
		JSONArray list = new JSONArray();
		for (JSONObject pl : Store.list(fl.optJSONArray("places")))
			if (pl.optDouble("lat") >= minLat && pl.optDouble("lat") <= maxLat && pl.optDouble("lng") >= minLon
					&& pl.optDouble("lng") <= maxLon && (type == 0 || pl.optInt("place_type_id", 22) == type))
				list.put(place(pl));
		return Store.obj("places", Store.obj("place", list, "bbox", p.get("bbox"), "total", list.length()));
	}

	// ---- images ----

	private void image(Exchange ex, JSONObject fl) throws Exception {
		String path = ex.path;
		int b = path.indexOf("/buddyicons/");
		if (b >= 0 && path.endsWith(".jpg")) {
			String nsid = path.substring(b + "/buddyicons/".length(), path.length() - 4);
			if (user(fl, nsid) != null) {
				ex.png(nsid, 48, 48);
				return;
			}
		} else if (path.endsWith(".jpg")) {
			String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			String[] parts = name.split("_");
			JSONObject ph = parts.length < 2 ? null : Store.find(fl.optJSONArray("photos"), "id", parts[0]);
			if (ph != null && parts[1].equals(secret(parts[0])))
				for (Object[] s : SIZES)
					if (s[1].equals(parts.length > 2 ? parts[2] : "")) {
						int side = (Integer) s[2];
						ex.png(parts[0], side, ((String) s[0]).endsWith("Square") ? side : side * 3 / 4);
						return;
					}
		}
		ex.text(404, "text/plain", "no such image");
	}

	// ---- the store ----

	private static JSONObject user(JSONObject fl, String nsid) {
		return Store.find(fl.optJSONArray("users"), "nsid", nsid);
	}

	private static List<JSONObject> photosOf(JSONObject fl, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject ph : Store.list(fl.optJSONArray("photos")))
			if (value.equals(ph.optString(key)))
				l.add(ph);
		return l;
	}

	private static JSONObject photo(JSONObject fl, JSONObject ph, Map<String, String> p) throws Exception {
		String id = ph.optString("id");
		JSONObject o = Store.obj("id", id, "owner", ph.optString("owner"), "secret", secret(id), "server", SERVER,
				"farm", 66, "title", ph.optString("title"), "ispublic", 1, "isfriend", 0, "isfamily", 0);
		String extras = p.get("extras") == null ? "" : p.get("extras");
		if (extras.contains("owner_name")) {
			JSONObject owner = user(fl, ph.optString("owner"));
			o.put("ownername", owner == null ? "" : owner.optString("username"));
		}
		return o;
	}

	private static JSONObject place(JSONObject pl) {
		return Store.obj("place_id", pl.optString("place_id"), "woeid", pl.optString("woeid", pl.optString("place_id")),
				"latitude", pl.optDouble("lat"), "longitude", pl.optDouble("lng"),
				"place_url", "/" + pl.optString("woe_name").replace(' ', '+'), "place_type", "neighbourhood",
				"place_type_id", pl.optInt("place_type_id", 22), "timezone", "UTC",
				"name", pl.optString("name", pl.optString("woe_name")), "woe_name", pl.optString("woe_name"));
	}

	private static String date(JSONObject ph) {
		return ph.optString("date", "2013-01-01 00:00:00");
	}

	/** The photo's secret: derived from its id, so every URL handed out can be checked. */
	static String secret(String photo_id) {
		return String.format("%010x", (photo_id.hashCode() & 0xffffffffL) * 31 + 7).substring(0, 10);
	}

	static String source(String photo_id, String suffix) {
		return "https://" + PHOTO_HOST + "/" + SERVER + "/" + photo_id + "_" + secret(photo_id)
				+ (suffix.length() > 0 ? "_" + suffix : "") + ".jpg";
	}

	/** page, pages, perpage, total (and per_page when withPerPage) for n items. */
	private static JSONObject page(Map<String, String> p, int n, int perPageDefault, int perPageMax, boolean withPerPage) {
		int per = Math.min(perPageMax, Math.max(1, number(p.get("per_page"), perPageDefault)));
		int pages = Math.max(1, (n + per - 1) / per);
		int page = Math.max(1, number(p.get("page"), 1));
		JSONObject o = Store.obj("page", page, "pages", pages, "perpage", per, "total", n);
		if (withPerPage)
			Store.put(o, "per_page", per);
		return o;
	}

	private static List<JSONObject> slice(List<JSONObject> items, JSONObject page) {
		int per = page.optInt("perpage"), from = (page.optInt("page") - 1) * per;
		return from >= items.size() ? new ArrayList<JSONObject>() : items.subList(from, Math.min(items.size(), from + per));
	}

	// ---- OAuth 1.0a ----

	/** The query/form parameters with any oauth_* of an Authorization header. */
	private static Map<String, String> params(Exchange ex) {
		Map<String, String> p = new LinkedHashMap<String, String>(ex.params);
		for (Map.Entry<String, String> e : ex.oauthHeader.entrySet())
			if (!p.containsKey(e.getKey()))
				p.put(e.getKey(), e.getValue());
		return p;
	}

	/** HMAC-SHA1 check (Exchange.oauthSigned) when the store names a consumer secret; true otherwise. */
	private static boolean signed(Exchange ex, JSONObject fl, Map<String, String> p, String tokenSecret) throws Exception {
		String consumerSecret = fl.optString("consumer_secret", null);
		return consumerSecret == null || ("HMAC-SHA1".equals(p.get("oauth_signature_method"))
				&& p.get("oauth_signature") != null && ex.oauthSigned(consumerSecret, tokenSecret));
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static double decimal(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
