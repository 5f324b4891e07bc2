/*
 * Runs one of the shared Flickr queries chosen by search_type: the place name at a point, the
 * places in a box around it, the full contact list, or a page of nearby, interesting or contacts'
 * photos. Each constructor fills only the fields its searches use, and the rest keep their
 * defaults. Requests are built, signed and sent through FetchFlickrAlbum's static helpers, and
 * photo pages are parsed by its toPhotoList. A result is reported once through handleSuccess, and
 * a failure by throwing a CustomException with the matching code.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.FlickrFriendObject;
import com.fennetia.pixall_free.ui.FlickrPhotoListObject;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * search_type 1 names the place at lat/lng (1018 with a HashMap of the NEARBY_* keys, 4019);
 * 2 photos of the place album_id (1019 / 4020); 3 interesting photos (1020 / 4021); 4 the
 * contacts list (1024 / 4024); 5 the contacts' photos (1038 / 4038); 6 the places around lat/lng
 * (1039 / 4039). Photo lists report page 1 with their own code and later pages with 1023 / 4023.
 */
public class FetchFlickrSharingList extends BasicThreadObject {
    public static final String LOG_TAG = "photoviewer.FetchFlickrSharingList";
    private static final int PER_PAGE = 50;
    // half the side of the box searched around a point, in degrees
    private static final double BOX_HALF_SIDE = 0.05;

    private int search_type;
    private String album_id = null;
    private int page = 1;
    /**
     * Both coordinates default to 0.0 when a constructor without them is used.
     */
    private double lat = 0.0, lng = 0.0;

    /**
     * This constructor suits the interesting and contacts searches, which need no place or page,
     * and leaves page at 1.
     */
    public FetchFlickrSharingList(Handler handler, int search_type) {
        super(handler);
        this.search_type = search_type;
    }

    public FetchFlickrSharingList(Handler handler, int search_type, double lat, double lng) {
        super(handler);
        this.search_type = search_type;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * For the nearby search, album_id holds the Flickr place id.
     */
    public FetchFlickrSharingList(Handler handler, int search_type, String album_id, int page) {
        super(handler);
        this.search_type = search_type;
        this.album_id = album_id;
        this.page = page;
    }

    @Override
    public void runTask() throws Exception {
        if (search_type == Constant.FLICKR_SEARCH_TYPE_GET_PLACE_ID) {
            Request req = FetchFlickrAlbum.getFlickrRequest("flickr.places.findByLatLon");
            req.addParameter("lat", String.valueOf(lat));
            req.addParameter("lon", String.valueOf(lng));
            JSONArray places = getPlaces(FetchFlickrAlbum.sendFlickrRequest(req), Constant.MSG_FETCH_FLICKR_GET_PLACEID_FAILED);
            // An empty place list is a failure, because the first entry is needed below.
            if (places.length() <= 0)
                throw new CustomException(Constant.MSG_FETCH_FLICKR_GET_PLACEID_FAILED);

            // Only the first place returned is used.
            JSONObject place = places.getJSONObject(0);
            HashMap<String, String> place_map = new HashMap<String, String>();
            place_map.put(Constant.NEARBY_KEY_PLACE_NAME, place.getString("woe_name"));
            // The requested coordinates, as strings, stand in when the place gives none.
            place_map.put(Constant.NEARBY_KEY_PLACE_LAT, place.optString("latitude", String.valueOf(lat)));
            place_map.put(Constant.NEARBY_KEY_PLACE_LONG, place.optString("longitude", String.valueOf(lng)));

            handleSuccess(Constant.MSG_FETCH_FLICKR_GET_PLACEID_SUCCESS, place_map);
        } else if (search_type == Constant.FLICKR_SEARCH_TYPE_LOCATION_INFORMATION) {
            // The box spans BOX_HALF_SIDE on each side of the point. For example, lat 35.0 and lng
            // 139.0 give "138.950000,34.950000,139.050000,35.050000", and Locale.US keeps '.' as
            // the decimal separator on every device.
            Request req = FetchFlickrAlbum.getFlickrRequest("flickr.places.placesForBoundingBox");
            // min_lon,min_lat,max_lon,max_lat
            req.addParameter("bbox", String.format(Locale.US, "%f,%f,%f,%f", lng - BOX_HALF_SIDE, lat - BOX_HALF_SIDE,
                    lng + BOX_HALF_SIDE, lat + BOX_HALF_SIDE));
            req.addParameter("place_type_id", "22");
            JSONArray places = getPlaces(FetchFlickrAlbum.sendFlickrRequest(req), Constant.MSG_FETCH_FLICKR_GET_LOCATION_INFOMATION_FAILED);

            ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                PhotoAlbumObject object = new PhotoAlbumObject();
                object.album_name = place.getString("woe_name");
                // A place carries no photo count, so -1 is stored instead.
                object.album_count = -1;
                object.album_id = place.getString("place_id");
                object.cover_id = null;
                object.cache_path = String.format("/%s", object.album_id);
                // This source type marks the entries as places from the nearby list, not as
                // photosets.
                object.source_type = Constant.SOURCE_ID_FLICKR_NEAR_LIST;
                arraylist.add(object);
            }

            // An empty list is still reported, so the Instagram locations are asked for next.
            handleSuccess(Constant.MSG_FETCH_FLICKR_GET_LOCATION_INFOMATION_SUCCESS, arraylist);
        } else if (search_type == Constant.FLICKR_SEARCH_TYPE_FRIENDS_LIST) {
            ArrayList<FlickrFriendObject> arraylist = new ArrayList<FlickrFriendObject>();
            // Every page of contacts is fetched and merged into one list before a single success
            // is reported.
            int contact_page = 1;
            while (true) {
                Request req = FetchFlickrAlbum.getFlickrRequest("flickr.contacts.getList");
                req.addParameter("page", String.valueOf(contact_page));
                String response = FetchFlickrAlbum.sendFlickrRequest(req);
                if (response == null)
                    throw new CustomException(Constant.MSG_FETCH_FLICKR_FRIEND_LIST_FAILED);

                JSONObject result = new JSONObject(response);
                if (result.isNull("contacts") || result.getJSONObject("contacts").isNull("contact"))
                    throw new CustomException(Constant.MSG_FETCH_FLICKR_FRIEND_LIST_FAILED);

                JSONObject contacts = result.getJSONObject("contacts");
                JSONArray contact_array = contacts.getJSONArray("contact");
                for (int i = 0; i < contact_array.length(); i++) {
                    JSONObject contact = contact_array.getJSONObject(i);
                    FlickrFriendObject object = new FlickrFriendObject();
                    object.user_id = contact.getString("nsid");
                    object.user_name = contact.getString("username");
                    object.cache_path = String.format("/%s", object.user_id);
                    arraylist.add(object);
                }

                // The loop stops on an empty page or once "pages" is reached. For example, pages 3
                // fetches pages 1, 2 and 3, and a missing "pages" key stops after the current
                // page.
                if (contact_array.length() <= 0 || contact_page >= contacts.optInt("pages", contact_page))
                    break;
                contact_page++;
            }

            handleSuccess(Constant.MSG_FETCH_FLICKR_FRIEND_LIST_SUCCESS, arraylist);
        } else if (search_type == Constant.FLICKR_SEARCH_TYPE_NEAR || search_type == Constant.FLICKR_SEARCH_TYPE_INTERESTING || search_type == Constant.FLICKR_SEARCH_TYPE_CONTACTS_PHOTOS) {
            getPhotosByList();
        }
    }

    private void getPhotosByList() throws Exception {
        // A page after the first reports the shared next-page failure, and each branch below
        // switches page 1 to its own failure code.
        int first_page_msg = 0, fail_code = Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_FAILED;
        Request req = null;

        if (search_type == Constant.FLICKR_SEARCH_TYPE_NEAR) {
            req = FetchFlickrAlbum.getFlickrRequest("flickr.photos.search");
            req.addParameter("place_id", album_id);
            // The owner_name extra makes Flickr return "ownername" on each photo, which
            // toPhotoList reads.
            req.addParameter("extras", "owner_name");
            first_page_msg = Constant.MSG_FETCH_FLICKR_NEAR_LIST_SUCCESS;
            if (page <= 1)
                fail_code = Constant.MSG_FETCH_FLICKR_NEAR_LIST_FAILED;
        } else if (search_type == Constant.FLICKR_SEARCH_TYPE_INTERESTING) {
            req = FetchFlickrAlbum.getFlickrRequest("flickr.interestingness.getList");
            req.addParameter("extras", "owner_name");
            first_page_msg = Constant.MSG_FETCH_FLICKR_INTERESTING_LIST_SUCCESS;
            if (page <= 1)
                fail_code = Constant.MSG_FETCH_FLICKR_INTERESTING_LIST_FAILED;
        } else {
            req = FetchFlickrAlbum.getFlickrRequest("flickr.photos.getContactsPhotos");
            req.addParameter("count", String.valueOf(PER_PAGE));
            first_page_msg = Constant.MSG_FETCH_FLICKR_CONTACT_PHOTOS_SUCCESS;
            if (page <= 1)
                fail_code = Constant.MSG_FETCH_FLICKR_CONTACT_PHOTOS_FAILED;
        }
        // The paging parameters are added after the branch and before sending, because sending
        // signs the request.
        req.addParameter("page", String.valueOf(page));
        req.addParameter("per_page", String.valueOf(PER_PAGE));

        String response = FetchFlickrAlbum.sendFlickrRequest(req);
        if (response == null)
            throw new CustomException(fail_code);

        JSONObject result = new JSONObject(response);
        if (result.isNull("photos") || result.getJSONObject("photos").isNull("photo"))
            throw new CustomException(fail_code);

        FlickrPhotoListObject flickrPhotoListObject = FetchFlickrAlbum.toPhotoList(result.getJSONObject("photos"), page,
                fail_code, String.format("/%s", album_id), null, null);

        if (page <= 1)
            handleSuccess(first_page_msg, flickrPhotoListObject);
        else
            handleSuccess(Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_SUCCESS, flickrPhotoListObject);
    }

    /**
     * Turns a missing response or a missing "places" or "place" key into fail_code. An empty array
     * is returned as it is.
     */
    private JSONArray getPlaces(String response, int fail_code) throws Exception {
        if (response == null)
            throw new CustomException(fail_code);

        JSONObject result = new JSONObject(response);
        if (result.isNull("places") || result.getJSONObject("places").isNull("place"))
            throw new CustomException(fail_code);

        return result.getJSONObject("places").getJSONArray("place");
    }
}
