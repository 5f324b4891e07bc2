/*
 * Collects the accounts a Twitter user follows, each turned into a PhotoAlbumObject whose id,
 * cover and cache path come from the account's id. runTask signs every cursor request with the
 * stored OAuth token and appends each page's users to one running list. After every page it
 * reports a copy of that list, so the screen can fill in as pages arrive. A missing body or a
 * reply without users fails the task, even after earlier pages were already sent.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the users that user_id follows, page by page from cursor -1 until next_cursor_str is "0",
 * and sends the growing list after every page (1033); 4033 when a page can't be read.
 */
public class FetchTwitterFollowingList extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FetchTwitterFollowingList";

    private String user_id;

    public FetchTwitterFollowingList(Handler handler, String user_id) {
        super(handler);
        this.user_id = user_id;
    }

    @Override
    public void runTask() throws Exception {
        ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();
        // "-1" asks for the first page; every later value is taken from the previous reply's
        // next_cursor_str.
        String cursor = "-1";

        while (true) {
            String request_url = String.format(Constant.TWITTER_GET_USER_FOLLOWING_LIST_URL, user_id, cursor);
            Request op = new Request("GET");
            op.addParameter("oauth_consumer_key", Constant.TWITTER_COMSUMER_KEY);
            op.addParameter("oauth_token", SharedData.getTwitterOAuthToken());
            op.sign(request_url, Constant.TWITTER_COMSUMER_SECRET, SharedData.getTwitterOAuthTokenSecret());

            String response = NetworkController.SendGetRequestWithHeader(request_url, op.toString());
            if (response == null)
                throw new CustomException(Constant.MSG_FETCH_TWITTER_FOLLOWING_LIST_FAILED);

            // A body that is not a JSON object makes this throw a JSONException out of runTask.
            JSONObject result = new JSONObject(response);
            if (result.isNull("users"))
                throw new CustomException(Constant.MSG_FETCH_TWITTER_FOLLOWING_LIST_FAILED);

            JSONArray users = result.getJSONArray("users");
            // Users are appended in reply order, so the list keeps the order across pages.
            for (int i = 0; i < users.length(); i++) {
                JSONObject json_user = users.getJSONObject(i);
                PhotoAlbumObject user = new PhotoAlbumObject();
                user.album_name = json_user.getString("name");
                user.album_count = -1;
                user.album_id = json_user.getString("id_str");
                // The cover image is built from the account's id through
                // TWITTER_GET_USER_AVATAR_URL.
                user.cover_url = String.format(Constant.TWITTER_GET_USER_AVATAR_URL, user.album_id);
                user.cache_path = String.format("/%s", user.album_id);
                user.source_type = Constant.SOURCE_ID_TWITTER;
                arraylist.add(user);
            }

            // a copy, so the list shown is never changed by the next page's reading
            sendProgress(Constant.MSG_FETCH_TWITTER_FOLLOWING_LIST_SUCCESS, new ArrayList<PhotoAlbumObject>(arraylist));

            // A missing cursor is handled like "0", so a reply without one ends the loop instead
            // of asking for the same page again.
            if (result.isNull("next_cursor_str") || result.getString("next_cursor_str").equals("0"))
                break;

            cursor = result.getString("next_cursor_str");
        }
    }
}
