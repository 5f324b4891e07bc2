/*
 * Holds the app's shared constants as static fields of one class with no methods: integer ids for
 * screens, media types, thumbnail layouts, content sources and message codes, string keys for
 * settings and JSON fields, and URL templates for the photo services. The templates use
 * java.util.Formatter specifiers (%s, %d), so the arguments must match each template's slot order
 * and types. Many int groups reuse small values such as 1 and 2, so a value only has meaning next
 * to the group it came from. The five CACHE_PATH fields at the end are the only mutable state;
 * they start null and are shared by every user of the class.
 */
package com.fennetia.pixall_free.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Constant {
	/**
	 * Media type and media size codes both use 1 and 2, so an int alone cannot show which group it
	 * belongs to; read it only where the group is already known.
	 */
	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO = 2;

	public final static int MEDIA_SIZE_THUMB = 1;
	public final static int MEDIA_SIZE_ORIGINAL = 2;

	/**
	 * Prefix and suffix for building names; wrapping an id such as 42 with both gives
	 * thumb_42.JPG. The suffix is upper case, so a case-sensitive comparison will not match a name
	 * ending in lower-case .jpg.
	 */
	public final static String KEY_THUMB_PREFIX = "thumb_";
	public final static String KEY_PHOTO_POSTFIX = ".JPG";

	/**
	 * Screen ids run 1 to 7 with no gaps or repeats, so each value picks out exactly one screen;
	 * the next free value is 8.
	 */
	public final static int ACTIVITY_ID_ALBUMVIEW = 1;
	public final static int ACTIVITY_ID_ALBUMTHUMBVIEW = 2;
	public final static int ACTIVITY_ID_FB_FRIENDLISTVIEW = 3;
	public final static int ACTIVITY_ID_OAUTH_LOGIN = 4;
	public final static int ACTIVITY_ID_SETTING = 5;
	public final static int ACTIVITY_ID_OTHER_APP = 6;
	public final static int ACTIVITY_ID_ABOUT = 7;

	/**
	 * The five display keys and the five cache keys cover the same five services, one pair per
	 * service.
	 */
	public final static String SETTING_PREFERENCE_AUTO_DOWNLOAD = "auto_download";
	public final static String SETTING_PREFERENCE_PHOTO_PROJECTOR = "photo_projector";
	public final static String SETTING_PREFERENCE_DISPLAY_FB = "display_fb";
	public final static String SETTING_PREFERENCE_DISPLAY_FLICKR = "display_flickr";
	public final static String SETTING_PREFERENCE_DISPLAY_TUMBLR = "display_tumblr";
	public final static String SETTING_PREFERENCE_DISPLAY_TWITTER = "display_twitter";
	public final static String SETTING_PREFERENCE_DISPLAY_INSTAGRAM = "display_instagram";
	public final static String SETTING_PREFERENCE_FLICKR_CACHE = "flickr_cache";
	public final static String SETTING_PREFERENCE_FB_CACHE = "fb_cache";
	public final static String SETTING_PREFERENCE_TUMBLR_CACHE = "tumblr_cache";
	public final static String SETTING_PREFERENCE_TWITTER_CACHE = "twitter_cache";
	public final static String SETTING_PREFERENCE_INSTAGRAM_CACHE = "instagram_cache";


	/**
	 * The HTTP port 8081 and the WebSocket port 12121 differ and both lie in the valid TCP range 1
	 * to 65535; if both servers listen at once the two values must stay different.
	 */
	public final static int SETTING_WEB_SERVER_PORT = 8081;
	public final static int SETTING_WEBSOCKET_SERVER_PORT = 12121;
	public final static String SETTING_WEB_SERVER_FOLDER_PATTERN = "/dir";
	/**
	 * Fixed thumbnail layout ids occupy 2 through 9; the first three equal the number of
	 * thumbnails per row (2, 3, 4), while 5 to 9 are plain ids for the mixed two-row variants.
	 */
	public final static int THUMB_LAYOUT_TYPE_TWO_PER_ROW = 2;
	public final static int THUMB_LAYOUT_TYPE_THREE_PER_ROW = 3;
	public final static int THUMB_LAYOUT_TYPE_FOUR_PER_ROW = 4;
	public final static int THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_1 = 5;
	public final static int THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_2 = 6;
	public final static int THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_3 = 7;
	public final static int THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1 = 8;
	public final static int THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2 = 9;

	/**
	 * 100 sits far outside 2 to 9, so the next-page marker can never be mistaken for a layout,
	 * including one drawn between THUMB_LAYOUT_TYPE_RANDOM_MIN and THUMB_LAYOUT_TYPE_RANDOM_MAX.
	 */
	public final static int THUMB_LAYOUT_TYPE_NEXT_PAGE = 100;

	/**
	 * Success codes run 1001 to 1046 and are all distinct, so one switch on the code can route
	 * every result; 1021, 1041, 1045 and 1046 have no failure counterpart in the 4000 block.
	 */
	public final static int MSG_FETCH_CAMERA_ROLL_ALBUM_SUCCESS = 1001;
	public final static int MSG_FETCH_CAMERA_ROLL_ALBUM_THUMB_SUCCESS = 1002;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_SUCCESS = 1003;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_THUMB_SUCCESS = 1004;
	public final static int MSG_FETCH_FACEBOOK_FRIEND_LIST_SUCCESS = 1005;
	public final static int MSG_FLICKR_GET_REQUEST_TOKEN_SUCCESS = 1006;
	public final static int MSG_FLICKR_GET_ACCESS_TOKEN_SUCCESS = 1007;
	public final static int MSG_FETCH_FLICKR_ALBUM_SUCCESS = 1008;
	public final static int MSG_FETCH_FLICKR_ALBUM_THUMB_SUCCESS = 1009;
	public final static int MSG_FETCH_FACEBOOK_LIKES_SUCCESS = 1010;
	public final static int MSG_FETCH_FACEBOOK_LIKES_PHOTOS_SUCCESS = 1011;
	public final static int MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_SUCCESS = 1012;
	public final static int MSG_CHECK_FACEBOOK_CACHE_SUCCESS = 1013;
	public final static int MSG_CHECK_FLICKR_CACHE_SUCCESS = 1014;
	public final static int MSG_TUMBLR_GET_REQUEST_TOKEN_SUCCESS = 1015;
	public final static int MSG_TUMBLR_GET_ACCESS_TOKEN_SUCCESS = 1016;
	public final static int MSG_FETCH_TUMBLR_ALBUM_SUCCESS = 1017;
	public final static int MSG_FETCH_FLICKR_GET_PLACEID_SUCCESS = 1018;
	public final static int MSG_FETCH_FLICKR_NEAR_LIST_SUCCESS = 1019;
	public final static int MSG_FETCH_FLICKR_INTERESTING_LIST_SUCCESS = 1020;
	public final static int MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE = 1021;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_SUCCESS = 1022;
	public final static int MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_SUCCESS = 1023;
	public final static int MSG_FETCH_FLICKR_FRIEND_LIST_SUCCESS = 1024;
	public final static int MSG_FETCH_TUMBLR_ALBUM_THUMB_SUCCESS = 1025;
	public final static int MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_SUCCESS = 1026;
	public final static int MSG_FETCH_TUMBLR_FOLLOWING_LIST_SUCCESS = 1027;
	public final static int MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_SUCCESS = 1028;
	public final static int MSG_TWITTER_GET_REQUEST_TOKEN_SUCCESS = 1029;
	public final static int MSG_TWITTER_GET_ACCESS_TOKEN_SUCCESS = 1030;
	public final static int MSG_FETCH_TWITTER_PHOTOS_SUCCESS = 1031;
	public final static int MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_SUCCESS = 1032;
	public final static int MSG_FETCH_TWITTER_FOLLOWING_LIST_SUCCESS = 1033;
	public final static int MSG_FETCH_INSTAGRAM_USER_INFO_SUCCESS = 1034;
	public final static int MSG_FETCH_INSTAGRAM_USER_MEDIA_SUCCESS = 1035;
	public final static int MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_SUCCESS = 1036;
	public final static int MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_SUCCESS = 1037;
	public final static int MSG_FETCH_FLICKR_CONTACT_PHOTOS_SUCCESS = 1038;
	public final static int MSG_FETCH_FLICKR_GET_LOCATION_INFOMATION_SUCCESS = 1039;
	public final static int MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_SUCCESS = 1040;
	public final static int MSG_SEND_IMAGE_WITH_BASE64_STRING = 1041;
	public final static int MSG_CHECK_TWITTER_CACHE_SUCCESS = 1042;
	public final static int MSG_CHECK_TUMBLR_CACHE_SUCCESS = 1043;
	public final static int MSG_CHECK_INSTAGRAM_CACHE_SUCCESS = 1044;
	public final static int MSG_FULLSCREEN_VIEW_RELOAD_PAGE = 1045;
	public final static int MSG_FULLSCREEN_VIEW_LAST_PAGE = 1046;




	/**
	 * Failure codes are not a fixed 3000 above their success code: 4001 to 4003 and 4022 onward
	 * are, but 4004 is an extra Facebook no-album case, so from 4005 to 4021 each failure sits
	 * 3001 above its success (4005 pairs with 1004, 4021 with 1020). Look pairs up by name, not by
	 * arithmetic. Every value of 4000 or more in this class is an error, since the largest success
	 * code is 1046.
	 */
	public final static int ERR_GENERAL_ERROR = 4000;
	public final static int MSG_FETCH_CAMERA_ROLL_ALBUM_FAILED = 4001;
	public final static int MSG_FETCH_CAMERA_ROLL_ALBUM_THUMB_FAILED = 4002;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_FAILED = 4003;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_FAILED_NO_ALBUM = 4004;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_THUMB_FAILED = 4005;
	public final static int MSG_FETCH_FACEBOOK_FRIEND_LIST_FAILED = 4006;
	public final static int MSG_FLICKR_GET_REQUEST_TOKEN_FAILED = 4007;
	public final static int MSG_FLICKR_GET_ACCESS_TOKEN_FAILED = 4008;
	public final static int MSG_FETCH_FLICKR_ALBUM_FAILED = 4009;
	public final static int MSG_FETCH_FLICKK_ALBUM_THUMB_FAILED = 4010;
	public final static int MSG_FETCH_FACEBOOK_LIKES_FAILED = 4011;
	public final static int MSG_FETCH_FACEBOOK_LIKES_PHOTOS_FAILED = 4012;
	public final static int MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_FAILED = 4013;
	public final static int MSG_CHECK_FACEBOOK_CACHE_FAILED = 4014;
	public final static int MSG_CHECK_FLICKR_CACHE_FAILED = 4015;
	public final static int MSG_TUMBLR_GET_REQUEST_TOKEN_FAILED = 4016;
	public final static int MSG_TUMBLR_GET_ACCESS_TOKEN_FAILED = 4017;
	public final static int MSG_FETCH_TUMBLR_ALBUM_FAILED = 4018;
	public final static int MSG_FETCH_FLICKR_GET_PLACEID_FAILED = 4019;
	public final static int MSG_FETCH_FLICKR_NEAR_LIST_FAILED = 4020;
	public final static int MSG_FETCH_FLICKR_INTERESTING_LIST_FAILED = 4021;
	public final static int MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_FAILED = 4022;
	public final static int MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_FAILED = 4023;
	public final static int MSG_FETCH_FLICKR_FRIEND_LIST_FAILED = 4024;
	public final static int MSG_FETCH_TUMBLR_ALBUM_THUMB_FAILED = 4025;
	public final static int MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED = 4026;
	public final static int MSG_FETCH_TUMBLR_FOLLOWING_LIST_FAILED = 4027;
	public final static int MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_FAILED = 4028;
	public final static int MSG_TWITTER_GET_REQUEST_TOKEN_FAILED = 4029;
	public final static int MSG_TWITTER_GET_ACCESS_TOKEN_FAILED = 4030;
	public final static int MSG_FETCH_TWITTER_PHOTOS_FAILED = 4031;
	public final static int MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_FAILED = 4032;
	public final static int MSG_FETCH_TWITTER_FOLLOWING_LIST_FAILED = 4033;
	public final static int MSG_FETCH_INSTAGRAM_USER_INFO_FAILED = 4034;
	public final static int MSG_FETCH_INSTAGRAM_USER_MEDIA_FAILED = 4035;
	public final static int MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_FAILED = 4036;
	public final static int MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_FAILED = 4037;
	public final static int MSG_FETCH_FLICKR_CONTACT_PHOTOS_FAILED = 4038;
	public final static int MSG_FETCH_FLICKR_GET_LOCATION_INFOMATION_FAILED = 4039;
	public final static int MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_FAILED = 4040;
	/**
	 * Numbering skips 4041, so these three return to the 3000 offset and pair with 1042 to 1044.
	 */
	public final static int MSG_CHECK_TWITTER_CACHE_FAILED = 4042;
	public final static int MSG_CHECK_TUMBLR_CACHE_FAILED = 4043;
	public final static int MSG_CHECK_INSTAGRAM_CACHE_FAILED = 4044;


	/**
	 * All four pairs use 1 for the album level and 2 for the thumbnail or photos level, so
	 * SOURCE_FACEBOOK_ALBUM equals SOURCE_FLICKR_ALBUM and the service must be known from
	 * elsewhere.
	 */
	public final static int SOURCE_CAMERA_ROLL_ALBUM = 1;
	public final static int SOURCE_CAMERA_ROLL_THUMB = 2;
	public final static int SOURCE_FACEBOOK_ALBUM = 1;
	public final static int SOURCE_FACEBOOK_THUMB = 2;
	public final static int SOURCE_FACEBOOK_LIKES = 1;
	public final static int SOURCE_FACEBOOK_LIKES_PHOTOS = 2;
	public final static int SOURCE_FLICKR_ALBUM = 1;
	public final static int SOURCE_FLICKR_THUMB = 2;
	public final static int SOURCE_TUMBLR_ALBUM = 1;
	public final static int SOURCE_TUMBLR_THUMB = 2;

	public final static String DATA_FOLDER_INDEX_PAGE = "echo.html";
	public final static String DATA_FOLDER_WEBSOCKET = "WEBSOCKET";

	/**
	 * Per-service cache folder names in upper case, one for each service that has a CACHE_PATH
	 * field at the end of the class.
	 */
	public final static String CACHE_FOLDER_FACEBOOK = "FACEBOOK";
	public final static String CACHE_FOLDER_FLICKR = "FLICKR";
	public final static String CACHE_FOLDER_TUMBLR = "TUMBLR";
	public final static String CACHE_FOLDER_TWITTER = "TWITTER";
	public final static String CACHE_FOLDER_INSTAGRAM = "INSTAGRAM";

	/**
	 * Plain-text keys for passing a source type, album and user identifiers; a sender and receiver
	 * match only when both use these same constants.
	 */
	public final static String KEY_SOURCE_TYPE = "SOURCE_TYPE";
	public final static String KEY_ALBUM_ID = "ALBUM_ID";
	public final static String KEY_ALBUM_NAME = "ALBUM_NAME";
	public final static String KEY_ALBUM_COUNT = "ALBUM_COUNT";
	public final static String KEY_FACEBOOK_ID = "FACEBOOK_ID";
	public final static String KEY_USER_ID = "USER_ID";

	public final static String NEARBY_KEY_PLACE_NAME = "NEARBY_PLACE_NAME";
	public final static String NEARBY_KEY_PLACE_LAT = "NEARBY_KEY_PLACE_LAT";
	public final static String NEARBY_KEY_PLACE_LONG = "NEARBY_KEY_PLACE_LONG";


	/**
	 * Arrays.asList returns a fixed-size list backed by an array: set works, but add and remove
	 * throw UnsupportedOperationException, and because the field is public a set by any caller
	 * changes the list for all. The three strings repeat the FACEBOOK_PERMISSION values below as
	 * separate literals, so editing one place does not update the other.
	 */
	public static final List<String> PERMISSIONS = Arrays.asList("user_photos", "friends_photos", "read_stream");

	/**
	 * Thumb type and list type share 1 and 2, so mixing up the two groups still compiles and runs,
	 * only with a different meaning.
	 */
	public static final int FACEBOOK_THUMB_TYPE_NORMAL = 1;
	public static final int FACEBOOK_THUMB_TYPE_LIKES = 2;
	public static final int FACEBOOK_LIST_TYPE_FRIEND = 1;
	public static final int FACEBOOK_LIST_TYPE_LIKES = 2;

	public static final String FACEBOOK_KEY_ALBUM_LATEST = "me/home";
	public static final String FACEBOOK_ID_ALBUM_LATEST = "latest_photos";
	public static final String FACEBOOK_KEY_ME = "me";
	public static final String FACEBOOK_KEY_COVER_PHOTO = "cover_photo";

	/**
	 * Field names in Graph API JSON replies; paging is an object, and the next-page link is its
	 * next field, so it is read as paging then next.
	 */
	public static final String FACEBOOK_KEY_DATA = "data";
	public static final String FACEBOOK_KEY_ID = "id";
	public static final String FACEBOOK_KEY_NAME = "name";
	public static final String FACEBOOK_KEY_CATEGORY = "category";
	public static final String FACEBOOK_KEY_COUNT = "count";
	public static final String FACEBOOK_KEY_PAGING = "paging";
	public static final String FACEBOOK_KEY_NEXT = "next";
	public static final String FACEBOOK_KEY_URL = "url";
	public static final String FACEBOOK_KEY_THUMB_PICTURE = "picture";
	public static final String FACEBOOK_KEY_COMMENTS = "comments";
	public static final String FACEBOOK_KEY_MESSAGE = "message";
	public static final String FACEBOOK_KEY_LIKE_COUNT = "like_count";
	public static final String FACEBOOK_KEY_FROM = "from";



	/**
	 * source names the full-size image field, and picture (FACEBOOK_KEY_THUMB_PICTURE) names the
	 * smaller one; the album content template requests both, but the latest-photo template
	 * requests only picture.
	 */
	public static final String FACEBOOK_KEY_SOURCE_PICTURE = "source";


	public static final String FACEBOOK_PERMISSION_USER_PHOTO = "user_photos";
	public static final String FACEBOOK_PERMISSION_FRIEND_PHOTO = "friends_photos";

	public static final String FACEBOOK_PERMISSION_READ_STREAM = "read_stream";


	/**
	 * Graph templates fill %s slots in order. The likes template takes only the access token, and
	 * the friend picture template takes only an id and sends no token; each of the others takes an
	 * id first and the token second.
	 */
	public static final String FACEBOOK_GET_LIKES_URL = "https://graph.facebook.com/me/LIKES/?access_token=%s";
	/**
	 * Page sizes differ: latest photos ask for 50 items, while album photos, friends and comments
	 * ask for 100, so 200 latest photos need 4 requests where 200 album photos need 2.
	 */
	public static final String FACEBOOK_GET_LATEST_PHOTO_CONTENT_URL = "https://graph.facebook.com/%s/photos/?access_token=%s&fields=id,picture,message,from&limit=50";
	public static final String FACEBOOK_GET_FRIEND_URL = "https://graph.facebook.com/%s/friends?access_token=%s&limit=100";
	public static final String FACEBOOK_GET_FRIEND_PIC_URL = "https://graph.facebook.com/%s/picture?type=normal";
	public static final String FACEBOOK_GET_THUMB_URL = "https://graph.facebook.com/%s/?access_token=%s&fields=picture";
	public static final String FACEBOOK_GET_ALBUM_URL = "https://graph.facebook.com/%s/albums/?access_token=%s";
	public static final String FACEBOOK_GET_ALBUM_CONTENT_URL = "https://graph.facebook.com/%s/photos/?access_token=%s&fields=id,picture,source,name,from&limit=100";


	public static final String FACEBOOK_GET_COMMENTS_URL = "https://graph.facebook.com/%s/comments?access_token=%s&fields=message,like_count,from&limit=100";

	/**
	 * Flickr OAuth endpoints plus the REST endpoint that receives the flickr.* method names below;
	 * the buddy icon template takes one %s placed right before .jpg.
	 */
	public static final String FLICKR_COMSUMER_KEY = "YOUR_FLICKR_CONSUMER_KEY";
	public static final String FLICKR_COMSUMER_SECRET = "YOUR_FLICKR_CONSUMER_SECRET";
	public static final String FLICKR_REQUEST_TOKEN_URL = "http://www.flickr.com/services/oauth/request_token";
	public static final String FLICKR_CALLBACK_URL = "http://localhost:7000/success.html";
	public static final String FLICKR_AUTHORIZE_URL = "http://www.flickr.com/services/oauth/authorize";
	public static final String FLICKR_ACCESS_TOKEN_URL = "http://www.flickr.com/services/oauth/access_token";
	public static final String FLICKR_REST_API_URL = "http://api.flickr.com/services/rest";
	public static final String FLICKR_USER_ICON_URL = "http://flickr.com/buddyicons/%s.jpg";

	/**
	 * The service prefix keeps the Flickr, Tumblr and Twitter token and secret key names apart
	 * from each other and from bare OAuth parameter names such as oauth_token.
	 */
	public static final String FLICKR_OAUTH_KEY_OAUTH_TOKEN = "flickr_oauth_token";
	public static final String FLICKR_OAUTH_KEY_OAUTH_TOKEN_SECRET = "flickr_oauth_token_secret";


	/**
	 * Action codes are 1 for the request token and 2 for the access token in the Flickr, Tumblr
	 * and Twitter groups alike; in OAuth 1.0a the request token must be obtained and authorized by
	 * the user before it is exchanged for the access token, so step 1 comes before step 2.
	 */
	public static final int FLICKR_ACTION_REQUEST_TOKEN = 1;
	public static final int FLICKR_ACTION_ACCESS_TOKEN = 2;


	/**
	 * Dotted, case-sensitive Flickr method names, sent as the value of the method parameter
	 * (FLICKR_KEY_METHOD) to the REST endpoint.
	 */
	public static final String FLICKR_API_GETCONTACTPHOTOS = "flickr.photos.getContactsPhotos";
	public static final String FLICKR_API_CONTACTLIST = "flickr.contacts.getList";
	public static final String FLICKR_API_PHOTOSET_GETLIST = "flickr.photosets.getList";
	public static final String FLICKR_API_PHOTOSET_GETPHOTOS = "flickr.photosets.getPhotos";
	public static final String FLICKR_API_PLACESFORBOUNDINGBOX = "flickr.places.placesForBoundingBox";
	public static final String FLICKR_API_FINDBYLATLON = "flickr.places.findByLatLon";
	public static final String FLICKR_API_PHOTO_SEARCH = "flickr.photos.search";
	public static final String FLICKR_API_PHOTO_GETSIZES = "flickr.photos.getSizes";
	public static final String FLICKR_API_INTERESTNESS = "flickr.interestingness.getList";


	/**
	 * user_nsid, username and fullname match the field names Flickr returns with the access token,
	 * so a reply's values can be kept under the same names.
	 */
	public static final String FLICKR_SEARCHED_PLACE = "flickr_searched_place";
	public static final String FLICKR_USER_NSID = "user_nsid";
	public static final String FLICKR_USERNAME = "username";
	public static final String FLICKR_FULLNAME = "fullname";

	/**
	 * Search codes 1 to 6 are distinct only within Flickr's group; the Instagram group further
	 * down reuses 1 to 5 with other meanings.
	 */
	public final static int FLICKR_SEARCH_TYPE_GET_PLACE_ID = 1;
	public final static int FLICKR_SEARCH_TYPE_NEAR = 2;
	public final static int FLICKR_SEARCH_TYPE_INTERESTING = 3;
	public final static int FLICKR_SEARCH_TYPE_FRIENDS_LIST = 4;
	public final static int FLICKR_SEARCH_TYPE_CONTACTS_PHOTOS = 5;
	public final static int FLICKR_SEARCH_TYPE_LOCATION_INFORMATION = 6;


	/**
	 * Exact size label texts; any comparison against them is sensitive to the capitals and to the
	 * space in Large Square.
	 */
	public final static String FLICKR_PHOTO_SIZE_LARGE = "Large";
	public final static String FLICKR_PHOTO_SIZE_LARGE_SQUARE = "Large Square";


	/**
	 * Top-level source ids run 1 to 10; each sub-list id is its parent id times 100 plus an index,
	 * so integer division by 100 recovers the parent: 301 / 100 = 3 (Flickr), 802 / 100 = 8
	 * (Instagram), 903 / 100 = 9 (most recent). A new sub-list id that follows this pattern keeps
	 * the mapping.
	 */
	public static final int SOURCE_ID_CAMERA_ROLL = 1;
	public static final int SOURCE_ID_FACEBOOK = 2;
	public static final int SOURCE_ID_FLICKR = 3;
	public static final int SOURCE_ID_PICASA = 4;
	public static final int SOURCE_ID_DROPBOX = 5;
	public static final int SOURCE_ID_TUMBLR = 6;
	public static final int SOURCE_ID_TWITTER = 7;
	public static final int SOURCE_ID_INSTAGRAM = 8;
	public static final int SOURCE_ID_MOST_RECENT = 9;
	public static final int SOURCE_ID_NEARBY = 10;
	public static final int SOURCE_ID_FACEBOOK_FRIENDS_LIST = 201;
	public static final int SOURCE_ID_FACEBOOK_LIKES_LIST = 202;
	public static final int SOURCE_ID_FLICKR_SHARED_PHOTO = 300;
	public static final int SOURCE_ID_FLICKR_FRIENDS_LIST = 301;
	public static final int SOURCE_ID_FLICKR_NEAR_LIST = 302;
	public static final int SOURCE_ID_FLICKR_INTERESTING_LIST = 303;

	public static final int SOURCE_ID_TUMBLR_FOLLOWING_LIST = 601;

	public static final int SOURCE_ID_TWITTER_FOLLOWING_LIST = 701;

	public static final int SOURCE_ID_INSTAGRAM_FOLLOWING_LIST = 801;
	public static final int SOURCE_ID_INSTAGRAM_NEAR_LIST = 802;

	/**
	 * Inside the 9xx block the last digit does not follow the top-level order: Twitter is 903
	 * though its own id is 7, and Tumblr is 905 though its id is 6.
	 */
	public static final int SOURCE_ID_MOST_RECENT_FB = 901;
	public static final int SOURCE_ID_MOST_RECENT_FLICKR = 902;
	public static final int SOURCE_ID_MOST_RECENT_TWITTER = 903;
	public static final int SOURCE_ID_MOST_RECENT_INSTAGRAM = 904;
	public static final int SOURCE_ID_MOST_RECENT_TUMBLR = 905;


	/**
	 * Standard OAuth 1.0 parameter names; oauth_token_secret is returned by the provider and used
	 * to sign rather than sent, oauth_verifier comes back after user approval, and oauth_signature
	 * is left out of the text that gets signed.
	 */
	public final static String OAUTH_KEY_CALLBACK = "oauth_callback";
	public final static String OAUTH_KEY_OAUTH_TOKEN = "oauth_token";
	public final static String OAUTH_KEY_CONSUMER_KEY = "oauth_consumer_key";
	public final static String OAUTH_KEY_OAUTH_NONCE = "oauth_nonce";
	public final static String OAUTH_KEY_OAUTH_SIGNATURE = "oauth_signature";
	public final static String OAUTH_KEY_OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	public final static String OAUTH_KEY_OAUTH_TIMESTAMP = "oauth_timestamp";
	public final static String OAUTH_KEY_OAUTH_VERSION = "oauth_version";
	public final static String OAUTH_KEY_OAUTH_TOKEN_SECRET = "oauth_token_secret";
	public final static String OAUTH_KEY_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * With format set to json, Flickr wraps its reply in a function call unless nojsoncallback is
	 * also set to 1, so both keys go together to get plain JSON.
	 */
	public final static String FLICKR_FORMAT_JSON = "json";
	public final static String FLICKR_KEY_FORMAT = "format";
	public final static String FLICKR_KEY_NOJSONCALLBACK = "nojsoncallback";
	public final static String FLICKR_KEY_METHOD = "method";
	public final static String FLICKR_KEY_USER_ID = "user_id";
	public final static String FLICKR_KEY_PAGE = "page";
	public final static String FLICKR_KEY_COUNT = "count";
	public final static String FLICKR_KEY_TOTAL = "total";
	public final static String FLICKR_KEY_PHOTOSETS = "photosets";
	public final static String FLICKR_KEY_PHOTOSET = "photoset";
	public final static String FLICKR_KEY_ID = "id";
	public final static String FLICKR_KEY_NAME = "name";
	public final static String FLICKR_KEY_TITLE = "title";
	/**
	 * Flickr JSON keeps text values such as titles in an object under _content, so a title is read
	 * as title then _content.
	 */
	public final static String FLICKR_KEY_CONTENT = "_content";
	public final static String FLICKR_KEY_PHOTOS = "photos";
	public final static String FLICKR_KEY_PHOTO = "photo";
	public final static String FLICKR_KEY_PRIMARY = "primary";
	public final static String FLICKR_KEY_PRIVACY_FILTER = "privacy_filter";
	public final static String FLICKR_KEY_PHOTOSET_ID = "photoset_id";
	public final static String FLICKR_KEY_PAGES = "pages";
	public final static String FLICKR_KEY_VIDEOS = "videos";
	public final static String FLICKR_KEY_PHOTO_ID = "photo_id";
	public final static String FLICKR_KEY_PHOTO_SIZES = "sizes";
	public final static String FLICKR_KEY_PHOTO_SIZE = "size";
	public final static String FLICKR_KEY_PHOTO_SIZE_LABEL = "label";
	public final static String FLICKR_KEY_PHOTO_SIZE_SOURCE = "source";
	public final static String FLICKR_KEY_PHOTO_WIDTH = "width";
	public final static String FLICKR_KEY_LAT = "lat";
	public final static String FLICKR_KEY_LON = "lon";
	public final static String FLICKR_KEY_PLACE_ID = "place_id";
	public final static String FLICKR_KEY_PLACE_TYPE_ID = "place_type_id";
	public final static String FLICKR_KEY_WOE_NAME = "woe_name";
	public final static String FLICKR_KEY_ACCURACY = "accuracy";
	public final static String FLICKR_KEY_BBOX = "bbox";
	public final static String FLICKR_KEY_PLACE = "place";
	public final static String FLICKR_KEY_PLACES = "places";
	public final static String FLICKR_KEY_NSID = "nsid";
	public final static String FLICKR_KEY_CONTACTS = "contacts";
	public final static String FLICKR_KEY_CONTACT = "contact";
	public final static String FLICKR_KEY_USERNAME = "username";
	public final static String FLICKR_KEY_OWNER = "owner";
	public final static String FLICKR_KEY_OWNERNAME = "ownername";
	public final static String FLICKR_KEY_INCLUDE_SELF = "include_self";



	/**
	 * In the blog photo and avatar templates the %s sits directly before posts or avatar, so the
	 * blog argument must end with a slash; an argument such as name/ gives the segment name
	 * followed by posts.
	 */
	public final static String TUMBLR_AUTHORIZE_URL = "http://www.tumblr.com/oauth/authorize";
	public final static String TUMBLR_CALLBACK_URL = "http://www.tumblr.com/success.html";
	public final static String TUMBLR_REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
	public final static String TUMBLR_ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
	/**
	 * Slots in order: blog ending in a slash, API key, then an integer offset for %d; passing a
	 * String to %d throws IllegalFormatConversionException. With limit=15, page n counted from 0
	 * starts at offset 15 × n, so the third page uses offset 30; the dashboard and following
	 * templates page the same way.
	 */
	public final static String TUMBLR_GET_BLOG_PHOTOS_URL = "http://api.tumblr.com/v2/blog/%sposts/photo?api_key=%s&limit=15&offset=%d";
	public final static String TUMBLR_GET_DASHBOARD_URL = "http://api.tumblr.com/v2/user/dashboard?api_key=%s&limit=15&offset=%d";
	public final static String TUMBLR_GET_USER_INFO_URL = "http://api.tumblr.com/v2/user/info";
	public final static String TUMBLR_REST_API_URL = "http://api.flickr.com/services/rest";
	public final static String TUMBLR_GET_FOLLOWING_LIST_URL = "http://api.tumblr.com/v2/user/following?limit=15&offset=%d";
	public final static String TUMBLR_GET_BLOG_AVATAR_URL = "http://api.tumblr.com/v2/blog/%savatar/96";



	public final static int TUMBLR_ACTION_REQUEST_TOKEN = 1;
	public final static int TUMBLR_ACTION_ACCESS_TOKEN = 2;

	/**
	 * Width in pixels; each entry of a Tumblr alt_sizes array carries its own width field
	 * (TUMBLR_KEY_WIDTH), which a target like 250 can be compared with.
	 */
	public final static int TUMBLR_THUMBNAIL_WIDTH = 250;


	/**
	 * Tumblr replies put status data under meta and the payload under response, so posts, blogs or
	 * user are read inside response.
	 */
	public final static String TUMBLR_KEY_RESPONSE = "response";
	public final static String TUMBLR_KEY_META = "meta";
	public final static String TUMBLR_KEY_POSTS = "posts";
	public final static String TUMBLR_KEY_TOTAL_POSTS = "total_posts";
	public final static String TUMBLR_KEY_PHOTOS = "photos";
	public final static String TUMBLR_KEY_CAPTION = "caption";
	public final static String TUMBLR_KEY_ALT_SIZES = "alt_sizes";
	public final static String TUMBLR_KEY_WIDTH = "width";
	public final static String TUMBLR_KEY_URL = "url";
	public final static String TUMBLR_KEY_DASHBOARD = "dashboard";
	public final static String TUMBLR_KEY_BLOGS = "blogs";
	public final static String TUMBLR_KEY_NAME = "name";
	public final static String TUMBLR_KEY_USER = "user";
	public final static String TUMBLR_KEY_TOTAL_BLOGS = "total_blogs";
	public final static String TUMBLR_KEY_FOLLOWING = "following";
	public final static String TUMBLR_KEY_TITLE = "title";
	public final static String TUMBLR_KEY_STATUS = "status";
	public final static String TUMBLR_KEY_BLOG_NAME = "blog_name";
	public final static String TUMBLR_KEY_SHORT_URL = "short_url";



	public final static String TUMBLR_COMSUMER_KEY = "YOUR_TUMBLR_CONSUMER_KEY";
	public final static String TUMBLR_COMSUMER_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";

	public final static String TUMBLR_OAUTH_KEY_OAUTH_TOKEN = "tumblr_oauth_token";
	public final static String TUMBLR_OAUTH_KEY_OAUTH_TOKEN_SECRET = "tumblr_oauth_token_secret";




	/**
	 * Formatting 12 gives ( 12 ); %d needs an integer type.
	 */
	public static final String FORMAT_ALBUM_ITEM_COUNT = "( %d )";

	public static final float ROTATE_FROM = 0.0f;
	/**
	 * 10 × 360 = 3600 degrees, ten full turns from ROTATE_FROM, so the end angle looks the same as
	 * the start angle.
	 */
	public static final float ROTATE_TO = 10.0f * 360.0f;// This is the rotation degree angle 	

	public final static String TWITTER_COMSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public final static String TWITTER_COMSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public final static String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	public final static String TWITTER_CALLBACK_URL = "http://twitter.com/success.html";
	public final static String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	public final static String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";

	public final static String TWITTER_OAUTH_KEY_OAUTH_TOKEN = "twitter_oauth_token";
	public final static String TWITTER_OAUTH_KEY_OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";

	/**
	 * The first-page template takes only the user id; the next-page one takes max_id first and the
	 * user id second, so reversed arguments would send each value in the other's slot. Both ask
	 * for 30 items per page.
	 */
	public final static String TWITTER_GET_MEDIA_JSON_URL = "http://api.twitter.com/1/statuses/media_timeline.json?include_entities=1&trim_user=1&count=30&user_id=%s";
	public final static String TWITTER_GET_MEDIA_JSON_URL_NEXT_PAGE = "http://api.twitter.com/1/statuses/media_timeline.json?include_entities=1&trim_user=1&count=30&max_id=%s&user_id=%s";
	/**
	 * The %s comes straight after the scheme and before media/, so the argument is a host and path
	 * without a scheme that ends in a slash; thumb and full differ only in the size letter, m or
	 * l.
	 */
	public final static String TWITTER_GET_INSTAGR_THUMB_URL = "http://%smedia/?size=m";
	public final static String TWITTER_GET_INSTAGR_FULL_URL = "http://%smedia/?size=l";
	public final static String TWITTER_GET_USER_AVATAR_URL = "http://api.twitter.com/1/users/profile_image?user_id=%s&size=bigger";


	/**
	 * id_str carries the tweet id as text, which keeps 64-bit ids exact where a JSON parser would
	 * read the number as a double and lose precision.
	 */
	public final static String TWITTER_KEY_ID = "id";
	public final static String TWITTER_KEY_ID_STR = "id_str";
	public final static String TWITTER_KEY_TEXT = "text";
	public final static String TWITTER_KEY_ENTITIES = "entities";
	public final static String TWITTER_KEY_MEDIA = "media";
	public final static String TWITTER_KEY_MEDIA_URL = "media_url";
	public final static String TWITTER_KEY_USERS = "users";
	public final static String TWITTER_KEY_NAME = "name";
	public final static String TWITTER_KEY_SCREEN_NAME = "screen_name";
	public final static String TWITTER_KEY_USER_ID = "user_id";
	public final static String TWITTER_KEY_NEXT_CURSOR_STR = "next_cursor_str";
	public final static String TWITTER_KEY_URLS = "urls";
	public final static String TWITTER_KEY_EXPANDED_URL = "expanded_url";
	public final static String TWITTER_KEY_DISPLAY_URL = "display_url";


	/**
	 * Photo host prefixes without a scheme, each ending in a slash so it can fill a leading %s in
	 * the templates below, which add the scheme themselves.
	 */
	public static final String TWITTER_URL_TWITPIC = "twitpic.com/";
	public static final String TWITTER_URL_YFROG = "yfrog.com/";
	public static final String TWITTER_URL_PHOTOZOU = "photozou.jp/";
	public static final String TWITTER_URL_TWIPPLE = "p.twipple.jp/";
	public static final String TWITTER_URL_INSTAGR = "instagr.am/";

	/**
	 * Two slots: host prefix first, then photo id; because the prefix ends in a slash, show
	 * follows it directly.
	 */
	public static final String TWITTER_GET_TWITPIC_THUMB_URL = "http://%sshow/thumb/%s";
	public static final String TWITTER_GET_TWITPIC_FULL_URL = "http://%sshow/full/%s";

	public static final String TWITTER_GET_PHOTOZOU_THUMB_URL = "http://photozou.jp/p/thumb/%s";
	public static final String TWITTER_GET_PHOTOZOU_FULL_URL = "http://photozou.jp/p/img/%s";

	/**
	 * One slot takes host and path together, and the size name is appended after a colon.
	 */
	public static final String TWITTER_GET_YFROG_THUMB_URL = "http://%s:medium";
	public static final String TWITTER_GET_YFROG_FULL_URL = "http://%s:iphone";


	/**
	 * Like the pair above, these hard-code the host and take only the photo id.
	 */
	public static final String TWITTER_GET_TWIPPLE_THUMB_URL = "http://p.twipple.jp/show/thumb/%s";
	public static final String TWITTER_GET_TWIPPLE_FULL_URL = "http://p.twipple.jp/show/large/%s";

	public static final int TWITTER_ACTION_REQUEST_TOKEN = 1;
	public static final int TWITTER_ACTION_ACCESS_TOKEN = 2;

	/**
	 * Takes user id then cursor, both as %s, 50 users per page; the next_cursor_str field
	 * (TWITTER_KEY_NEXT_CURSOR_STR) of a reply supplies the cursor for the next request.
	 */
	public static final String TWITTER_GET_USER_FOLLOWING_LIST_URL = "https://api.twitter.com/1.1/friends/list.json?skip_status=1&include_user_entities=0&count=50&user_id=%s&cursor=%s";

	public static final String TWITTER_USER_ID = "twitter_user_id";
	public static final String TWITTER_SCREEN_NAME = "twitter_screen_name";

	public static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	public static final String INSTAGRAM_CLIENT_TOKEN = "YOUR_INSTAGRAM_CLIENT_TOKEN";
	public static final String INSTAGRAM_REDIRECT_URL = "http://instagram.com/success.html";
	/**
	 * Client id and redirect URI fill the slots; response_type=token asks for the implicit flow,
	 * where the token comes back in the redirect address after access_token=
	 * (INSTAGRAM_GET_ACCESS_TOKEN_DIVIDE), so splitting x#access_token=abc on that marker leaves
	 * abc as the second part.
	 */
	public static final String INSTAGRAM_AUTHORIZED_URL = "https://instagram.com/oauth/authorize/?client_id=%s&redirect_uri=%s&response_type=token&scope=relationships";
	public static final String INSTAGRAM_GET_ACCESS_TOKEN_DIVIDE = "access_token=";
	/**
	 * User templates take the user id then the token; next-page variants add max_id as the third
	 * slot, read from pagination then next_max_id of the previous reply. The feed templates use
	 * self in place of a user id, so they take the token first and max_id second.
	 */
	public static final String INSTAGRAM_GET_USER_INFO_URL = "https://api.instagram.com/v1/users/%s/?access_token=%s";
	public static final String INSTAGRAM_GET_USER_MEDIA_URL = "https://api.instagram.com/v1/users/%s/media/recent/?access_token=%s";
	public static final String INSTAGRAM_GET_USER_MEDIA_NEXT_PAGE_URL = "https://api.instagram.com/v1/users/%s/media/recent/?access_token=%s&max_id=%s";
	public static final String INSTAGRAM_GET_USER_FEED_URL = "https://api.instagram.com/v1/users/self/feed/?access_token=%s";
	public static final String INSTAGRAM_GET_USER_FEED_NEXT_PAGE_URL = "https://api.instagram.com/v1/users/self/feed/?access_token=%s&max_id=%s";
	public static final String INSTAGRAM_GET_USER_FOLLOWING_LIST_URL = "https://api.instagram.com/v1/users/%s/follows?access_token=%s";
	/**
	 * Slots: latitude, longitude, token; the location photo templates take a location id, token
	 * and, for the next page, max_id, at 20 items per page.
	 */
	public static final String INSTAGRAM_GET_LOCATION_INFOMATION_URL = "https://api.instagram.com/v1/locations/search?lat=%s&lng=%s&access_token=%s";
	public static final String INSTAGRAM_GET_LOCATION_PHOTOS_URL = "https://api.instagram.com/v1/locations/%s/media/recent?access_token=%s&count=20";
	public static final String INSTAGRAM_GET_LOCATION_PHOTOS_NEXT_PAGE_URL = "https://api.instagram.com/v1/locations/%s/media/recent?access_token=%s&count=20&max_id=%s";


	/**
	 * The instagram_ prefix keeps these storage key names apart from the bare JSON field names
	 * below, such as username and full_name.
	 */
	public static final String INSTAGRAM_OAUTH_KEY_ACCESS_TOKEN = "instagram_access_token";

	public static final String INSTAGRAM_USER_INFO_FULL_NAME = "instagram_full_name";
	public static final String INSTAGRAM_USER_INFO_USER_NAME = "instagram_username";
	public static final String INSTAGRAM_USER_INFO_PROFILE_PICTURE = "instagram_profile_picture";
	public static final String INSTAGRAM_USER_INFO_ID = "instagram_id";

	public static final String INSTAGRAM_KEY_USER = "user";
	public static final String INSTAGRAM_KEY_USER_NAME = "username";
	public static final String INSTAGRAM_KEY_PROFILE_PICTURE = "profile_picture";
	public static final String INSTAGRAM_KEY_FULL_NAME = "full_name";
	/**
	 * images holds one object per resolution, each with its own url, so a thumbnail address is
	 * read as images, then low_resolution, then url.
	 */
	public static final String INSTAGRAM_KEY_IMAGES = "images";
	public static final String INSTAGRAM_KEY_STANDARD_RESOLUTION = "standard_resolution";
	public static final String INSTAGRAM_KEY_URL = "url";
	public static final String INSTAGRAM_KEY_LOW_RESOLUTION = "low_resolution";
	public static final String INSTAGRAM_KEY_PAGINATION = "pagination";
	public static final String INSTAGRAM_KEY_NEXT_MAX_ID = "next_max_id";
	public static final String INSTAGRAM_KEY_ID = "id";
	public static final String INSTAGRAM_KEY_DATA = "data";
	/**
	 * Media entries carry a type field; comparing it with INSTAGRAM_TYPE_IMAGE separates photos
	 * from other media.
	 */
	public static final String INSTAGRAM_KEY_TYPE = "type";
	public static final String INSTAGRAM_TYPE_IMAGE = "image";
	public static final String INSTAGRAM_KEY_CAPTION = "caption";
	public static final String INSTAGRAM_KEY_TEXT = "text";
	public static final String INSTAGRAM_KEY_NEXT_URL = "next_url";
	public static final String INSTAGRAM_KEY_LOCATION = "location";
	public static final String INSTAGRAM_KEY_NAME = "name";
	public static final String INSTAGRAM_KEY_SELF = "self";
	public static final String INSTAGRAM_KEY_DASHBOARD = "dashboard";


	public final static int INSTAGRAM_SEARCH_TYPE_GET_USER_INFO = 1;
	public final static int INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO = 2;
	public final static int INSTAGRAM_SEARCH_TYPE_GET_FOLLOWING_LIST = 3;
	public final static int INSTAGRAM_SEARCH_TYPE_GET_LOCATION_LIST = 4;
	public final static int INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST = 5;

	/**
	 * The default font size 16 lies below the maximum 28.
	 */
	public final static int FACEBOOK_COMMENT_FONT_SIZE_MAX = 28;
	public final static int FACEBOOK_COMMENT_FONT_SIZE_DEFAULT = 16;

	/**
	 * Horizontal padding reaches 30 and vertical 15, with 0 as the shared default, so a padding
	 * value lies from 0 up to the maximum of its axis.
	 */
	public final static int FACEBOOK_COMMENT_PADDING_HORIZONTAL_MAX = 30;
	public final static int FACEBOOK_COMMENT_PADDING_VERTICAL_MAX = 15;
	public final static int FACEBOOK_COMMENT_PADDING_DEFAULT = 0;


	/**
	 * 1 is a separate code meaning random and is not itself a layout; MIN 2 and MAX 9 equal the
	 * smallest and largest fixed layout ids above, so every value from 2 to 9 names a real layout.
	 */
	public final static int THUMB_LAYOUT_TYPE_RANDOM = 1;

	public final static int THUMB_LAYOUT_TYPE_RANDOM_MIN = 2;
	public final static int THUMB_LAYOUT_TYPE_RANDOM_MAX = 9;

	public static final String SOURCE_KEY_LATEST = "latest_source";
	/**
	 * These are neither final nor set here, so they stay null until other code assigns them; every
	 * reader shares the same values and must handle null before the cache folders are set, and any
	 * reassignment is seen by all callers.
	 */
	public static File CACHE_PATH_FACEBOOK = null;
	public static File CACHE_PATH_FLICKR = null;
	public static File CACHE_PATH_TUMBLR = null;
	public static File CACHE_PATH_TWITTER = null;
	public static File CACHE_PATH_INSTAGRAM = null;
}
