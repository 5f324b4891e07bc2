/*
 * Runs one Instagram API flow on a worker thread, chosen by source_type: saving the signed-in
 * user's profile, fetching one page of photos for a user, the own feed or a location, fetching
 * every followed user page by page, or listing places near a coordinate. Each constructor fills
 * only the fields its flows read: coordinates for the place search, instagram_id for the others,
 * and next_max_id when a later media page is wanted. Results go to handleSuccess, or to
 * sendProgress once per page for the following list, tagged with a message constant. Failures
 * throw CustomException with the matching failed-message constant.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.InstagramPhotoListObject;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.SharedData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchInstagramData extends BasicThreadObject {
    private static final String LOG_TAG = "photoviewer.FetchInstagramData";

    private int source_type;
    private String instagram_id;
    /**
     * Pagination cursor taken from an earlier media response; null means a first page, and it
     * selects both the max_id URL variant and the first-page or next-page message codes.
     */
    private String next_max_id = null;
    /**
     * Read only by the place-search flow; the other constructors leave them at 0.0.
     */
    private double location_lat = 0.0, location_long = 0.0;

    /**
     * Suited to the place-search flow, the only one that reads the coordinates; instagram_id stays
     * null here.
     */
    public FetchInstagramData(Handler handler, int source_type, double location_lat, double location_long) {
        super(handler);
        this.source_type = source_type;
        this.location_lat = location_lat;
        this.location_long = location_long;
    }

    /**
     * Serves the profile, first media page, following-list and location-photo flows; instagram_id
     * holds a user id, or a location id for location photos.
     */
    public FetchInstagramData(Handler handler, int source_type, String instagram_id) {
        super(handler);
        this.source_type = source_type;
        this.instagram_id = instagram_id;
    }

    /**
     * Asks for the page after the cursor returned as max_id in an earlier
     * InstagramPhotoListObject.
     */
    public FetchInstagramData(Handler handler, int source_type, String instagram_id, String next_max_id) {
        super(handler);
        this.source_type = source_type;
        this.instagram_id = instagram_id;
        this.next_max_id = next_max_id;
    }

    @Override
    public void runTask() throws Exception {
        // 1: user profile data
        if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_INFO) {
            // The access token is read from SharedData when the task runs, not when it is built.
            String url = String.format("https://api.instagram.com/v1/users/%s/?access_token=%s", instagram_id, SharedData.getInstagramAccessToken());
            String response = NetworkController.send_request(url);
            if (response == null)
                throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_INFO_FAILED);

            JSONObject json = new JSONObject(response);
            // A response that parses but lacks data, or has it as JSON null, counts as a failed
            // profile fetch; text that is not JSON throws JSONException from the constructor
            // instead.
            if (json == null || json.isNull("data"))
                throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_INFO_FAILED);

            // The whole data object goes to SharedData, and the handler gets only the success code
            // with no payload.
            SharedData.saveInstagramData(json.getJSONObject("data"));

            handleSuccess(Constant.MSG_FETCH_INSTAGRAM_USER_INFO_SUCCESS, null);
        } else if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO || source_type == Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM || source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST) {
            // 2: user media, 904: own feed, 5: location media
            String url = null;
            // Both branches build the same three endpoints, and the second only appends max_id so
            // the server continues after the previous page; the location endpoint also asks for 20
            // items per page.
            if (next_max_id == null) {
                if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO)
                    url = String.format("https://api.instagram.com/v1/users/%s/media/recent/?access_token=%s", instagram_id, SharedData.getInstagramAccessToken());
                else if (source_type == Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM)
                    url = String.format("https://api.instagram.com/v1/users/self/feed/?access_token=%s", SharedData.getInstagramAccessToken());
                else if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST)
                    url = String.format("https://api.instagram.com/v1/locations/%s/media/recent?access_token=%s&count=20", instagram_id, SharedData.getInstagramAccessToken());
            } else {
                if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO)
                    url = String.format("https://api.instagram.com/v1/users/%s/media/recent/?access_token=%s&max_id=%s", instagram_id, SharedData.getInstagramAccessToken(), next_max_id);
                else if (source_type == Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM)
                    url = String.format("https://api.instagram.com/v1/users/self/feed/?access_token=%s&max_id=%s", SharedData.getInstagramAccessToken(), next_max_id);
                else if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST)
                    url = String.format("https://api.instagram.com/v1/locations/%s/media/recent?access_token=%s&count=20&max_id=%s", instagram_id, SharedData.getInstagramAccessToken(), next_max_id);
            }

            String response = NetworkController.send_request(url);
            // Every failure in this flow picks its message by next_max_id, so a failed first load
            // can be told apart from a failed load of a later page.
            if (response == null) {
                if (next_max_id == null)
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_FAILED);
                else
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_FAILED);
            }

            JSONObject result = new JSONObject(response);
            if (result == null || result.isNull("data")) {
                if (next_max_id == null)
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_FAILED);
                else
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_FAILED);
            }

            JSONArray data_array = result.getJSONArray("data");
            // A page with no items is reported as a failure, not as an empty result.
            if (data_array == null || data_array.length() <= 0) {
                if (next_max_id == null)
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_FAILED);
                else
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_FAILED);
            }

            InstagramPhotoListObject instagramPhotoListObject = new InstagramPhotoListObject();
            ArrayList<PhotoObject> arraylist = new ArrayList<>();

            for (int i = 0; i < data_array.length(); i++) {
                JSONObject json_photo = data_array.getJSONObject(i);
                // Items whose type is not image, such as videos, are skipped, so the list can be
                // shorter than data_array.
                if (json_photo == null || !json_photo.getString("type").equalsIgnoreCase("image"))
                    continue;
                PhotoObject object = new PhotoObject();
                object.source_type = Constant.SOURCE_ID_INSTAGRAM;
                object.photo_id = json_photo.getString("id");
                // The cache folder defaults to the requested id and is replaced by the owner's id
                // when user info is present; e.g. a feed item posted by user 42 is cached under
                // "/42" whatever id was requested.
                object.cache_path = String.format("/%s", instagram_id);

                if (!json_photo.isNull("user")) {
                    JSONObject json_user = json_photo.getJSONObject("user");
                    object.owner_id = json_user.getString("id");
                    // Falls back to username when full_name is the empty string.
                    if (json_user.getString("full_name") != null && !json_user.getString("full_name").equals(""))
                        object.owner_name = json_user.getString("full_name");
                    else
                        object.owner_name = json_user.getString("username");
                    object.owner_pic = json_user.getString("profile_picture");
                    object.owner_cache_path = String.format("/%s", object.owner_id);
                    object.cache_path = String.format("/%s", object.owner_id);
                }

                // Both levels are tested because caption is JSON null for uncaptioned posts;
                // photo_name stays unset then.
                if (!json_photo.isNull("caption") && !json_photo.getJSONObject("caption").isNull("text")) {
                    object.photo_name = json_photo.getJSONObject("caption").getString("text");
                }

                JSONObject images = json_photo.getJSONObject("images");
                if (images != null) {
                    // standard_resolution supplies the full-size URL and low_resolution the
                    // thumbnail URL.
                    object.url = images.getJSONObject("standard_resolution").getString("url");
                    object.thumb_url = images.getJSONObject("low_resolution").getString("url");
                }

                arraylist.add(object);
            }

            instagramPhotoListObject.arraylist = arraylist;

            // max_id stays unset on the last page; a caller passes it back through the
            // four-argument constructor to get the next page.
            if (!result.isNull("pagination") && !result.getJSONObject("pagination").isNull("next_max_id"))
                instagramPhotoListObject.max_id = result.getJSONObject("pagination").getString("next_max_id");

            if (next_max_id == null)
                handleSuccess(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_SUCCESS, instagramPhotoListObject);
            else
                handleSuccess(Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_SUCCESS, instagramPhotoListObject);

        } else if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_FOLLOWING_LIST) {
            // 3: followed users, fetched page by page
            String url = String.format("https://api.instagram.com/v1/users/%s/follows?access_token=%s", instagram_id, SharedData.getInstagramAccessToken());
            // Collects users across all pages; the same growing list goes to sendProgress after
            // each page, so after pages of 50 and 30 users the second message holds all 80.
            ArrayList<PhotoAlbumObject> arraylist = new ArrayList<>();

            // Ends only when pagination or its next_url is missing; any failing page throws, even
            // after earlier pages were already sent.
            while (true) {
                String response = NetworkController.send_request(url);
                if (response == null)
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_FAILED);

                JSONObject result = new JSONObject(response);

                if (result == null || result.isNull("data"))
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_FAILED);

                JSONArray data_array = result.getJSONArray("data");
                if (data_array == null || data_array.length() <= 0)
                    throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_FAILED);

                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject json_user = data_array.getJSONObject(i);
                    PhotoAlbumObject user = new PhotoAlbumObject();
                    if (json_user.getString("full_name") != null && !json_user.getString("full_name").equals(""))
                        user.album_name = json_user.getString("full_name");
                    else
                        user.album_name = json_user.getString("username");
                    // Set to -1 rather than a real count, as no count is read from the response.
                    user.album_count = -1;
                    user.album_id = json_user.getString("id");
                    user.cover_url = json_user.getString("profile_picture");
                    // The cache folder uses the user's id, the same form used for owner_cache_path
                    // on photos.
                    user.cache_path = String.format("/%s", user.album_id);
                    user.source_type = Constant.SOURCE_ID_INSTAGRAM;
                    arraylist.add(user);
                }

                sendProgress(Constant.MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_SUCCESS, arraylist);

                if (result.isNull("pagination") || result.getJSONObject("pagination").isNull("next_url"))
                    break;

                // next_url is requested as is in the next round, replacing the first URL.
                url = result.getJSONObject("pagination").getString("next_url");
            }
        } else if (source_type == Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_LIST) {
            // 4: locations near the given coordinates
            String url = String.format("https://api.instagram.com/v1/locations/search?lat=%s&lng=%s&access_token=%s",
                    String.valueOf(location_lat), String.valueOf(location_long), SharedData.getInstagramAccessToken());
            // The coordinates were formatted with String.valueOf, e.g. 37.5 and 127.0 give
            // lat=37.5&lng=127.0.
            String response = NetworkController.send_request(url);
            if (response == null)
                throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_FAILED);

            JSONObject result = new JSONObject(response);
            if (result == null || result.isNull("data"))
                throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_FAILED);

            JSONArray data_array = result.getJSONArray("data");
            // An empty result is reported as a failure rather than as no places found.
            if (data_array == null || data_array.length() <= 0)
                throw new CustomException(Constant.MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_FAILED);

            ArrayList<PhotoAlbumObject> arraylist = new ArrayList<>();
            for (int i = 0; i < data_array.length(); i++) {
                JSONObject json_place = data_array.getJSONObject(i);
                PhotoAlbumObject place = new PhotoAlbumObject();
                // album_id holds the place's location id, the kind of id the location-photos URL
                // takes in instagram_id.
                place.album_name = json_place.getString("name");
                place.album_count = -1;
                place.album_id = json_place.getString("id");
                // Places are tagged SOURCE_ID_INSTAGRAM_NEAR_LIST while users get
                // SOURCE_ID_INSTAGRAM, so the two kinds of list can be told apart.
                place.source_type = Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST;
                arraylist.add(place);
            }

            handleSuccess(Constant.MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_SUCCESS, arraylist);
        }
    }
}
