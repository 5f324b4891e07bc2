/*
 * Builds Flickr REST requests, signs and sends them, and parses the JSON replies into album or
 * photo-list objects for the caller's handler. runTask either reports one result through
 * handleSuccess or throws a CustomException carrying the failure code. The static helpers
 * getFlickrRequest, sendFlickrRequest and toPhotoList are shared with FetchFlickrSharingList, so
 * every Flickr call builds a request first, adds its own parameters, and only then signs and sends
 * it. The two constructors take user_id and album_id in opposite orders.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.FlickrPhotoListObject;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type 1 lists the photosets of user_id (1008, 4009); type 2 fetches one page of photos of the set
 * album_id (1009 / 4010 for page 1, 1023 / 4023 for later pages). The first page is built with
 * (handler, type, album_id, user_id), later pages with (handler, type, user_id, album_id, page).
 */
public class FetchFlickrAlbum extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FetchFlickrAlbum";
    /**
     * This is the number of photos asked for in each page request.
     */
    private static final int PER_PAGE = 50;

    private String album_id = null;
    private String user_id = null;
    /**
     * page stays 1 when the first constructor is used, so that request fetches the first page.
     */
    private int type, page = 1;

    public FetchFlickrAlbum(Handler handler, int type, String album_id, String user_id) {
        super(handler);
        this.type = type;
        this.album_id = album_id;
        this.user_id = user_id;
    }

    /**
     * user_id comes before album_id here, the reverse of the constructor above, so swapped
     * arguments still compile.
     */
    public FetchFlickrAlbum(Handler handler, int type, String user_id, String album_id, int page) {
        super(handler);
        this.type = type;
        this.user_id = user_id;
        this.album_id = album_id;
        this.page = page;
    }

    @Override
    public void runTask() throws Exception {
        if (type == Constant.SOURCE_FLICKR_ALBUM) {
            Request req = getFlickrRequest("flickr.photosets.getList");
            // The user_id parameter is left out of the request when it is null.
            if (user_id != null)
                req.addParameter("user_id", user_id);
            String response = sendFlickrRequest(req);
            if (response == null)
                throw new CustomException(Constant.MSG_FETCH_FLICKR_ALBUM_FAILED);

            JSONObject result = new JSONObject(response);
            // A reply without the photosets or photoset key counts as a failure, like a missing
            // response.
            if (result.isNull("photosets") || result.getJSONObject("photosets").isNull("photoset"))
                throw new CustomException(Constant.MSG_FETCH_FLICKR_ALBUM_FAILED);

            JSONArray photosets = result.getJSONObject("photosets").getJSONArray("photoset");
            ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();

            for (int i = 0; i < photosets.length(); i++) {
                JSONObject photoset = photosets.getJSONObject(i);
                PhotoAlbumObject object = new PhotoAlbumObject();
                object.album_name = photoset.getJSONObject("title").getString("_content");
                object.album_count = photoset.getInt("photos");
                object.album_id = photoset.getString("id");
                object.cover_id = photoset.getString("primary");
                // For example, user "u1" and set "s9" give the cache path "/u1/s9".
                object.cache_path = String.format("/%s/%s", user_id, object.album_id);
                object.source_type = Constant.SOURCE_ID_FLICKR;
                arraylist.add(object);
            }

            handleSuccess(Constant.MSG_FETCH_FLICKR_ALBUM_SUCCESS, arraylist);
        } else if (type == Constant.SOURCE_FLICKR_THUMB) {
            // The first page and later pages report different failure codes, so a caller can tell
            // a failed open from a failed next page.
            int fail_code = page <= 1 ? Constant.MSG_FETCH_FLICKK_ALBUM_THUMB_FAILED : Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_FAILED;
            Request req = getFlickrRequest("flickr.photosets.getPhotos");
            req.addParameter("photoset_id", album_id);
            req.addParameter("page", String.valueOf(page));
            req.addParameter("per_page", String.valueOf(PER_PAGE));
            String response = sendFlickrRequest(req);
            if (response == null)
                throw new CustomException(fail_code);

            JSONObject result = new JSONObject(response);
            if (result.isNull("photoset") || result.getJSONObject("photoset").isNull("photo"))
                throw new CustomException(fail_code);

            JSONObject photoset = result.getJSONObject("photoset");
            // The owner falls back to user_id and the owner name to null when the photoset does
            // not give them.
            FlickrPhotoListObject flickrPhotoListObject = toPhotoList(photoset, page, fail_code,
                    String.format("/%s/%s", user_id, album_id), photoset.optString("owner", user_id),
                    photoset.optString("ownername", null));

            if (page <= 1)
                handleSuccess(Constant.MSG_FETCH_FLICKR_ALBUM_THUMB_SUCCESS, flickrPhotoListObject);
            else
                handleSuccess(Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_SUCCESS, flickrPhotoListObject);
        }
    }

    /**
     * The photos of one page of a Flickr photo list ("photo" with "page", "pages" and "total"),
     * each owned by its own "owner"/"ownername" (or "username") when the list gives them per photo.
     */
    static FlickrPhotoListObject toPhotoList(JSONObject json_photos, int page, int fail_code, String cache_path,
            String owner_id, String owner_name) throws Exception {
        // An empty page counts as a failure, so asking past the last page reports fail_code.
        JSONArray photos = json_photos.getJSONArray("photo");
        if (photos.length() <= 0)
            throw new CustomException(fail_code);

        FlickrPhotoListObject flickrPhotoListObject = new FlickrPhotoListObject();
        ArrayList<PhotoObject> arraylist = new ArrayList<PhotoObject>();

        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            PhotoObject object = new PhotoObject();
            object.source_type = Constant.SOURCE_ID_FLICKR;
            object.photo_id = photo.getString("id");
            object.photo_name = photo.optString("title");
            // A per-photo owner overrides the one given for the whole list.
            object.owner_id = photo.optString("owner", owner_id);
            // The name is tried as "ownername", then "username", then the list's owner_name.
            object.owner_name = photo.optString("ownername", photo.optString("username", owner_name));
            object.cache_path = cache_path;
            arraylist.add(object);
        }

        flickrPhotoListObject.arraylist = arraylist;
        // If the reply lacks these fields, pages falls back to page and total to the count. For
        // example, page 3 with no "pages" key reports pages 3, so it looks like the last page.
        flickrPhotoListObject.page = json_photos.optInt("page", page);
        flickrPhotoListObject.pages = json_photos.optInt("pages", flickrPhotoListObject.page);
        flickrPhotoListObject.total = json_photos.optInt("total", arraylist.size());
        return flickrPhotoListObject;
    }

    /**
     * These are the parameters every call shares. Callers add their own afterwards and must not
     * sign until then.
     */
    static Request getFlickrRequest(String method) {
        Request req = new Request("GET");
        req.addParameter("method", method);
        req.addParameter("oauth_consumer_key", Constant.FLICKR_COMSUMER_KEY);
        req.addParameter("format", "json");
        req.addParameter("nojsoncallback", "1");
        req.addParameter("oauth_token", SharedData.getFlickrOAuthToken());
        return req;
    }

    static String sendFlickrRequest(Request req) {
        // Signing goes over every parameter added so far, so nothing may be added after this call.
        // A null return is treated as a failure by every caller.
        req.sign(Constant.FLICKR_REST_API_URL, Constant.FLICKR_COMSUMER_SECRET, SharedData.getFlickrOAuthTokenSecret());
        return NetworkController.getFlickrRequest(Constant.FLICKR_REST_API_URL + "?" + req.toGetString());
    }
}
