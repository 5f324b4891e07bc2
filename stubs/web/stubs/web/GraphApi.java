/*
 * Part of the web-services stand-in (see WebStandIn): the Facebook Graph API (graph.facebook.com)
 * and its photo host (scontent.fbcdn.net), answered from the store's "facebook" section:
 *   "me": "<user id>",                       the user signed in through com.facebook.Session
 *   "users":    [{"id","name","friends":[ids],"likes":[page ids]}]   (friendship counts both ways)
 *   "pages":    [{"id","name","category"}]
 *   "albums":   [{"id","from","name","cover_photo"?,"generate_photos"?: n}]
 *   "photos":   [{"id","album","from","name"?,"tags":[user ids]?,"created_time"?}]
 *   "comments": [{"id","photo","from","message","like_count"?,"created_time"?}]
 * "generate_photos": n adds n photos to that album when the stand-in starts (ids album id + 0001..).
 * At start a token is issued for "me" and put in the System property pixall.facebook.token.
 * Every Graph request needs access_token=<an issued token> (else 401) except {id}/picture; "me" is
 * the token's user. Edges: {id} (fields), {id}/albums, {id}/photos (an album's photos, the photos a
 * user is tagged in, a page's photos), me/home/photos (photos of friends and liked pages, newest
 * first), {id}/friends, {id}/likes, {id}/comments, {id}/picture (image bytes). Lists page by limit
 * (default 25) and offset with paging.next; album counts and covers are computed per request.
 * Photo URLs are https://scontent.fbcdn.net/{id}_{s|a|n}.jpg (small, album thumb, normal), avatars
 * .../{id}_q.jpg; the photo host serves every variant as PNG bytes.
 */
package stubs.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes each request by host. Names on the photo host go to photoHost. Graph paths are split into
 * an id and a lower-cased edge, and "me" becomes the token's user. The picture edge is answered
 * before the token and object checks, so it needs no token. Listing edges rebuild their full list
 * from the store on every call, page slices it, and fields trims each record to id plus the
 * requested names.
 */
public final class GraphApi implements WebStandIn.Service {
	static final String GRAPH = "graph.facebook.com";
	static final String PHOTO_HOST = "scontent.fbcdn.net";
	public static final String TOKEN_PROPERTY = "pixall.facebook.token";

	@Override
	public void start(Store store) {
		JSONObject fb = store.section("facebook");
		JSONArray photos = fb.optJSONArray("photos");
		if (photos == null)
			Store.put(fb, "photos", photos = new JSONArray());
		for (JSONObject album : Store.list(fb.optJSONArray("albums"))) {
			int n = album.optInt("generate_photos", 0);
			album.remove("generate_photos");
			for (int i = 1; i <= n; i++)
				photos.put(Store.obj("id", album.optString("id") + String.format("%04d", i),
						"album", album.optString("id"), "from", album.optString("from"),
						"name", album.optString("name") + " " + i,
						"created_time", String.format("2013-05-01T%02d:%02d:00+0000", (n - i) / 60 % 24, (n - i) % 60)));
		}
		String me = fb.optString("me", null);
		if (me != null)
			WebStandIn.setProperty(TOKEN_PROPERTY, store.issue("facebook", "access", me).value);
	}

	@Override
	public boolean handle(Exchange ex, Store store) throws Exception {
		JSONObject fb = store.section("facebook");
		if (ex.host.equals(PHOTO_HOST)) {
			photoHost(ex, fb);
			return true;
		}
		if (!ex.host.equals(GRAPH))
			return false;
		List<String> segs = new ArrayList<String>();
		for (String s : ex.path.split("/"))
			if (s.length() > 0)
				segs.add(s);
		Store.Token token = store.token("facebook", ex.param("access_token"));
		if (segs.isEmpty()) {
			error(ex, 404, "Unsupported get request.", 100);
			return true;
		}
		String id = segs.get(0);
		if (id.equals("me"))
			id = token == null ? null : token.user;
		String edge = "";
		for (String s : segs.subList(1, segs.size()))
			edge += (edge.length() > 0 ? "/" : "") + s.toLowerCase();
		// The real Graph API answers {id}/picture with a redirect to the image unless
		// redirect=false is given; this stub writes the image bytes at once and ignores any
		// redirect parameter.
		if (edge.equals("picture")) {
			picture(ex, fb, id);
			return true;
		}
		if (token == null) {
			error(ex, 401, "Invalid OAuth access token.", 190);
			return true;
		}
		if (kind(fb, id) == null) {
			error(ex, 404, "Unsupported get request. Object with ID '" + segs.get(0) + "' does not exist.", 100);
			return true;
		}
		List<JSONObject> items;
		if (edge.equals(""))
			items = null;
		else if (edge.equals("albums"))
			items = albums(fb, id);
		else if (edge.equals("photos"))
			items = photos(fb, id);
		else if (edge.equals("home/photos"))
			items = home(fb, id);
		else if (edge.equals("friends"))
			items = friends(fb, id);
		else if (edge.equals("likes"))
			items = likes(fb, id);
		else if (edge.equals("comments"))
			items = comments(fb, id);
		else {
			error(ex, 404, "Unknown path components: /" + edge, 2500);
			return true;
		}
		if (edge.equals(""))
			ex.json(200, fields(ex, object(fb, id)));
		else
			page(ex, items);
		return true;
	}

	// ---- answers ----

	private void page(Exchange ex, List<JSONObject> items) throws Exception {
		int limit = Math.max(1, number(ex.param("limit"), 25));
		int offset = number(ex.param("offset"), 0);
		JSONArray data = new JSONArray();
		for (int i = offset; i < Math.min(items.size(), offset + limit); i++)
			data.put(fields(ex, items.get(i)));
		JSONObject answer = Store.obj("data", data);
		JSONObject paging = new JSONObject();
		if (offset + limit < items.size())
			Store.put(paging, "next", link(ex, offset + limit));
		if (offset > 0)
			Store.put(paging, "previous", link(ex, Math.max(0, offset - limit)));
		if (paging.length() > 0)
			Store.put(answer, "paging", paging);
		ex.json(200, answer);
	}

	private String link(Exchange ex, int offset) {
		Map<String, String> params = new LinkedHashMap<String, String>(ex.params);
		params.put("offset", String.valueOf(offset));
		return "https://" + GRAPH + ex.path + "?" + Exchange.query(params);
	}

	private JSONObject fields(Exchange ex, JSONObject full) throws Exception {
		String fields = ex.param("fields");
		if (fields == null)
			return full;
		JSONObject o = new JSONObject();
		Set<String> wanted = new LinkedHashSet<String>(Arrays.asList(("id," + fields).split(",")));
		for (String f : wanted)
			if (full.has(f.trim()))
				o.put(f.trim(), full.get(f.trim()));
		return o;
	}

	private void picture(Exchange ex, JSONObject fb, String id) throws Exception {
		String kind = kind(fb, id);
		if (kind == null || kind.equals("albums")) {
			error(ex, 404, "Unsupported get request.", 100);
			return;
		}
		String type = ex.param("type");
		int size = "normal".equals(type) ? 100 : "large".equals(type) ? 200 : 50;
		ex.png(id, size, kind.equals("photos") ? size * 3 / 4 : size);
	}

	private void photoHost(Exchange ex, JSONObject fb) throws Exception {
		String name = ex.path.substring(1);
		int u = name.lastIndexOf('_');
		String kind = u < 0 || !name.endsWith(".jpg") ? null : kind(fb, name.substring(0, u));
		String variant = u < 0 ? "" : name.substring(u + 1, name.length() - 4);
		int width = variant.equals("s") ? 96 : variant.equals("a") ? 160 : variant.equals("n") ? 480 : variant.equals("q") ? 100 : 0;
		if (kind == null || kind.equals("albums") || width == 0) {
			ex.text(404, "text/plain", "no such image");
			return;
		}
		ex.png(name.substring(0, u), width, kind.equals("photos") ? width * 3 / 4 : width);
	}

	private static void error(Exchange ex, int status, String message, int code) throws Exception {
		ex.json(status, Store.obj("error", Store.obj("message", message,
				"type", code == 190 ? "OAuthException" : "GraphMethodException", "code", code)));
	}

	// ---- the store ----

	/** "users", "pages", "albums", "photos" or null. */
	private static String kind(JSONObject fb, String id) {
		for (String k : new String[] { "users", "pages", "albums", "photos" })
			if (id != null && Store.find(fb.optJSONArray(k), "id", id) != null)
				return k;
		return null;
	}

	private static String image(String id, String variant) {
		return "https://" + PHOTO_HOST + "/" + id + "_" + variant + ".jpg";
	}

	private static JSONObject who(JSONObject fb, String id) {
		JSONObject o = Store.find(fb.optJSONArray("users"), "id", id);
		if (o == null)
			o = Store.find(fb.optJSONArray("pages"), "id", id);
		return Store.obj("id", id, "name", o == null ? "" : o.optString("name"));
	}

	private static JSONObject object(JSONObject fb, String id) throws Exception {
		String kind = kind(fb, id);
		JSONObject o = Store.find(fb.optJSONArray(kind), "id", id);
		if (kind.equals("photos"))
			return photo(fb, o);
		if (kind.equals("albums"))
			return album(fb, o);
		// is_silhouette is always false in this stub, unlike the real API, which sets it true for
		// users without a profile photo.
		JSONObject r = Store.obj("id", id, "name", o.optString("name"),
				"picture", Store.obj("data", Store.obj("url", image(id, "q"), "is_silhouette", false)));
		if (kind.equals("pages"))
			r.put("category", o.optString("category"));
		return r;
	}

	private static JSONObject photo(JSONObject fb, JSONObject p) throws Exception {
		String id = p.optString("id");
		// Every photo reports 480 by 360 in this stub, whatever its image, while the real API
		// gives each photo its own dimensions.
		JSONObject r = Store.obj("id", id, "from", who(fb, p.optString("from")),
				"picture", image(id, "s"), "source", image(id, "n"), "width", 480, "height", 360,
				"created_time", p.optString("created_time", "2013-01-01T00:00:00+0000"));
		if (p.has("name"))
			r.put("name", p.optString("name"));
		JSONObject album = Store.find(fb.optJSONArray("albums"), "id", p.optString("album", null));
		if (album != null)
			r.put("album", Store.obj("id", album.optString("id"), "name", album.optString("name")));
		return r;
	}

	private static List<JSONObject> albumPhotos(JSONObject fb, String album_id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list(fb.optJSONArray("photos")))
			if (album_id.equals(p.optString("album")))
				l.add(p);
		return l;
	}

	/**
	 * Count and cover only when the album has photos, as the Graph API leaves them out; a cover
	 * photo set in the store that is no longer among the album's photos is left out too.
	 */
	private static JSONObject album(JSONObject fb, JSONObject a) throws Exception {
		String id = a.optString("id");
		// The album type is always normal in this stub; the real API also reports other types,
		// such as profile or mobile albums.
		JSONObject r = Store.obj("id", id, "from", who(fb, a.optString("from")), "name", a.optString("name"), "type", "normal");
		List<JSONObject> photos = albumPhotos(fb, id);
		if (!photos.isEmpty()) {
			r.put("count", photos.size());
			String cover = a.optString("cover_photo", photos.get(0).optString("id"));
			for (JSONObject p : photos)
				if (p.optString("id").equals(cover)) {
					r.put("cover_photo", cover);
					r.put("picture", image(cover, "s"));
				}
		}
		return r;
	}

	private static List<JSONObject> albums(JSONObject fb, String owner) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : Store.list(fb.optJSONArray("albums")))
			if (owner.equals(a.optString("from")))
				l.add(album(fb, a));
		return l;
	}

	private static List<JSONObject> photos(JSONObject fb, String id) throws Exception {
		String kind = kind(fb, id);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list(fb.optJSONArray("photos"))) {
			boolean in = kind.equals("albums") ? id.equals(p.optString("album"))
					: kind.equals("users") ? Store.strings(p.optJSONArray("tags")).contains(id)
					: kind.equals("pages") && id.equals(p.optString("from"));
			if (in)
				l.add(photo(fb, p));
		}
		return l;
	}

	private static List<JSONObject> home(JSONObject fb, String user) throws Exception {
		Set<String> followed = new LinkedHashSet<String>();
		for (JSONObject f : friends(fb, user))
			followed.add(f.optString("id"));
		for (JSONObject f : likes(fb, user))
			followed.add(f.optString("id"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list(fb.optJSONArray("photos")))
			if (followed.contains(p.optString("from"))) {
				JSONObject r = photo(fb, p);
				if (p.has("name"))
					r.put("message", p.optString("name"));
				l.add(r);
			}
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("created_time").compareTo(a.optString("created_time"));
			}
		});
		return l;
	}

	private static List<JSONObject> friends(JSONObject fb, String user) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject me = Store.find(fb.optJSONArray("users"), "id", user);
		if (me == null)
			return l;
		List<String> mine = Store.strings(me.optJSONArray("friends"));
		for (JSONObject u : Store.list(fb.optJSONArray("users")))
			if (!u.optString("id").equals(user)
					&& (mine.contains(u.optString("id")) || Store.strings(u.optJSONArray("friends")).contains(user)))
				l.add(Store.obj("id", u.optString("id"), "name", u.optString("name")));
		return l;
	}

	private static List<JSONObject> likes(JSONObject fb, String user) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject me = Store.find(fb.optJSONArray("users"), "id", user);
		if (me == null)
			return l;
		for (String page_id : Store.strings(me.optJSONArray("likes"))) {
			JSONObject p = Store.find(fb.optJSONArray("pages"), "id", page_id);
			if (p != null)
				l.add(Store.obj("id", page_id, "name", p.optString("name"), "category", p.optString("category")));
		}
		return l;
	}

	private static List<JSONObject> comments(JSONObject fb, String photo_id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : Store.list(fb.optJSONArray("comments")))
			if (photo_id.equals(c.optString("photo")))
				l.add(Store.obj("id", c.optString("id"), "from", who(fb, c.optString("from")),
						"message", c.optString("message"), "like_count", c.optInt("like_count", 0),
						"created_time", c.optString("created_time", "2013-01-01T00:00:00+0000")));
		return l;
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
