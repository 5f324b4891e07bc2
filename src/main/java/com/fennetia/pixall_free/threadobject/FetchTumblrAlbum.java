/*
 * Fetches Tumblr data on a worker thread with OAuth-signed GET requests: either the signed-in
 * user's own blogs, or one page of photos from a single blog or from the dashboard. Request
 * collects the OAuth parameters, sign adds a signature for the target URL, and its string form is
 * sent as a header by NetworkController.SendGetRequestWithHeader. Both photo modes go through
 * getPhotosByList, which pages by a post offset in steps of 15 and picks first-page or next-page
 * message codes by whether that offset is zero. Each post's photos become PhotoObjects with a
 * full-size and a thumbnail URL chosen from the listed alt sizes.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.ui.TumblrPhotoListObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchTumblrAlbum extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FetchTumblrAlbum";

    /**
     * getPhotosByList splits blog_url on "://" in both photo modes, so it must be set and hold a
     * scheme even for the dashboard, whose URL does not use it; the one-argument constructor
     * leaves it null.
     */
    private String blog_url = null;
    /**
     * Used only as the cache folder of every photo.
     */
    private String blog_id = null;
    /**
     * offset counts posts already loaded; zero marks a first page.
     */
    private int type, offset = 0;

    public FetchTumblrAlbum(Handler handler, int type) {
        super(handler);
        this.type = type;
    }

    public FetchTumblrAlbum(Handler handler, int type, String blog_url, String blog_id) {
        super(handler);
        this.type = type;
        this.blog_url = blog_url;
        this.blog_id = blog_id;
    }

    public FetchTumblrAlbum(Handler handler, int type, String blog_url, String blog_id, int offset) {
        super(handler);
        this.type = type;
        this.blog_url = blog_url;
        this.blog_id = blog_id;
        this.offset = offset;
    }

    @Override
    public void runTask() throws Exception {
        // 1: the user's own blogs
        if (type == Constant.SOURCE_TUMBLR_ALBUM) {
            // The URL signed here is the URL then requested, so the two strings must stay
            // identical.
            Request op = new Request("GET");
            op.addParameter("oauth_consumer_key", "YOUR_TUMBLR_CONSUMER_KEY");
            op.addParameter("oauth_token", SharedData.getTumblrOAuthToken());
            op.sign("http://api.tumblr.com/v2/user/info", "YOUR_TUMBLR_CONSUMER_SECRET", SharedData.getTumblrOAuthTokenSecret());

            String response = NetworkController.SendGetRequestWithHeader("http://api.tumblr.com/v2/user/info", op.toString());

            ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();

            if (response == null)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_FAILED);

            JSONObject result = new JSONObject(response);
            // Failure is judged by meta.status; a missing meta, response or user key throws
            // JSONException instead.
            if (result.getJSONObject("meta").getInt("status") != 200)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_FAILED);
            JSONArray blogs = result.getJSONObject("response").getJSONObject("user").getJSONArray("blogs");

            for (int i = 0; i < blogs.length(); i++) {
                JSONObject blog = blogs.getJSONObject(i);
                PhotoAlbumObject object = new PhotoAlbumObject();
                object.album_name = blog.getString("name");
                object.album_title = blog.getString("title");
                object.album_count = blog.getInt("posts");
                object.album_id = blog.getString("url");
                object.source_type = Constant.SOURCE_ID_TUMBLR;

                String[] data = object.album_id.split("://");
                String photo_url = String.format("http://api.tumblr.com/v2/blog/%savatar/96", data[1]);

                // URL-encoded so the slashes and colon of the URLs do not appear in the id or the
                // cache folder name.
                object.cover_id = URLEncoder.encode(photo_url);
                object.cover_url = photo_url;
                object.cache_path = String.format("/%s", URLEncoder.encode(object.album_id));

                arraylist.add(object);
            }

            handleSuccess(Constant.MSG_FETCH_TUMBLR_ALBUM_SUCCESS, arraylist);
        } else if (type == Constant.SOURCE_TUMBLR_THUMB) {
            // 2: photos of one blog
            getPhotosByList(offset);
        } else if (type == Constant.SOURCE_ID_MOST_RECENT_TUMBLR) {
            // 905: dashboard photos
            getPhotosByList(offset);
        }
    }

    /**
     * Builds the page URL for the current mode, signs and sends it, then flattens every photo of
     * every post into one list wrapped in a TumblrPhotoListObject with the offset and counts
     * needed for paging; the parameter shadows the field.
     */
    private void getPhotosByList(int offset) throws Exception {
        Request op = new Request("GET");
        op.addParameter("oauth_consumer_key", "YOUR_TUMBLR_CONSUMER_KEY");
        op.addParameter("oauth_token", SharedData.getTumblrOAuthToken());

        String[] data = blog_url.split("://");
        String request_url = null;

        // Blog mode passes the host part of blog_url, e.g. "name.tumblr.com/", and asks for 15
        // posts starting at offset.
        if (type == Constant.SOURCE_TUMBLR_THUMB)
            request_url = String.format("http://api.tumblr.com/v2/blog/%sposts/photo?api_key=%s&limit=15&offset=%d", data[1], "YOUR_TUMBLR_CONSUMER_KEY", offset);
        else if (type == Constant.SOURCE_ID_MOST_RECENT_TUMBLR) {
            // The clamp changes the local offset, so the message code and the offset stored in the
            // result use the clamped value.
            if (offset >= 250)
                offset = 250;    // dashboard offset is capped at 250
            request_url = String.format("http://api.tumblr.com/v2/user/dashboard?api_key=%s&limit=15&offset=%d", "YOUR_TUMBLR_CONSUMER_KEY", offset);
        }

        op.sign(request_url, "YOUR_TUMBLR_CONSUMER_SECRET", SharedData.getTumblrOAuthTokenSecret());

        String response = NetworkController.SendGetRequestWithHeader(request_url, op.toString());
        // Each failure below uses the first-page message when offset is 0 and the next-page
        // message otherwise.
        if (response == null) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED);
        }

        JSONObject result = new JSONObject(response);
        if (result == null || result.isNull("response")) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED);
        }

        JSONObject json_response = result.getJSONObject("response");
        if (json_response == null || json_response.isNull("posts")) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED);
        }

        TumblrPhotoListObject tumblrPhotoListObject = new TumblrPhotoListObject();

        // Only the blog endpoint's total_posts is read; dashboard results carry -1.
        if (type == Constant.SOURCE_TUMBLR_THUMB)
            tumblrPhotoListObject.total_posts = json_response.getInt("total_posts");
        else if (type == Constant.SOURCE_ID_MOST_RECENT_TUMBLR)
            tumblrPhotoListObject.total_posts = -1;

        tumblrPhotoListObject.offset = offset;

        ArrayList<PhotoObject> arraylist = new ArrayList<PhotoObject>();
        JSONArray json_posts = json_response.getJSONArray("posts");

        if (json_posts == null || json_posts.length() <= 0) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED);
        }

        // Counts posts, not photos: a post with three photos adds three items to arraylist, and a
        // post without photos adds none.
        tumblrPhotoListObject.current_posts = json_posts.length();

        for (int i = 0; i < json_posts.length(); i++) {
            JSONObject json_post = json_posts.getJSONObject(i);
            // Posts without a photos array are skipped.
            if (json_post == null || json_post.isNull("photos"))
                continue;

            String tumblr_blog_name = json_post.getString("blog_name");
            String tumblr_short_url = json_post.getString("short_url");
            JSONArray json_post_photos = json_post.getJSONArray("photos");

            if (json_post_photos == null || json_post_photos.length() <= 0)
                continue;

            for (int j = 0; j < json_post_photos.length(); j++) {
                PhotoObject object = new PhotoObject();
                object.owner_name = tumblr_blog_name;
                object.photo_name = tumblr_short_url;
                object.source_type = Constant.SOURCE_ID_TUMBLR;
                // Every photo uses blog_id as its cache folder, in dashboard mode too, where posts
                // come from many blogs.
                object.cache_path = String.format("/%s", blog_id);

                JSONObject json_photo = json_post_photos.getJSONObject(j);
                JSONArray alt_photos = json_photo.getJSONArray("alt_sizes");
                if (alt_photos == null || alt_photos.length() <= 0)
                    continue;

                Tumblr_photo original_photo = new Tumblr_photo();
                Tumblr_photo thumb_photo = new Tumblr_photo();

                // Largest size becomes the original; a 250px size is preferred for the thumbnail
                for (int k = 0; k < alt_photos.length(); k++) {
                    JSONObject alt_photo = alt_photos.getJSONObject(k);

                    // Trace with widths 1280, 500, 250, 100, taking TUMBLR_THUMBNAIL_WIDTH as 250:
                    // 1280 becomes the original, 500 fills the empty thumbnail, 250 replaces it as
                    // the preferred width, and 100 is ignored.
                    if (original_photo.width == 0) {
                        original_photo.url = alt_photo.getString("url");
                        original_photo.width = alt_photo.getInt("width");
                    } else if (original_photo.width < alt_photo.getInt("width")) {
                        // When a wider size arrives, the old original drops to thumbnail unless
                        // the preferred width was already found.
                        if (thumb_photo.width != Constant.TUMBLR_THUMBNAIL_WIDTH) {
                            thumb_photo.width = original_photo.width;
                            thumb_photo.url = original_photo.url;
                        }
                        original_photo.url = alt_photo.getString("url");
                        original_photo.width = alt_photo.getInt("width");
                    } else if (thumb_photo.width == 0) {
                        thumb_photo.url = alt_photo.getString("url");
                        thumb_photo.width = alt_photo.getInt("width");
                    } else {
                        if (alt_photo.getInt("width") == Constant.TUMBLR_THUMBNAIL_WIDTH) {
                            thumb_photo.url = alt_photo.getString("url");
                            thumb_photo.width = alt_photo.getInt("width");
                        } else {
                            // Among other sizes the wider one wins, so with no exact match the
                            // thumbnail ends as the widest size other than the original.
                            if (thumb_photo.width != Constant.TUMBLR_THUMBNAIL_WIDTH && thumb_photo.width < alt_photo.getInt("width")) {
                                thumb_photo.url = alt_photo.getString("url");
                                thumb_photo.width = alt_photo.getInt("width");
                            }
                        }
                    }
                }

                object.url = original_photo.url;
                // With a single alt size the thumbnail slot is never filled and thumb_url stays
                // null.
                object.thumb_url = thumb_photo.url;
                // photo_id is the encoded full-size URL, so the same image gets the same id on
                // every fetch.
                object.photo_id = URLEncoder.encode(object.url);
                arraylist.add(object);
            }
        }

        tumblrPhotoListObject.arraylist = arraylist;

        if (offset == 0)
            handleSuccess(Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_SUCCESS, tumblrPhotoListObject);
        else
            handleSuccess(Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_SUCCESS, tumblrPhotoListObject);
    }

    /**
     * Holds one candidate size while alt_sizes is scanned; width 0 marks that no candidate was
     * taken yet.
     */
    class Tumblr_photo {
        public String url = null;
        public int width = 0;
    }
}
