/*
 * Stores login tokens, profile fields, display switches and place-search history in one private
 * SharedPreferences file, behind static getters and setters. setContext must run before any other
 * method, since every other method reads or edits mSharedPreferences and it stays null until then.
 * Flickr, Tumblr and Twitter login replies arrive as "key=value" strings sorted by prefix into
 * fixed keys, while Instagram data arrives as JSON. Place history is kept as a JSON array string
 * that the update methods extend and the get methods turn back into list objects. Every write
 * commits at once.
 */
package com.fennetia.pixall_free.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennetia.pixall_free.ui.LocationObject;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedData {

	// The log tag of this class
	private static final String LOG_TAG = "photoviewer.SharedData";

	// The shared preference object of this app
	private static SharedPreferences mSharedPreferences = null;

	// The shared preference of this app
	public static final String SHARE_PREFERENCE = "photoviewer_shared_preference";

	/**
	 * Only used inside setContext to open the preference file.
	 */
	private static Context s_Context;

	private static final String FLICKR_OAUTH_TOKEN = "flickr_oauth_token";
	private static final String FLICKR_OAUTH_TOKEN_SECRET = "flickr_oauth_token_secret";
	private static final String TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
	private static final String TWITTER_OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";
	private static final String TUMBLR_OAUTH_TOKEN = "tumblr_oauth_token";
	private static final String TUMBLR_OAUTH_TOKEN_SECRET = "tumblr_oauth_token_secret";

	private static final String FLICKR_USERNAME = "username";
	private static final String FLICKR_FULLNAME = "fullname";

	private static final String TWITTER_USER_ID = "twitter_user_id";

	private static final String INSTAGRAM_ACCESS_TOKEN = "instagram_access_token";

	private static final String INSTAGRAM_USERNAME = "instagram_username";
	private static final String INSTAGRAM_USER_ID = "instagram_id";
	private static final String INSTAGRAM_FULL_NAME = "instagram_full_name";
	private static final String INSTAGRAM_PROFILE_PICTURE = "instagram_profile_picture";

	private static final String TWITTER_SCREEN_NAME = "twitter_screen_name";
	private static final String FLICKR_USER_ID = "user_nsid";

	/**
	 * Holds a JSON array of name/latitude/longitude objects, written by updateSearchedPlace and
	 * read by getSearchedPlace.
	 */
	private static final String FLICKR_SEARCHED_PLACE = "flickr_searched_place";
	/**
	 * Holds a JSON array of place_id/woe_name objects, written by updateSearchedPlaceInFlickr.
	 */
	private static final String FLICKR_SEARCHED_PLACE_ID = "flickr_searched_place_id";

	private static final String AUTO_DOWNLOAD = "auto_download";
	private static final String PHOTO_PROJECTOR = "photo_projector";

	private static final String DISPLAY_FB = "display_fb";
	private static final String DISPLAY_FLICKR = "display_flickr";
	private static final String DISPLAY_TWITTER = "display_twitter";
	private static final String DISPLAY_TUMBLR = "display_tumblr";
	private static final String DISPLAY_INSTAGRAM = "display_instagram";
	private static final String LATEST_SOURCE = "latest_source";

	/**
	 * Opens the file in MODE_PRIVATE; calling again replaces both the context and the preference
	 * object.
	 */
	public static void setContext(Context context) {
		s_Context = context;
		mSharedPreferences = s_Context.getSharedPreferences(SHARE_PREFERENCE,
				Context.MODE_PRIVATE);
	}

	private SharedData() {
	}

	/**
	 * Each element is expected as "key=value", and the text after the first "=" (up to any second
	 * one) is stored under the matching key. Unmatched elements are ignored. A null or empty array
	 * writes nothing.
	 */
	public static void saveFlickrData(String[] data) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				// The secret test must come before the "oauth_token" test, because
				// startsWith("oauth_token") is also true for "oauth_token_secret=..." and would
				// store the secret as the token.
				if (data[i].startsWith("oauth_token_secret")) {
					editor.putString(FLICKR_OAUTH_TOKEN_SECRET,
							data[i].split("=")[1]);
				} else if (data[i].startsWith("fullname")) {
					// "fullname=" splits into one part, because String.split drops trailing empty
					// strings, so an empty name is stored instead of reading index 1.
					if (data[i].split("=").length == 2) {
						editor.putString(FLICKR_FULLNAME, data[i].split("=")[1]);
					} else {
						editor.putString(FLICKR_FULLNAME, "");
					}
				} else if (data[i].startsWith("oauth_token")) {
					editor.putString(FLICKR_OAUTH_TOKEN, data[i].split("=")[1]);
				} else if (data[i].startsWith("user_nsid")) {
					editor.putString(FLICKR_USER_ID, data[i].split("=")[1]);
				} else if (data[i].startsWith("username")) {
					editor.putString(FLICKR_USERNAME, data[i].split("=")[1]);
				}
			}
			editor.commit();
		}
	}

	/**
	 * Parsed like saveFlickrData, keeping only the token and its secret.
	 */
	public static void saveTumblrData(String[] data) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				// Secret tested first for the same prefix reason as in saveFlickrData.
				if (data[i].startsWith("oauth_token_secret")) {
					editor.putString(TUMBLR_OAUTH_TOKEN_SECRET,
							data[i].split("=")[1]);
				} else if (data[i].startsWith("oauth_token")) {
					editor.putString(TUMBLR_OAUTH_TOKEN, data[i].split("=")[1]);
				}
			}
			editor.commit();
		}
	}

	/**
	 * Parsed like saveFlickrData; besides the token pair it keeps user_id and screen_name.
	 */
	public static void saveTwitterData(String[] data) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				if (data[i].startsWith("oauth_token_secret")) {
					editor.putString(TWITTER_OAUTH_TOKEN_SECRET,
							data[i].split("=")[1]);
				} else if (data[i].startsWith("oauth_token")) {
					editor.putString(TWITTER_OAUTH_TOKEN, data[i].split("=")[1]);
				} else if (data[i].startsWith("user_id")) {
					editor.putString(TWITTER_USER_ID, data[i].split("=")[1]);
				} else if (data[i].startsWith("screen_name")) {
					editor.putString(TWITTER_SCREEN_NAME,
							data[i].split("=")[1]);
				}
			}
			editor.commit();
		}
	}

	/**
	 * Throws JSONException if username, full_name, profile_picture or id is absent. Since commit
	 * is reached only at the end, nothing is written in that case.
	 */
	public static void saveInstagramData(JSONObject data) throws JSONException {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(INSTAGRAM_USERNAME, data.getString("username"));
		editor.putString(INSTAGRAM_FULL_NAME, data.getString("full_name"));
		editor.putString(INSTAGRAM_PROFILE_PICTURE,
				data.getString("profile_picture"));
		editor.putString(INSTAGRAM_USER_ID, data.getString("id"));
		editor.commit();

	}

	/**
	 * Overwrites any earlier token; isInstagramLogin is true once a non-null value is stored here.
	 */
	public static void saveInstagramAcessToken(String access_token) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(INSTAGRAM_ACCESS_TOKEN, access_token);
		editor.commit();
	}

	/**
	 * Each login check is true whenever its token key holds any string, even an empty one.
	 */
	public static boolean isInstagramLogin() {
		return mSharedPreferences.getString(INSTAGRAM_ACCESS_TOKEN, null) != null;
	}

	public static boolean isFlickrLogin() {
		return mSharedPreferences.getString(FLICKR_OAUTH_TOKEN, null) != null;
	}

	public static boolean isTumblrLogin() {
		return mSharedPreferences.getString(TUMBLR_OAUTH_TOKEN, null) != null;
	}

	public static boolean isTwitterLogin() {
		return mSharedPreferences.getString(TWITTER_OAUTH_TOKEN, null) != null;
	}

	/**
	 * These getters return null for keys never saved.
	 */
	public static String getFlickrOAuthToken() {
		return mSharedPreferences.getString(FLICKR_OAUTH_TOKEN, null);
	}

	public static String getFlickrUserId() {
		return mSharedPreferences.getString(FLICKR_USER_ID, null);
	}

	public static String getTumblrOAuthToken() {
		return mSharedPreferences.getString(TUMBLR_OAUTH_TOKEN, null);
	}

	public static String getFlickrOAuthTokenSecret() {
		return mSharedPreferences.getString(FLICKR_OAUTH_TOKEN_SECRET, null);
	}

	public static String getTwitterOAuthToken() {
		return mSharedPreferences.getString(TWITTER_OAUTH_TOKEN, null);
	}

	public static String getTwitterUserId() {
		return mSharedPreferences.getString(TWITTER_USER_ID, null);
	}

	public static String getTwitterScreenName() {
		return mSharedPreferences.getString(TWITTER_SCREEN_NAME, null);
	}

	public static String getTumblrOAuthTokenSecret() {
		return mSharedPreferences.getString(TUMBLR_OAUTH_TOKEN_SECRET, null);
	}

	public static String getTwitterOAuthTokenSecret() {
		return mSharedPreferences.getString(TWITTER_OAUTH_TOKEN_SECRET, null);
	}

	public static String getInstagramAccessToken() {
		return mSharedPreferences.getString(INSTAGRAM_ACCESS_TOKEN, null);
	}

	public static String getInstagramFullName() {
		return mSharedPreferences.getString(INSTAGRAM_FULL_NAME, null);
	}

	public static String getInstagramUserId() {
		return mSharedPreferences.getString(INSTAGRAM_USER_ID, null);
	}

	public static String getInstagramProfilePicture() {
		return mSharedPreferences.getString(INSTAGRAM_PROFILE_PICTURE, null);
	}

	public static void setAutoDownload(boolean isAutoDownload) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(AUTO_DOWNLOAD, isAutoDownload);
		editor.commit();
	}

	/**
	 * Auto download and projector default to off; the display switches below default to on.
	 */
	public static boolean isAutoDownload() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD, false);
	}

	public static void setPhotoProjector(boolean isPhotoProjector) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(PHOTO_PROJECTOR, isPhotoProjector);
		editor.commit();
	}

	public static boolean isPhotoProjector() {
		return mSharedPreferences.getBoolean(PHOTO_PROJECTOR, false);
	}

	public static void setDisplayFB(boolean isDisplayFB) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DISPLAY_FB, isDisplayFB);
		editor.commit();
	}

	public static boolean isDisplayFB() {
		return mSharedPreferences.getBoolean(DISPLAY_FB, true);
	}

	public static void setDisplayFlickr(boolean isDisplayFlickr) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DISPLAY_FLICKR, isDisplayFlickr);
		editor.commit();
	}

	public static boolean isDisplayFlickr() {
		return mSharedPreferences.getBoolean(DISPLAY_FLICKR, true);
	}

	public static void setDisplayTwitter(boolean isDisplayTwitter) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DISPLAY_TWITTER, isDisplayTwitter);
		editor.commit();
	}

	public static boolean isDisplayTwitter() {
		return mSharedPreferences.getBoolean(DISPLAY_TWITTER, true);
	}

	public static void setDisplayTumblr(boolean isDisplayTumblr) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DISPLAY_TUMBLR, isDisplayTumblr);
		editor.commit();
	}

	public static boolean isDisplayTumblr() {
		return mSharedPreferences.getBoolean(DISPLAY_TUMBLR, true);
	}

	public static void setDisplayInstagram(boolean isDisplayInstagram) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DISPLAY_INSTAGRAM, isDisplayInstagram);
		editor.commit();
	}

	public static boolean isDisplayInstagram() {
		return mSharedPreferences.getBoolean(DISPLAY_INSTAGRAM, true);
	}

	public static void setLatestSource(int source_type) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(LATEST_SOURCE, source_type);
		editor.commit();
	}

	public static int getLatestSource() {
		// With nothing saved, the camera-roll source id is returned.
		return mSharedPreferences.getInt(LATEST_SOURCE, Constant.SOURCE_ID_CAMERA_ROLL);
	}

	/**
	 * Appends {place_id, woe_name} to the Flickr history unless an entry with the same place_id,
	 * ignoring case, already exists. With no history yet, a one-element array is written.
	 */
	public static void updateSearchedPlaceInFlickr(String place_id,
			String woe_name) {
		String searched_place = mSharedPreferences.getString(
				FLICKR_SEARCHED_PLACE_ID, null);
		if (searched_place == null) {
			try {
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				object.put("place_id", place_id);
				object.put("woe_name", woe_name);
				array.put(object);
				String json_data = array.toString();
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(FLICKR_SEARCHED_PLACE_ID, json_data);
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONArray array = new JSONArray(searched_place);

				JSONObject current_position = null;
				// The new entry is built only when the last element is reached without a match. A
				// match breaks out first and leaves current_position null, so nothing is written.
				// For example, with stored ids [a, b], "c" is appended at i = 1, while "B" breaks
				// at i = 1.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String saved_place_ID = object.getString("place_id");

					if (!saved_place_ID.equalsIgnoreCase(place_id)) {

						if (i == array.length() - 1) {
							current_position = new JSONObject();
							current_position.put("place_id", place_id);
							current_position.put("woe_name", woe_name);
						}
					} else {
						break;
					}
				}

				if (current_position != null) {
					array.put(current_position);
					String json_data = array.toString();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(FLICKR_SEARCHED_PLACE_ID, json_data);
					editor.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns every saved Flickr place into an album entry, except the one whose id equals place_id,
	 * ignoring case; null keeps them all. No history gives an empty list. If an element is
	 * malformed, the entries built before it are still returned.
	 */
	public static ArrayList<PhotoAlbumObject> getSearchedPlaceInFlickr(
			String place_id) {
		ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();
		String searched_place = mSharedPreferences.getString(
				FLICKR_SEARCHED_PLACE_ID, null);

		try {
			if (searched_place != null) {
				JSONArray array = new JSONArray(searched_place);

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (place_id == null
							|| !place_id.equalsIgnoreCase(object
									.getString("place_id"))) {
						PhotoAlbumObject added_location = new PhotoAlbumObject();
						added_location.album_name = object.getString("woe_name");
						added_location.album_count = -1;
						added_location.cover_id = null;
						added_location.album_id = object.getString("place_id");
						added_location.source_type = Constant.SOURCE_ID_FLICKR;
						arraylist.add(added_location);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arraylist;

	}

	/**
	 * Records a nearby place unless a saved one lies within 0.01 in both latitude and longitude.
	 * The coordinates are stored as the given strings and parsed to double only for this
	 * comparison.
	 */
	public static void updateSearchedPlace(String location_name,
			String location_lat, String location_long) {
		String searched_place = mSharedPreferences.getString(
				FLICKR_SEARCHED_PLACE, null);
		if (searched_place == null) {
			try {
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				object.put("NEARBY_PLACE_NAME", location_name);
				object.put("NEARBY_KEY_PLACE_LAT", location_lat);
				object.put("NEARBY_KEY_PLACE_LONG", location_long);
				array.put(object);
				String json_data = array.toString();
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(FLICKR_SEARCHED_PLACE, json_data);
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONArray array = new JSONArray(searched_place);

				JSONObject current_position = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					double saved_lat = Double.parseDouble(object
							.getString("NEARBY_KEY_PLACE_LAT"));
					double saved_long = Double.parseDouble(object
							.getString("NEARBY_KEY_PLACE_LONG"));

					// A non-numeric coordinate throws NumberFormatException out of this method,
					// since only JSONException is caught.
					double current_lat = Double.parseDouble(location_lat);
					double current_long = Double.parseDouble(location_long);

					// Both differences must be below 0.01. Saved (35.000, 139.000) against
					// (35.005, 139.008) matches and stops the loop. Against (35.000, 139.020) the
					// longitude differs by 0.02, so if no later entry matches, the new place is
					// built at the last index and appended.
					if (Math.abs(saved_lat - current_lat) < 0.01
							&& Math.abs(saved_long - current_long) < 0.01) {
						break;
					} else {

						if (i == array.length() - 1) {
							current_position = new JSONObject();
							current_position.put("NEARBY_PLACE_NAME",
									location_name);
							current_position.put("NEARBY_KEY_PLACE_LAT",
									location_lat);
							current_position.put("NEARBY_KEY_PLACE_LONG",
									location_long);
						}
					}
				}
				if (current_position != null) {
					array.put(current_position);
					String json_data = array.toString();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(FLICKR_SEARCHED_PLACE, json_data);
					editor.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads every saved nearby place back as a LocationObject, with coordinates still as strings.
	 * No history gives an empty list, and a malformed element ends parsing with the earlier
	 * entries kept.
	 */
	public static ArrayList<LocationObject> getSearchedPlace() {
		ArrayList<LocationObject> arraylist = new ArrayList<LocationObject>();
		String searched_place = mSharedPreferences.getString(
				FLICKR_SEARCHED_PLACE, null);

		try {
			if (searched_place != null) {
				JSONArray array = new JSONArray(searched_place);

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					LocationObject added_location = new LocationObject();
					added_location.location_name = object
							.getString("NEARBY_PLACE_NAME");
					added_location.location_lat = object
							.getString("NEARBY_KEY_PLACE_LAT");
					added_location.location_long = object
							.getString("NEARBY_KEY_PLACE_LONG");
					arraylist.add(added_location);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arraylist;

	}

}
