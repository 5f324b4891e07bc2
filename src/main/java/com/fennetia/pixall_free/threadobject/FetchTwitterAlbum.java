/*
 * Builds one page of a Twitter user's photo album on a worker thread. runTask signs each timeline
 * request with the consumer key and the stored user token and secret, then parses the JSON array
 * and turns every media entry into a PhotoObject. It keeps asking for older tweets until at least
 * one photo has been found. The list and the max_id for the next call travel together in a
 * TwitterPhotoListObject to handleSuccess. A network or format failure ends as a CustomException
 * carrying the first-page or the next-page failure code.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.ui.TwitterPhotoListObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of the media timeline of user_id: the first page when max_id is null (1031 /
 * 4031), otherwise the tweets with ids up to max_id (1032 / 4032). Only photos found in a tweet's
 * entities.media are kept; the next page's max_id is the lowest tweet id read minus one. A page
 * whose tweets carry no photo is skipped over, so an empty list is sent only at the end.
 */
public class FetchTwitterAlbum extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FetchTwitterAlbum";

    private String user_id;
    /**
     * A null value selects the first-page request URL, and it also picks which pair of success and
     * failure codes runTask reports.
     */
    private String max_id = null;

    public FetchTwitterAlbum(Handler handler, String user_id, String max_id) {
        super(handler);
        this.user_id = user_id;
        this.max_id = max_id;
    }

    @Override
    public void runTask() throws Exception {
        // Chosen once from the caller's max_id, so a later page fetched inside the loop below
        // still reports the first-page code when the call started without one.
        int fail_code = max_id == null ? Constant.MSG_FETCH_TWITTER_PHOTOS_FAILED : Constant.MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_FAILED;
        TwitterPhotoListObject twitterPhotoListObject = new TwitterPhotoListObject();
        ArrayList<PhotoObject> arraylist = new ArrayList<PhotoObject>();
        // Starts at the caller's cursor and moves down after every tweet, so it ends as the id
        // just below the oldest tweet read.
        String next_max_id = max_id;

        // Repeats while no photo has been collected. It ends only when a page yields at least one
        // photo or a request throws.
        while (arraylist.size() <= 0) {
            String request_url;
            if (next_max_id == null)
                request_url = String.format(Constant.TWITTER_GET_MEDIA_JSON_URL, user_id);
            else
                request_url = String.format(Constant.TWITTER_GET_MEDIA_JSON_URL_NEXT_PAGE, next_max_id, user_id);

            Request op = new Request("GET");
            op.addParameter("oauth_consumer_key", Constant.TWITTER_COMSUMER_KEY);
            op.addParameter("oauth_token", SharedData.getTwitterOAuthToken());
            op.sign(request_url, Constant.TWITTER_COMSUMER_SECRET, SharedData.getTwitterOAuthTokenSecret());

            // A null body means a non-200 status or a network error. The header string from
            // op.toString() is sent as the Authorization header.
            String response = NetworkController.SendGetRequestWithHeader(request_url, op.toString());
            // A body that doesn't start with '[' is not a timeline array, so it is treated as a
            // failure.
            if (response == null || !response.trim().startsWith("["))
                throw new CustomException(fail_code);

            JSONArray tweets = new JSONArray(response);
            // No more tweets ends the paging with the failure code, not with an empty success.
            if (tweets.length() <= 0)
                throw new CustomException(fail_code);

            for (int i = 0; i < tweets.length(); i++) {
                JSONObject tweet = tweets.getJSONObject(i);
                // Set for every tweet before the media check, so tweets without photos still move
                // the cursor. For example, id_str 1000 gives 999, which leaves that tweet out of
                // the next request.
                next_max_id = String.valueOf(Long.parseLong(tweet.getString("id_str")) - 1);

                if (tweet.isNull("entities") || tweet.getJSONObject("entities").isNull("media"))
                    continue;

                JSONArray media = tweet.getJSONObject("entities").getJSONArray("media");
                for (int j = 0; j < media.length(); j++) {
                    JSONObject json_media = media.getJSONObject(j);
                    if (json_media.isNull("media_url"))
                        continue;

                    PhotoObject object = new PhotoObject();
                    object.source_type = Constant.SOURCE_ID_TWITTER;
                    // Falls back to the tweet's id when the media entry has none, so several such
                    // photos in one tweet share that id.
                    object.photo_id = json_media.optString("id_str", tweet.getString("id_str"));
                    object.url = json_media.getString("media_url");
                    object.thumb_url = object.url + ":thumb";
                    object.photo_name = tweet.optString("text");
                    object.owner_id = user_id;
                    // Photos are cached under a directory named after the user id, e.g. "/12345".
                    object.cache_path = String.format("/%s", user_id);
                    arraylist.add(object);
                }
            }
        }

        twitterPhotoListObject.arraylist = arraylist;
        twitterPhotoListObject.max_id = next_max_id;

        // The success code again follows whether the caller passed a max_id, not whether more
        // pages were read.
        if (max_id == null)
            handleSuccess(Constant.MSG_FETCH_TWITTER_PHOTOS_SUCCESS, twitterPhotoListObject);
        else
            handleSuccess(Constant.MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_SUCCESS, twitterPhotoListObject);
    }
}
