/*
 * Loads every Tumblr blog the signed-in user follows, page by page, with OAuth-signed GET
 * requests. runTask keeps calling getBlogsByList with the next offset, and each page goes to the
 * handler through sendProgress as soon as it arrives, wrapped in a TumblrAlbumListObject with the
 * total, page size and offset. The first page and later pages use different success and failure
 * message codes.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.TumblrAlbumListObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchTumblrFollowingList extends BasicThreadObject {
    /**
     * Advances by the number of blogs each page returned.
     */
    private int offset = 0;

    public FetchTumblrFollowingList(Handler handler) {
        super(handler);
    }

    @Override
    public void runTask() throws Exception {
        // Fetch pages until all followed blogs have been received
        while (true) {
            TumblrAlbumListObject object = getBlogsByList(offset);

            // Stops once the blogs received reach the server's total; e.g. with total 40, pages at
            // offset 0 and 15 return 15 each, offset 30 returns 10, and 10 + 30 >= 40 ends the
            // loop.
            if (object.total_blogs <= object.current_blogs + object.offset)
                break;

            // Uses the count actually returned rather than 15, so a short page still moves the
            // offset correctly.
            offset = object.current_blogs + object.offset;
        }
    }

    private TumblrAlbumListObject getBlogsByList(int offset) throws Exception {
        Request op = new Request("GET");
        op.addParameter("oauth_consumer_key", "YOUR_TUMBLR_CONSUMER_KEY");
        op.addParameter("oauth_token", SharedData.getTumblrOAuthToken());
        String request_url = String.format("http://api.tumblr.com/v2/user/following?limit=15&offset=%d", offset);
        // The URL signed must be the URL sent, offset included.
        op.sign(request_url, "YOUR_TUMBLR_CONSUMER_SECRET", SharedData.getTumblrOAuthTokenSecret());
        String response = NetworkController.SendGetRequestWithHeader(request_url, op.toString());

        if (response == null) {
            // Each failure below uses the first-page message when offset is 0 and the next-page
            // message otherwise.
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_FAILED);
        }

        JSONObject result = new JSONObject(response);
        if (result == null || result.isNull("response")) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_FAILED);
        }

        JSONObject json_response = result.getJSONObject("response");
        if (json_response == null || json_response.isNull("blogs")) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_FAILED);
        }

        TumblrAlbumListObject tumblrAlbumListObject = new TumblrAlbumListObject();
        // total_blogs is read again on every page, so the stop test in runTask uses the latest
        // count.
        tumblrAlbumListObject.total_blogs = json_response.getInt("total_blogs");
        tumblrAlbumListObject.offset = offset;

        ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();
        JSONArray json_blogs = json_response.getJSONArray("blogs");

        // An empty page throws even on a later page, so if the total overstates the blogs, the
        // task ends with the next-page failure code.
        if (json_blogs == null || json_blogs.length() <= 0) {
            if (offset == 0)
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_FAILED);
            else
                throw new CustomException(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_FAILED);
        }

        tumblrAlbumListObject.current_blogs = json_blogs.length();

        for (int i = 0; i < json_blogs.length(); i++) {
            JSONObject json_blog = json_blogs.getJSONObject(i);

            PhotoAlbumObject object = new PhotoAlbumObject();
            object.album_name = json_blog.getString("name");
            object.album_title = json_blog.getString("title");
            object.album_id = json_blog.getString("url");
            // Builds the avatar URL as FetchTumblrAlbum does, relying on the blog URL ending in a
            // slash.
            String[] data = object.album_id.split("://");
            String photo_url = String.format("http://api.tumblr.com/v2/blog/%savatar/96", data[1]);
            object.cover_id = URLEncoder.encode(photo_url);
            object.cover_url = photo_url;
            object.cache_path = String.format("/%s", URLEncoder.encode(object.album_id));
            object.source_type = Constant.SOURCE_ID_TUMBLR;

            arraylist.add(object);
        }

        tumblrAlbumListObject.arraylist = arraylist;

        // Each message carries only this page's blogs, unlike the Instagram following list, which
        // resends the whole list so far.
        if (offset == 0)
            sendProgress(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_SUCCESS, tumblrAlbumListObject);
        else
            sendProgress(Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_SUCCESS, tumblrAlbumListObject);

        // Returned so runTask can compute the next offset; the handler has already been sent this
        // object.
        return tumblrAlbumListObject;
    }
}
