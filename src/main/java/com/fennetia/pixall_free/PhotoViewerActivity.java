/*
 * Runs the main screen: a sliding side menu of photo sources and a main pane holding two lists,
 * where only one is visible at a time: albums, or people, pages and places to pick from. A menu
 * choice sets source_type, and initSourceData stores it as the latest source and loads it. Loading
 * either queries DataController at once, builds fixed rows locally, or first waits for a login (an
 * OAuthOneActivity result or a Facebook session callback) and then calls startTask. DataController
 * results come back as Messages on uihandler, and doActions fills the adapters and swaps the
 * visible list. Tapping an album opens AlbumThumbViewActivity with the album described in Intent
 * extras. The back key needs a second press within five seconds to leave.
 */
package com.fennetia.pixall_free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetia.pixall_free.adapter.AlbumListAdapter;
import com.fennetia.pixall_free.adapter.SharingListAdapter;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.FacebookFriendObject;
import com.fennetia.pixall_free.ui.FacebookLikesObject;
import com.fennetia.pixall_free.ui.FlickrFriendObject;
import com.fennetia.pixall_free.ui.LocationObject;
import com.fennetia.pixall_free.ui.MyHorizontalScrollView;
import com.fennetia.pixall_free.ui.MyHorizontalScrollView.SizeCallback;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.TumblrAlbumListObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.MyWebSocketServer;
import com.fennetia.pixall_free.util.ProgressBarDialog;
import com.fennetia.pixall_free.util.SharedData;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoViewerActivity extends Activity {
	
	private final static String LOG_TAG = 
			"photoviewer.photovieweractivity";
	
	/**
	 * Menu rows found in the sidebar layout by initUI. All of them share the viewClicked listener,
	 * and displayViewBySetting shows or hides the provider rows according to the stored settings.
	 */
	private View textview_cameraroll = null;
	private View textview_facebook = null;
	private View textview_flickr = null;
	private View textview_tumblr = null;
	private View textview_instagram = null;
	private View textview_most_recent = null;
	private View textview_nearby = null;
	private View textview_share_fb_friend_list = null;
	private View textview_share_fb_likes_list = null;
	private View textview_share_flickr_shared_list = null;
	private View textview_share_flickr_friend_list = null;
	private View textview_share_tumblr_following_list = null;
	private View textview_share_instagram_following_list = null;

	private View textview_setting_page = null;
	private View textview_about_page = null;

	/**
	 * Horizontal container holding the menu and main_view side by side; btnSlide scrolls it to
	 * show or hide the menu.
	 */
	MyHorizontalScrollView scrollView;
	View menu;
	View main_view;
	ImageButton btnSlide;
	boolean menuOut = false;
	
	int btnWidth;
	
	/**
	 * The source the screen is showing. It drives initSourceData, startTask, both list click
	 * handlers and the back key. initData replaces this starting value with the stored latest
	 * source before anything is loaded.
	 */
	int source_type = Constant.SOURCE_ID_CAMERA_ROLL;
	/**
	 * Which row of the most-recent list was tapped. startTask reads it only while source_type is
	 * the most-recent source, which may happen after a login screen returns, to choose which
	 * thumbnail screen to open.
	 */
	int selected_source_type = Constant.SOURCE_ID_FACEBOOK;
	
	/**
	 * Album rows (PhotoAlbumObject) live here, while friends, likes, following lists and places
	 * live in the sharing list below. The code keeps one of the two visible and the other GONE.
	 */
	private ListView listView_album_list = null;
	private AlbumListAdapter albumListAdapter = null;
	
	private ListView listView_sharing_source_list = null;
	private SharingListAdapter sharinglistAdapter = null;
	
	/**
	 * Facebook account whose albums are queried. It is "me" for the signed-in user, becomes a
	 * friend's user id or a liked page's id when a sharing row is tapped, and goes back to "me"
	 * when a Facebook menu row is chosen. doActions checks for "me" to decide how a failed album
	 * fetch is handled.
	 */
	private String facebook_id = "me";
	/**
	 * Flickr account passed as USER_ID when a Flickr album is opened. startTask sets it from the
	 * stored, URL-decoded user id, and tapping a Flickr friend sets it to that friend's id.
	 */
	private String flickr_id = null;
	
	/**
	 * Shown before each query and dismissed at the top of doActions, so any handled message closes
	 * it, whatever its kind.
	 */
	private ProgressBarDialog progressbar = null;
	/**
	 * Set by the first back press and cleared by back_timer after five seconds; while it is set,
	 * the next back press finishes the activity.
	 */
	private boolean isReadyToLeave = false;
	
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	/**
	 * Obtained in getCurrentLocation and kept in a field so that both the listener and onDestroy
	 * can remove the pending updates.
	 */
	private LocationManager locationManager = null;
	LocationListener locationListener = new MyLocationListener();
	
	/**
	 * Coordinates of the place tapped in the nearby list. They are kept because the Flickr place
	 * query and the Instagram place query that doActions chains after it both use the same point.
	 */
	private double selected_lat = 0;
	private double selected_long = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		

		SharedData.setContext(this.getApplicationContext());
		
		initUI();
		initData();
	
	}
		
	/**
	 * Inflates the scroll container, the menu and the album view, then hands the menu and the main
	 * view to scrollView. It wires the album list, the sharing list and every menu row to their
	 * listeners, and finally applies the visibility settings to the menu rows.
	 */
	private void initUI() {
		progressbar = ProgressBarDialog.getInstance(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.activity_photo_viewer, null);
		setContentView(scrollView);
		menu = inflater.inflate(R.layout.sidebar_menu, null);
		main_view = inflater.inflate(R.layout.albumview, null);
		btnSlide = (ImageButton) main_view.findViewById(R.id.view_title_bar)
				.findViewById(R.id.btn_menu);
		
		// resetSidebar clicks this button through performClick after every menu choice. A
		// programmatic click would otherwise play the click sound too.
		btnSlide.setSoundEffectsEnabled(false);
		btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, 
				menu));
		// The menu is child 0 and the main view is child 1, and scrollToViewIdx 1 opens the screen
		// on the main view. SizeCallbackForMenu makes child 0 narrower by the button's width, so a
		// strip of the main view as wide as the button stays on screen while the menu is open.
		View[] children = new View[] { menu, main_view };
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, 
				new SizeCallbackForMenu(btnSlide));
		
		listView_album_list = (ListView) 
				main_view.findViewById(R.id.listview_album_list);

		// Each branch reads the tapped PhotoAlbumObject and forwards its name, id and count to
		// AlbumThumbViewActivity. SOURCE_TYPE is set to the base provider, so albums reached
		// through a friends, likes or following list open with the same type as the user's own
		// albums.
		listView_album_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, 
					int position, long id) {
				switch (source_type) {
				case Constant.SOURCE_ID_CAMERA_ROLL:
					Intent intent_cameraroll_thumb_album = new Intent(getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					intent_cameraroll_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_CAMERA_ROLL);
					intent_cameraroll_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					intent_cameraroll_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					intent_cameraroll_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					startActivityForResult(intent_cameraroll_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case Constant.SOURCE_ID_FACEBOOK:
				case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
				case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
					Intent intent_fb_thumb_album = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					// USER_ID carries facebook_id, so an album opened from a friend's or page's
					// list is fetched for that account and not for "me".
					intent_fb_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FACEBOOK);
					intent_fb_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					intent_fb_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					intent_fb_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					intent_fb_thumb_album.putExtra("USER_ID", facebook_id);
						
					startActivityForResult(intent_fb_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case Constant.SOURCE_ID_FLICKR:
				case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
					Intent intent_flickr_thumb_album = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					intent_flickr_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR);
					intent_flickr_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					intent_flickr_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					intent_flickr_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					intent_flickr_thumb_album.putExtra("USER_ID", flickr_id);
						
					startActivityForResult(intent_flickr_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case Constant.SOURCE_ID_TUMBLR:
				case Constant.SOURCE_ID_TUMBLR_FOLLOWING_LIST:
					Intent intent_tumblr_thumb_album = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					// Tumblr rows supply ALBUM_NAME from album_title instead of album_name, and no
					// USER_ID is sent.
					intent_tumblr_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_TUMBLR);
					intent_tumblr_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_title);
					intent_tumblr_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					intent_tumblr_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					startActivityForResult(intent_tumblr_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case Constant.SOURCE_ID_TWITTER:
				case Constant.SOURCE_ID_TWITTER_FOLLOWING_LIST:
					Intent intent_twitter_thumb_album = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					intent_twitter_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_TWITTER);
					intent_twitter_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					intent_twitter_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					intent_twitter_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					startActivityForResult(intent_twitter_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case Constant.SOURCE_ID_INSTAGRAM:
				case Constant.SOURCE_ID_INSTAGRAM_FOLLOWING_LIST:
					Intent intent_instagram_thumb_album = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					intent_instagram_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_INSTAGRAM);
					intent_instagram_thumb_album.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					intent_instagram_thumb_album.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					intent_instagram_thumb_album.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					startActivityForResult(intent_instagram_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				// Positions follow the order of the four fixed rows built in initSourceData: 0
				// Facebook, 1 Flickr, 2 Tumblr, 3 Instagram. Each case records its choice in
				// selected_source_type and then either calls startTask at once or opens the login
				// screen. After a successful login, onActivityResult or the Facebook session
				// callback calls startTask, which opens the matching thumbnail screen.
				case Constant.SOURCE_ID_MOST_RECENT:
					switch (position) {
					case 0:
						selected_source_type = Constant.SOURCE_ID_MOST_RECENT_FB;
						
						checkFBSession();
						break;
					case 1:
						selected_source_type = Constant.SOURCE_ID_MOST_RECENT_FLICKR;
						
						if(SharedData.isFlickrLogin()){
							startTask();
						}
						else{
							Intent intent_flickr_login = new Intent(
									getApplicationContext(), 
									OAuthOneActivity.class);
							intent_flickr_login.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR);
							
							startActivityForResult(intent_flickr_login, Constant.ACTIVITY_ID_OAUTH_LOGIN);
						}
						break;
					case 2:
						selected_source_type = Constant.SOURCE_ID_MOST_RECENT_TUMBLR;
						
						if(SharedData.isTumblrLogin()){
							startTask();
						}						
						else{
							Intent intent_tumblr_login = new Intent(
									getApplicationContext(), 
									OAuthOneActivity.class);
							intent_tumblr_login.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_TUMBLR);	
							
							startActivityForResult(intent_tumblr_login, Constant.ACTIVITY_ID_OAUTH_LOGIN);
						}
						break;
					case 3:
						selected_source_type = Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM;
						
						if(SharedData.isInstagramLogin()){
							startTask();
						}	
						else{
							Intent intent_instagram_login = new Intent(
									getApplicationContext(), 
									OAuthOneActivity.class);	
							intent_instagram_login.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_INSTAGRAM);	
							
							startActivityForResult(intent_instagram_login, Constant.ACTIVITY_ID_OAUTH_LOGIN);
						}
						break;
					default:
						break;
					}
					break;
				// Row 0 is the Flickr interestingness list, which uses a fixed title and a fixed
				// method name as both ALBUM_ID and USER_ID. Row 1 opens only when its album_id is
				// set. Every later row always opens as a near-list search.
				case Constant.SOURCE_ID_FLICKR_SHARED_PHOTO:
					switch(position){
					case 0:
						Intent intent_interesting_photo = new Intent(
								getApplicationContext(), 
								AlbumThumbViewActivity.class);
						
						intent_interesting_photo.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR_INTERESTING_LIST);
						intent_interesting_photo.putExtra("ALBUM_NAME", 
								getString(R.string.flickr_interesting_list));
						intent_interesting_photo.putExtra("ALBUM_ID", 
								"flickr.interestingness.getList");
						intent_interesting_photo.putExtra("USER_ID", 
								"flickr.interestingness.getList");
						
						startActivityForResult(intent_interesting_photo, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						
						break;
					case 1:
						if(((PhotoAlbumObject)albumListAdapter.getItem(
								position)).album_id != null){
							Intent intent_flickr_place = new Intent(getApplicationContext(), 
									AlbumThumbViewActivity.class);
							
							intent_flickr_place.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR_NEAR_LIST);
							intent_flickr_place.putExtra("ALBUM_NAME", 
									((PhotoAlbumObject)albumListAdapter.getItem(
											position)).album_name);
							intent_flickr_place.putExtra("ALBUM_ID", 
									((PhotoAlbumObject)albumListAdapter.getItem(
											position)).album_id);
							intent_flickr_place.putExtra("USER_ID", 
									"flickr.photos.search");
							startActivityForResult(intent_flickr_place, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
							overridePendingTransition(R.anim.fade, R.anim.hold);
						}
						break;
					default:
						Intent intent_flickr_location = new Intent(getApplicationContext(), 
								AlbumThumbViewActivity.class);
						
						intent_flickr_location.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR_NEAR_LIST);
						intent_flickr_location.putExtra("ALBUM_NAME", 
								((PhotoAlbumObject)albumListAdapter.getItem(
										position)).album_name);
						intent_flickr_location.putExtra("ALBUM_ID", 
								((PhotoAlbumObject)albumListAdapter.getItem(
										position)).album_id);
						intent_flickr_location.putExtra("USER_ID", 
								"flickr.photos.search");
						startActivityForResult(intent_flickr_location, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						break;
					}
					break;
				// Nearby rows come from two providers, so SOURCE_TYPE is taken from each row's own
				// source_type. Only Flickr near-list rows also get the search method as USER_ID.
				case Constant.SOURCE_ID_NEARBY:
					Intent in_nearby = new Intent(
							getApplicationContext(), 
							AlbumThumbViewActivity.class);
						
					in_nearby.putExtra("SOURCE_TYPE", 
							((PhotoAlbumObject)albumListAdapter.getItem(
								position)).source_type);
					in_nearby.putExtra("ALBUM_NAME", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_name);
					in_nearby.putExtra("ALBUM_ID", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_id);
					in_nearby.putExtra("ALBUM_COUNT", 
							((PhotoAlbumObject)albumListAdapter.getItem(
									position)).album_count);
					
					switch(((PhotoAlbumObject)albumListAdapter.getItem(
							position)).source_type){
					case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
						in_nearby.putExtra("USER_ID", 
								"flickr.photos.search");
						break;
					}
					
					startActivityForResult(in_nearby, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				}
			}
		});

		listView_sharing_source_list = (ListView) main_view
				.findViewById(R.id.listview_sharing_source_list);

		// A tapped friend, liked page or place switches the screen to that item's albums: the
		// query starts, the spinner shows, and the album list replaces the sharing list. The back
		// key later swaps the lists back. The album list is reset before the switch, even when the
		// tapped row then does nothing.
		listView_sharing_source_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						albumListAdapter.resetData();
						switch(source_type){
						// The third argument is true for a friend and false for a liked page.
						// startTask passes true when loading the signed-in user's own albums.
						case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
							facebook_id = ((FacebookFriendObject)sharinglistAdapter.
									getItem(position)).user_id;
							DataController.getInstance().startQueryFacebookData(
									uihandler, facebook_id, true);							
							progressbar.showProgressDlg(getString(
									R.string.loading_fb_album));
							
							listView_album_list.setVisibility(View.VISIBLE);
							listView_sharing_source_list
									.setVisibility(View.GONE);
							listView_album_list.setSelection(0);
							break;
						case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
							facebook_id = ((FacebookLikesObject)sharinglistAdapter.
									getItem(position)).id;
							DataController.getInstance().startQueryFacebookData(
									uihandler, facebook_id, false);
							progressbar.showProgressDlg(getString(
									R.string.loading_fb_album));
							
							listView_album_list.setVisibility(View.VISIBLE);
							listView_sharing_source_list
									.setVisibility(View.GONE);
							listView_album_list.setSelection(0);
							break;
						// The Flickr query is given no Context here, unlike the calls in
						// initSourceData and startTask.
						case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
							flickr_id = ((FlickrFriendObject)sharinglistAdapter.
									getItem(position)).user_id;
							DataController.getInstance().startQueryData(
									Constant.SOURCE_ID_FLICKR, uihandler, null, 
									flickr_id);							
							progressbar.showProgressDlg(getString(
									R.string.loading_flickr_album));
							
							listView_album_list.setVisibility(View.VISIBLE);
							listView_sharing_source_list
									.setVisibility(View.GONE);
							listView_album_list.setSelection(0);
							break;
						// Only rows that carry a latitude can be opened. Rows without one fall
						// through with the album list already reset and still hidden.
						case Constant.SOURCE_ID_NEARBY:
							if(((LocationObject)sharinglistAdapter.getItem(
									position)).location_lat != null){
								// Both coordinates are parsed from strings and kept in fields,
								// because doActions sends the same point to Instagram once the
								// Flickr place result has arrived.
								selected_lat = Double.parseDouble(((LocationObject)sharinglistAdapter.
										getItem(position)).location_lat);
								selected_long = Double.parseDouble(((LocationObject)sharinglistAdapter.
										getItem(position)).location_long);
								
								DataController.getInstance().startQueryFlickrPlaceInformation(
										uihandler, selected_lat, selected_long);
									
								progressbar.showProgressDlg(getString(
										R.string.loading_location_information));
								
								listView_album_list.setVisibility(View.VISIBLE);
								listView_sharing_source_list
										.setVisibility(View.GONE);
								listView_album_list.setSelection(0);
							}
							break;
						}
					}
				});

		textview_cameraroll = menu.
				findViewById(R.id.view_source_cameraroll);
		textview_facebook = menu.
				findViewById(R.id.view_source_facebook);
		textview_flickr = menu.
				findViewById(R.id.view_source_flickr);
		textview_tumblr = menu.
				findViewById(R.id.view_source_tumblr);
		textview_instagram = menu.
				findViewById(R.id.view_source_instagram);
		textview_most_recent = menu.
				findViewById(R.id.view_source_most_recent);
		textview_nearby = menu.
				findViewById(R.id.view_source_nearby);

		// All source rows share viewClicked, which switches on the clicked view's id.
		textview_cameraroll.setOnClickListener(viewClicked);
		textview_facebook.setOnClickListener(viewClicked);
		textview_flickr.setOnClickListener(viewClicked);
		textview_tumblr.setOnClickListener(viewClicked);
		textview_instagram.setOnClickListener(viewClicked);
		textview_most_recent.setOnClickListener(viewClicked);
		textview_nearby.setOnClickListener(viewClicked);

		textview_share_fb_friend_list = menu
				.findViewById(R.id.view_source_share_facebook_friend_list);
		textview_share_fb_likes_list = menu
				.findViewById(R.id.view_source_share_facebook_likes_list);
		textview_share_flickr_friend_list = menu
				.findViewById(R.id.view_source_share_flickr_friend_list);
		textview_share_tumblr_following_list = menu
				.findViewById(R.id.view_source_share_tumblr_following_list);
		textview_share_instagram_following_list = menu
				.findViewById(R.id.view_source_share_instagram_following_list);

		textview_share_fb_friend_list.setOnClickListener(viewClicked);
		textview_share_fb_likes_list.setOnClickListener(viewClicked);
		textview_share_flickr_friend_list.setOnClickListener(viewClicked);
		textview_share_tumblr_following_list.setOnClickListener(viewClicked);
		textview_share_instagram_following_list.setOnClickListener(viewClicked);
	
		// These two rows open their own screens. Returning from settings re-applies the menu
		// visibility through onActivityResult.
		textview_setting_page = menu.findViewById(R.id.view_setting_page);
		textview_about_page = menu.findViewById(R.id.view_about_page);
		
		textview_setting_page.setOnClickListener(viewClicked);
		textview_about_page.setOnClickListener(viewClicked);
	
		// This has to run after the menu rows above have been found, because it sets their
		// visibility directly.
		displayViewBySetting();
	}
	
	/**
	 * Every source row sets source_type, starts loading through initSourceData, and then closes
	 * the menu through resetSidebar. The Facebook rows also reset facebook_id to "me", so a friend
	 * or page picked earlier is no longer the target. The settings and about rows open another
	 * screen and leave the source and the menu as they are.
	 */
	private OnClickListener viewClicked = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.view_source_cameraroll:
				source_type = Constant.SOURCE_ID_CAMERA_ROLL;
							
				initSourceData(getString(
						R.string.loading_cameraroll_album), source_type);			
				
				resetSidebar();
				
				break;
			case R.id.view_source_facebook:
				source_type = Constant.SOURCE_ID_FACEBOOK;
				facebook_id = "me";
				
				initSourceData(getString(R.string.loading_fb_album), 
						source_type);	
				
				resetSidebar();
				
				break;
			case R.id.view_source_flickr:
				source_type = Constant.SOURCE_ID_FLICKR;
				
				initSourceData(getString(R.string.loading_flickr_album), 
						source_type);
				
				resetSidebar();
				
				break;
			case R.id.view_source_tumblr:
				source_type = Constant.SOURCE_ID_TUMBLR;
				
				initSourceData(getString(R.string.loading_tumblr_album), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_source_instagram:
				source_type = Constant.SOURCE_ID_INSTAGRAM;
				
				initSourceData(getString(R.string.loading_instagram_album), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_source_most_recent:
				source_type = Constant.SOURCE_ID_MOST_RECENT;
				
				initSourceData(getString(R.string.loading), 
						source_type);
				
				resetSidebar();
				
				break;
			case R.id.view_source_share_facebook_friend_list:
				source_type = Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST;
				facebook_id = "me";
				
				initSourceData(getString(R.string.loading_fb_friend_list), 
						source_type);	
								
				resetSidebar();
				
				break;
			case R.id.view_source_share_facebook_likes_list:
				source_type = Constant.SOURCE_ID_FACEBOOK_LIKES_LIST;
				facebook_id = "me";
				
				initSourceData(getString(R.string.loading_fb_likes_list), 
						source_type);	
				
				resetSidebar();
				
				break;
			case R.id.view_source_share_flickr_friend_list:
				source_type = Constant.SOURCE_ID_FLICKR_FRIENDS_LIST;
				
				initSourceData(getString(
						R.string.loading_flickr_friend_list), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_source_share_tumblr_following_list:
				source_type = Constant.SOURCE_ID_TUMBLR_FOLLOWING_LIST;
				
				initSourceData(getString(
						R.string.loading_tumblr_following_list), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_source_share_instagram_following_list:
				source_type = Constant.SOURCE_ID_INSTAGRAM_FOLLOWING_LIST;
				
				initSourceData(getString(
						R.string.loading_instagram_following_list), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_source_nearby:
				source_type = Constant.SOURCE_ID_NEARBY;
				
				initSourceData(getString(R.string.loading_current_location), 
						source_type);
			
				resetSidebar();
				
				break;
			case R.id.view_setting_page:
				startActivityForResult(new Intent(
						getApplicationContext(), 
						SettingActivity.class), Constant.ACTIVITY_ID_SETTING);
				
				break;
			case R.id.view_about_page:
				startActivityForResult(new Intent(
						getApplicationContext(), 
						AboutActivity.class), Constant.ACTIVITY_ID_ABOUT);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Toggles the menu with its own open/closed flag, which is separate from the activity's
	 * menuOut field. The flag starts false, so the first click scrolls to x = 0 and reveals the
	 * menu, and the next click scrolls past the menu to bring the main view back.
	 */
	static class ClickListenerForScrolling implements OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		
		boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			menu.getContext();
			// Scrolling by the menu's measured width puts the main view at the left edge. For
			// example, a 480-pixel screen with an 80-pixel button gives a 400-pixel menu and a
			// scroll target of 400.
			int menuWidth = menu.getMeasuredWidth();

			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				scrollView.smoothScrollTo(0, 0);
			} else {
				scrollView.smoothScrollTo(menuWidth, 0);
			}
			menuOut = !menuOut;
		}
	}

	/**
	 * Sizes the children of the scroll container. The menu at index 0 gets the full width minus
	 * the slide button's width, and every other child gets the full size. For example, w = 720
	 * with a 96-pixel button gives a 624-pixel menu. If getViewSize runs before onGlobalLayout has
	 * measured the button, btnWidth is still 0 and the menu takes the full width.
	 */
	static class SizeCallbackForMenu implements SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				dims[0] = w - btnWidth;
			}
		}
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread and its messages are
	 * handled there. DataController posts its results to this handler, and doActions acts on them.
	 */
	Handler uihandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doActions(msg);
		}
	};
	
	/**
	 * Restores the last chosen source, then creates both adapters before initSourceData, which
	 * resets them. Only the Facebook and Flickr sources get their own startup loading text; any
	 * other restored source shows the camera-roll text. The web service and the unzip step start
	 * once for each creation of this screen.
	 */
	private void initData() {
		source_type = SharedData.getLatestSource();
		
		albumListAdapter = new AlbumListAdapter(this);
		listView_album_list.setAdapter(albumListAdapter);
		
		sharinglistAdapter = new SharingListAdapter(this, Constant.SOURCE_ID_CAMERA_ROLL);
		listView_sharing_source_list.setAdapter(sharinglistAdapter);
		listView_sharing_source_list.setVisibility(View.GONE);
		
		String loading_message = getString(R.string.loading_cameraroll_album);
		
		switch(source_type){
		case Constant.SOURCE_ID_FACEBOOK:
			loading_message = getString(R.string.loading_fb_album);
			break;
		case Constant.SOURCE_ID_FLICKR:
			loading_message = getString(R.string.loading_flickr_album);
			break;
		}
		
		initSourceData(loading_message, source_type);
		
		DataController.getInstance().startWebService(getApplicationContext());
	    DataController.getInstance().unzip(getApplicationContext());
	}
	
	/**
	 * The parameter shadows the field, and every caller passes the field's value. The method shows
	 * the spinner, stores the source so the next launch restores it, and empties both lists.
	 * Camera roll is queried directly. Facebook goes through checkFBSession. The OAuth providers
	 * call startTask when already logged in and otherwise open OAuthOneActivity, whose result is
	 * handled in onActivityResult.
	 */
	private void initSourceData(String message, int source_type){
		progressbar.showProgressDlg(message);
		SharedData.setLatestSource(source_type);
		
		albumListAdapter.resetData();
		sharinglistAdapter.resetData();
		
		switch(source_type){
		case Constant.SOURCE_ID_CAMERA_ROLL:
			DataController.getInstance().startQueryData(source_type, 
					uihandler, this, null);
						
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			break;
		case Constant.SOURCE_ID_FACEBOOK:						
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			checkFBSession();
			
			break;
		case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
		case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
			// Friends and likes are shown in the sharing list, because their results are accounts
			// and pages rather than albums.
			listView_album_list.setVisibility(View.GONE);
			listView_sharing_source_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setSelection(0);
			
			checkFBSession();
			
			break;
		case Constant.SOURCE_ID_FLICKR:
		case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
		case Constant.SOURCE_ID_FLICKR_SHARED_PHOTO:
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			if(SharedData.isFlickrLogin()){
				startTask();
			}
			else{
				Intent flickr = new Intent(
						getApplicationContext(), 
						OAuthOneActivity.class);
				flickr.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR);
				
				startActivityForResult(flickr, Constant.ACTIVITY_ID_OAUTH_LOGIN);
			}
			
			break;
		case Constant.SOURCE_ID_TUMBLR:
		case Constant.SOURCE_ID_TUMBLR_FOLLOWING_LIST:
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			if(SharedData.isTumblrLogin()){
				startTask();
			}
			else{
				Intent tumblr = new Intent(
						getApplicationContext(), 
						OAuthOneActivity.class);
				tumblr.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_TUMBLR);
				
				startActivityForResult(tumblr, Constant.ACTIVITY_ID_OAUTH_LOGIN);
			}
			
			break;
		case Constant.SOURCE_ID_TWITTER:
		case Constant.SOURCE_ID_TWITTER_FOLLOWING_LIST:
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			if(SharedData.isTwitterLogin()){
				startTask();
			}
			else{
				Intent twitter = new Intent(
						getApplicationContext(), 
						OAuthOneActivity.class);
				twitter.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_TWITTER);
				
				startActivityForResult(twitter, Constant.ACTIVITY_ID_OAUTH_LOGIN);
			}
			
			break;
		case Constant.SOURCE_ID_INSTAGRAM:
		case Constant.SOURCE_ID_INSTAGRAM_FOLLOWING_LIST:
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			if(SharedData.isInstagramLogin()){
				startTask();
			}
			else{
				Intent instagram = new Intent(
						getApplicationContext(), 
						OAuthOneActivity.class);
				instagram.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_INSTAGRAM);
				
				startActivityForResult(instagram, Constant.ACTIVITY_ID_OAUTH_LOGIN);
			}
			
			break;
		// Builds four fixed rows locally, each with album_count -1 and no network call. The
		// spinner is dismissed here because no message will arrive to close it. The click handler
		// relies on the row order Facebook, Flickr, Tumblr, Instagram.
		case Constant.SOURCE_ID_MOST_RECENT:
			listView_album_list.setVisibility(View.VISIBLE);
			listView_sharing_source_list.setVisibility(View.GONE);
			listView_album_list.setSelection(0);
			
			ArrayList<PhotoAlbumObject> arraylist = 
					new ArrayList<PhotoAlbumObject>();			
		
			PhotoAlbumObject fb_latest_object = new PhotoAlbumObject();
			fb_latest_object.album_name = getString(R.string.fb_most_recent);
			fb_latest_object.album_count = -1;
			fb_latest_object.album_id = "me/home";
			fb_latest_object.cover_id = facebook_id;
			fb_latest_object.cache_path = String.format("/%s", 
					facebook_id);
			fb_latest_object.source_type = Constant.SOURCE_ID_FACEBOOK;
			
			arraylist.add(fb_latest_object);
			
			PhotoAlbumObject flickr_latest_object = new PhotoAlbumObject();
			flickr_latest_object.album_name = getString(R.string.flickr_most_recent);
			flickr_latest_object.album_count = -1;
			flickr_latest_object.cover_id = null;
			flickr_latest_object.album_id = "flickr.photos.getContactsPhotos";
			flickr_latest_object.source_type = Constant.SOURCE_ID_FLICKR;
			
			arraylist.add(flickr_latest_object);
			
			PhotoAlbumObject tumblr_latest_object = new PhotoAlbumObject();
			tumblr_latest_object.album_name = getString(R.string.tumblr_most_recent);
			tumblr_latest_object.album_title = getString(R.string.tumblr_most_recent);
			tumblr_latest_object.album_count = -1;
			tumblr_latest_object.cover_id = null;
			tumblr_latest_object.album_id = "dashboard";
			tumblr_latest_object.source_type = Constant.SOURCE_ID_TUMBLR;
			tumblr_latest_object.cache_path = String.format("/%s", 
					"dashboard");
			
			arraylist.add(tumblr_latest_object);
			
			PhotoAlbumObject instagram_latest_object = new PhotoAlbumObject();
			instagram_latest_object.album_name = getString(R.string.instagram_most_recent);
			instagram_latest_object.album_count = -1;
			instagram_latest_object.album_id = "dashboard";
			instagram_latest_object.cover_url = SharedData.getInstagramProfilePicture();
			instagram_latest_object.cache_path = String.format("/%s", 
					"dashboard");
			instagram_latest_object.source_type = Constant.SOURCE_ID_INSTAGRAM;
			
			arraylist.add(instagram_latest_object);
			
			albumListAdapter.setPhotoAlbumList(arraylist);
			albumListAdapter.notifyDataSetChanged();
			
			progressbar.dismissProgressDlg();
			
			break;
		// Nearby depends on a Flickr login, because its place lookups go through Flickr. startTask
		// switches the visible list once the login check passes.
		case Constant.SOURCE_ID_NEARBY:
			if(SharedData.isFlickrLogin()){
				startTask();
			}
			else{
				Intent flickr = new Intent(
						getApplicationContext(), 
						OAuthOneActivity.class);
				flickr.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FLICKR);
				
				startActivityForResult(flickr, Constant.ACTIVITY_ID_OAUTH_LOGIN);
			}
			
			break;
		}

	}
	
	/**
	 * The result is first handed to the active Facebook session, so a pending Facebook login or
	 * permission request can finish and fire checkFBSession's callback. A successful OAuth login
	 * continues with startTask for the current source_type, and a cancelled one only closes the
	 * spinner left by initSourceData. Returning from settings re-applies the menu visibility.
	 * Other request codes are not acted on here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Session.getActiveSession() != null){
	        Session.getActiveSession().onActivityResult(this, requestCode, 
	        		resultCode, data);
		}

		switch(requestCode){
		
		case Constant.ACTIVITY_ID_OAUTH_LOGIN:
			if(resultCode == RESULT_OK){		
				startTask();
		    }
			else{
				progressbar.dismissProgressDlg();
			}
			
			break;
			
		case Constant.ACTIVITY_ID_SETTING:
			displayViewBySetting();
			
			break;
		}
    }

	/**
	 * Opens the Facebook session, allowing the login UI. Once the session is open, the callback
	 * either asks for Constant.PERMISSIONS when "user_photos" has not been granted, or proceeds to
	 * startTask. A permission request makes the session report back again, and that later call
	 * reaches startTask once the permission is present.
	 */
	private void checkFBSession(){
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, 
					Exception exception) {
				if(state.isOpened()){
					if (!session.getPermissions().contains("user_photos")){
						session.requestNewReadPermissions(
								new Session.NewPermissionsRequest(
								PhotoViewerActivity.this, 
								Constant.PERMISSIONS));
					}
					else{
						startTask();
					}
				}
				else if (state == SessionState.OPENED_TOKEN_UPDATED){
					if (!session.getPermissions().contains("user_photos")){
						session.requestNewReadPermissions(
								new Session.NewPermissionsRequest(
								PhotoViewerActivity.this, 
								Constant.PERMISSIONS));
					}
					else{
						startTask();
					}
				}
			}
		});
		
	}

	/**
	 * Continues loading after any login is in place, acting on source_type. A case either starts a
	 * DataController query whose result reaches doActions, builds a one-row list locally, or opens
	 * a thumbnail screen directly. Camera roll has no branch here, because initSourceData queries
	 * it itself.
	 */
	private void startTask() {
		switch(source_type){
		case Constant.SOURCE_ID_FACEBOOK:
			DataController.getInstance().startQueryFacebookData(
					uihandler, facebook_id, true);
			break;
		case Constant.SOURCE_ID_FLICKR:
			// The stored Flickr user id is URL-decoded before use. UTF-8 is a charset that every
			// Java platform must support, so the catch block is not expected to run; if it did,
			// the id would be left as stored.
			flickr_id = SharedData.getFlickrUserId();
			
			if(flickr_id!=null){
				try {
					flickr_id = URLDecoder.decode(flickr_id, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			DataController.getInstance().startQueryData(Constant.SOURCE_ID_FLICKR, 
					uihandler, this,
					flickr_id);
			break;
		case Constant.SOURCE_ID_TUMBLR:
			DataController.getInstance().startQueryData(Constant.SOURCE_ID_TUMBLR, 
					uihandler, this, null);
			break;
		case Constant.SOURCE_ID_TWITTER:
			// Builds a single row for the signed-in Twitter user. The cover image URL and the
			// cache path are both built from the user id, so an id of 12345 gives the cache path
			// "/12345".
			ArrayList<PhotoAlbumObject> twitter_arraylist = 
					new ArrayList<PhotoAlbumObject>();			
			PhotoAlbumObject my_tweet = new PhotoAlbumObject();
			
			my_tweet.album_name = SharedData.getTwitterScreenName();
			my_tweet.album_count = -1;
			my_tweet.album_id = SharedData.getTwitterUserId();
			my_tweet.cover_url = String.format("http://api.twitter.com/1/users/profile_image?user_id=%s&size=bigger", my_tweet.album_id);
			my_tweet.cache_path = String.format("/%s", my_tweet.album_id);
			my_tweet.source_type = Constant.SOURCE_ID_TWITTER;
			
			twitter_arraylist.add(my_tweet);
			
			albumListAdapter.setPhotoAlbumList(twitter_arraylist);
			albumListAdapter.notifyDataSetChanged();
			
			progressbar.dismissProgressDlg();
			break;
		// Builds a single row for the signed-in Instagram user in the same way as the Twitter
		// branch, with the profile picture as the cover and "/" plus the user id as the cache
		// path.
		case Constant.SOURCE_ID_INSTAGRAM:
			ArrayList<PhotoAlbumObject> instagram_arraylist = 
					new ArrayList<PhotoAlbumObject>();			
			PhotoAlbumObject my_instagram = new PhotoAlbumObject();
			
			my_instagram.album_name = SharedData.getInstagramFullName();
			my_instagram.album_count = -1;
			my_instagram.album_id = SharedData.getInstagramUserId();
			my_instagram.cover_url = SharedData.getInstagramProfilePicture();
			my_instagram.cache_path = String.format("/%s", my_instagram.album_id);
			my_instagram.source_type = Constant.SOURCE_ID_INSTAGRAM;
			
			instagram_arraylist.add(my_instagram);
			
			albumListAdapter.setPhotoAlbumList(instagram_arraylist);
			albumListAdapter.notifyDataSetChanged();
			
			progressbar.dismissProgressDlg();
			break;
		// For the most-recent source, startTask opens the thumbnail screen directly instead of
		// loading a list. Facebook is sent with the plain Facebook type, album "me/home" and user
		// "me". The other three use their most-recent type, and their extras differ: Flickr sends
		// the method name as both id and user, Tumblr sends "dashboard" as its id, and Instagram
		// sends "dashboard" as USER_ID.
		case Constant.SOURCE_ID_MOST_RECENT:
			switch(selected_source_type){
			case Constant.SOURCE_ID_MOST_RECENT_FB:	
				Intent intent_fb_thumb_album = new Intent(
						getApplicationContext(), 
						AlbumThumbViewActivity.class);

				intent_fb_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_FACEBOOK);
				intent_fb_thumb_album.putExtra("ALBUM_NAME", 
						getString(R.string.fb_most_recent));
				intent_fb_thumb_album.putExtra("ALBUM_ID", 
						"me/home");
				intent_fb_thumb_album.putExtra("ALBUM_COUNT", 
						-1);
				intent_fb_thumb_album.putExtra("USER_ID", 
						"me");
				
				startActivityForResult(intent_fb_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				
				break;
			case Constant.SOURCE_ID_MOST_RECENT_FLICKR:
				Intent intent_flickr_thumb_album = new Intent(
						getApplicationContext(), 
						AlbumThumbViewActivity.class);

				intent_flickr_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_MOST_RECENT_FLICKR);
				intent_flickr_thumb_album.putExtra("ALBUM_NAME", 
						getString(R.string.flickr_most_recent));
				intent_flickr_thumb_album.putExtra("ALBUM_ID", 
						"flickr.photos.getContactsPhotos");
				intent_flickr_thumb_album.putExtra("USER_ID", 
						"flickr.photos.getContactsPhotos");
				
				startActivityForResult(intent_flickr_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
				overridePendingTransition(R.anim.fade, R.anim.hold);

				break;
			case Constant.SOURCE_ID_MOST_RECENT_TUMBLR:
				Intent intent_tumblr_thumb_album = new Intent(
						getApplicationContext(), 
						AlbumThumbViewActivity.class);
					
				intent_tumblr_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_MOST_RECENT_TUMBLR);
				intent_tumblr_thumb_album.putExtra("ALBUM_NAME", 
						getString(R.string.tumblr_most_recent));
				intent_tumblr_thumb_album.putExtra("ALBUM_ID", 
						"dashboard");
				intent_tumblr_thumb_album.putExtra("ALBUM_COUNT", 
						-1);
				
				startActivityForResult(intent_tumblr_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				
				break;
			case Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM:
				Intent intent_instagram_thumb_album = new Intent(
						getApplicationContext(), 
						AlbumThumbViewActivity.class);
					
				intent_instagram_thumb_album.putExtra("SOURCE_TYPE", Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM);
				intent_instagram_thumb_album.putExtra("ALBUM_NAME", 
						getString(R.string.instagram_most_recent));
				intent_instagram_thumb_album.putExtra("ALBUM_COUNT", 
						-1);
				intent_instagram_thumb_album.putExtra("USER_ID", 
						"dashboard");
				
				startActivityForResult(intent_instagram_thumb_album, Constant.ACTIVITY_ID_ALBUMTHUMBVIEW);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				
				break;
			}
			break;
		// The friend, like and following queries each deliver their own success message to
		// doActions. The Twitter and Instagram queries need the stored user id.
		case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
			DataController.getInstance().startQueryFacebookFriendList(
					uihandler,	facebook_id);
			break;
		case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
			DataController.getInstance().startQueryFacebookLikeList(
					uihandler);
			break;
		case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
			DataController.getInstance().startQueryFlickrFriendList(
					uihandler);
			break;
		case Constant.SOURCE_ID_TUMBLR_FOLLOWING_LIST:
			DataController.getInstance().startQueryTumblrFollowingList(
					uihandler);
			break;
		case Constant.SOURCE_ID_TWITTER_FOLLOWING_LIST:
			DataController.getInstance().startQueryTwitterFollowingList(
					uihandler, SharedData.getTwitterUserId());
			break;
		case Constant.SOURCE_ID_INSTAGRAM_FOLLOWING_LIST:
			DataController.getInstance().startQueryInstagramFollowingList(
					uihandler, SharedData.getInstagramUserId());
			break;
		// Row 0 is a placeholder for the current location that still reads as updating. Saved
		// places are appended after it, and the list returned by SharedData is cleared once its
		// items are copied. A location request is then made, and the place it finds fills row 0
		// later. The sharing list replaces the album list here, because initSourceData did not
		// switch lists for this source.
		case Constant.SOURCE_ID_NEARBY:
			ArrayList<LocationObject> location_arraylist = 
					new ArrayList<LocationObject>();
			
			LocationObject current_location = new LocationObject();
			current_location.location_name = String.format(
					getString(R.string.nearby_current_location), 
					getString(R.string.nearby_current_location_updating));
			
			location_arraylist.add(current_location);
			
			ArrayList<LocationObject> saved_place_list = 
					SharedData.getSearchedPlace();
			
			if(saved_place_list!=null){
				if(saved_place_list.size()>0){
					for(int i=0;i<saved_place_list.size();i++){
						location_arraylist.add(saved_place_list.get(i));
					}
				}	
				saved_place_list.clear();
			}
			
			sharinglistAdapter.setLocationObject(location_arraylist);
			sharinglistAdapter.notifyDataSetChanged();
			
			getCurrentLocation();
			if(listView_album_list.getVisibility()==View.VISIBLE){
				listView_album_list.setVisibility(View.GONE);
			}
			
			if(listView_sharing_source_list.getVisibility()==View.GONE){
				listView_sharing_source_list.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		
	}
	
	/**
	 * Asks for network-provider updates (GPS ones when only GPS is on) with no minimum time or
	 * distance. The listener removes itself after the first fix. The value returned here is the
	 * local variable, which is not assigned in this method.
	 */
	private Location getCurrentLocation() {
	    Location location = null;
        try {
        	locationManager = (LocationManager) this
	                .getSystemService(LOCATION_SERVICE);
        	
	        boolean gps_enabled = locationManager
	                .isProviderEnabled(LocationManager.GPS_PROVIDER);
	
	        boolean network_enabled = locationManager
	                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        // When both providers are on, the network provider is chosen.
	        if (gps_enabled || network_enabled) {
	        	if (network_enabled) {
		            if (locationManager != null) {
		            	locationManager.requestLocationUpdates(
		                        LocationManager.NETWORK_PROVIDER,
		                        0L,
		                        0.0F,
		                        locationListener);
		            }
	        	}
	        	else {
	        		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	        				0L, 0.0F, locationListener);
	        	}
	        }
        } catch (Exception e) {
            // Any exception, such as a missing location permission, is printed here and the method
            // still returns.
            e.printStackTrace();
        }
        return location;
	}
	
	/**
	 * Closes the menu by clicking the button instead of scrolling directly, so the listener's
	 * open/closed flag stays in step with what is on screen. Every call comes right after a choice
	 * made in the open menu.
	 */
	private void resetSidebar() {
		btnSlide.performClick();
	}
	
	/**
	 * The spinner is closed first for every message, including message kinds with no case below.
	 * Each case casts msg.obj to the type that DataController sends for that message. A null or
	 * empty result leaves the list as initSourceData reset it.
	 */
	private void doActions(Message msg) {
		progressbar.dismissProgressDlg();
		
		switch (msg.what) {
		// Converts the map of camera-roll albums into list rows in the map's key order, which a
		// HashMap does not define. A synthetic "all" row is added at the end, with a null id, the
		// sum of all album counts, and the thumbnail of the first album copied. For example,
		// counts of 12, 30 and 5 give an "all" row of 47. The map is cleared once it has been
		// copied.
		case Constant.MSG_FETCH_CAMERA_ROLL_ALBUM_SUCCESS:
			@SuppressWarnings("unchecked")
			HashMap<String, PhotoAlbumObject> map = 
					(HashMap<String, PhotoAlbumObject>)msg.obj;

			if(map!=null){
				if(map.size()>0){
					
					ArrayList<PhotoAlbumObject> arraylist = 
							new ArrayList<PhotoAlbumObject>();					

					Object[] keyset = map.keySet().toArray();
					
					PhotoAlbumObject all = new PhotoAlbumObject();					
					all.album_name = getString(R.string.album_name_all);
					all.album_id = null;
					all.source_type = Constant.SOURCE_ID_CAMERA_ROLL;
					
					int total_count = 0;
					
					for(int i=0;i<keyset.length;i++){
						arraylist.add(map.get(keyset[i]));
						total_count += map.get(keyset[i]).album_count;
						
						if(i==0){
							all.album_thumb_id = 
									map.get(keyset[i]).album_thumb_id;
							all.album_thumb_type = 
									map.get(keyset[i]).album_thumb_type;
						}
					}
					
					all.album_count = total_count;
					arraylist.add(all);
					
					map.clear();
					
					albumListAdapter.setPhotoAlbumList(arraylist);
					albumListAdapter.notifyDataSetChanged();
				}				
			}
						
			break;
		case Constant.MSG_FETCH_FACEBOOK_ALBUM_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> arraylist_fb = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			if(arraylist_fb!=null){
				if(arraylist_fb.size()>0){
					// Only the first album is checked. When its name is "me", it is replaced with
					// the localized label for albums containing the user.
					if(arraylist_fb.get(0).album_name.equals("me")){
						arraylist_fb.get(0).album_name = 
								getString(R.string.fb_album_contain_me);
					}
					
					albumListAdapter.setPhotoAlbumList(arraylist_fb);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		// The friends go to the sharing list, and the visibility checks make sure that list is the
		// one on screen.
		case Constant.MSG_FETCH_FACEBOOK_FRIEND_LIST_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<FacebookFriendObject> fb_friend_arraylist = 
				(ArrayList<FacebookFriendObject>)msg.obj;
			
			if(fb_friend_arraylist!=null){
				if(fb_friend_arraylist.size()>0){
					sharinglistAdapter.setFBFriendsObject(fb_friend_arraylist);
					sharinglistAdapter.notifyDataSetChanged();
					
					if(listView_album_list.getVisibility()==View.VISIBLE){
						listView_album_list.setVisibility(View.GONE);
					}
					
					if(listView_sharing_source_list.getVisibility()==View.GONE){
						listView_sharing_source_list.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
		case Constant.MSG_FETCH_FACEBOOK_LIKES_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<FacebookLikesObject> fb_likes_arraylist = 
				(ArrayList<FacebookLikesObject>)msg.obj;
			
			if(fb_likes_arraylist!=null){
				if(fb_likes_arraylist.size()>0){
					sharinglistAdapter.setFBLikesObject(fb_likes_arraylist);
					sharinglistAdapter.notifyDataSetChanged();
					
					if(listView_album_list.getVisibility()==View.VISIBLE){
						listView_album_list.setVisibility(View.GONE);
					}
					
					if(listView_sharing_source_list.getVisibility()==View.GONE){
						listView_sharing_source_list.setVisibility(View.VISIBLE);
					}
				}
			}
			
			break;
		case Constant.MSG_FETCH_FLICKR_ALBUM_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> flickr_arraylist = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			if(flickr_arraylist!=null){
				if(flickr_arraylist.size()>0){					
					albumListAdapter.setPhotoAlbumList(flickr_arraylist);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case Constant.MSG_FETCH_FLICKR_FRIEND_LIST_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<FlickrFriendObject> flickr_friends_arraylist = 
				(ArrayList<FlickrFriendObject>)msg.obj;
			
			if(flickr_friends_arraylist!=null){
				if(flickr_friends_arraylist.size()>0){
					sharinglistAdapter.setFlickrFriendsObject(
							flickr_friends_arraylist);
					sharinglistAdapter.notifyDataSetChanged();
					
					if(listView_album_list.getVisibility()==View.VISIBLE){
						listView_album_list.setVisibility(View.GONE);
					}
					
					if(listView_sharing_source_list.getVisibility()==View.GONE){
						listView_sharing_source_list.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case Constant.MSG_FETCH_TUMBLR_ALBUM_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> tumblr_arraylist = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			if(tumblr_arraylist!=null){
				if(tumblr_arraylist.size()>0){					
					albumListAdapter.setPhotoAlbumList(tumblr_arraylist);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		case Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_SUCCESS:
			// The Tumblr following result is tested by its total_blogs count rather than by the
			// size of its list.
			TumblrAlbumListObject tumblrAlbumListObject = 
				(TumblrAlbumListObject)msg.obj;
			
			if(tumblrAlbumListObject!=null){
				if(tumblrAlbumListObject.total_blogs>0){
					albumListAdapter.setPhotoAlbumList(
							tumblrAlbumListObject.arraylist);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		// The next page of blogs is appended to the adapter's current list, and that same list is
		// set back on the adapter, so earlier rows stay and new rows follow them.
		case Constant.MSG_FETCH_TUMBLR_FOLLOWING_LIST_NEXT_PAGE_SUCCESS:
			TumblrAlbumListObject tumblrAlbumListObject_nextpage = 
				(TumblrAlbumListObject)msg.obj;
			
			if(tumblrAlbumListObject_nextpage!=null){
				if(tumblrAlbumListObject_nextpage.total_blogs>0){
					ArrayList<PhotoAlbumObject> current_list = 
							albumListAdapter.getPhotoAlbumList();
					
					for (Iterator<PhotoAlbumObject> itr = 
							tumblrAlbumListObject_nextpage.arraylist.
							iterator(); itr.hasNext(); ) {
						current_list.add(itr.next());
					}
					
					albumListAdapter.setPhotoAlbumList(current_list);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		case Constant.MSG_FETCH_TWITTER_FOLLOWING_LIST_SUCCESS:
		case Constant.MSG_FETCH_INSTAGRAM_FOLLOWING_LIST_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> following_arraylist = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			if(following_arraylist!=null){
				if(following_arraylist.size()>0){
					albumListAdapter.setPhotoAlbumList(following_arraylist);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		// The Flickr place rows replace the album list. The Instagram query for the same
		// coordinates is then started whether or not Flickr returned anything, so Instagram rows
		// always come after the Flickr rows.
		case Constant.MSG_FETCH_FLICKR_GET_LOCATION_INFOMATION_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> flickr_location_arraylist = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			if(flickr_location_arraylist!=null){
				if(flickr_location_arraylist.size()>0){					
					albumListAdapter.setPhotoAlbumList(flickr_location_arraylist);
					albumListAdapter.notifyDataSetChanged();
				}
			}
			
			DataController.getInstance().startQueryInstagramPlaceInformation(
						uihandler, selected_lat, selected_long);

			
			break;
		case Constant.MSG_FETCH_INSTAGRAM_GET_LOCATION_INFOMATION_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<PhotoAlbumObject> instagram_location_arraylist = 
				(ArrayList<PhotoAlbumObject>)msg.obj;
			
			// Instagram place rows are appended to whatever the Flickr step left, and the incoming
			// list is cleared after copying. Nothing is appended when the adapter has no list.
			if(instagram_location_arraylist!=null){
				if(instagram_location_arraylist.size()>0){	
					ArrayList<PhotoAlbumObject> current_arraylist = 
							albumListAdapter.getPhotoAlbumList();
					
					if(current_arraylist!=null){
						for(int i=0;i<instagram_location_arraylist.size();i++){
							current_arraylist.add(instagram_location_arraylist.get(i));
						}
						
						instagram_location_arraylist.clear();
						
						albumListAdapter.setPhotoAlbumList(current_arraylist);
						albumListAdapter.notifyDataSetChanged();
					}
				}
			}
			
			break;
		case Constant.MSG_FETCH_FLICKR_GET_PLACEID_SUCCESS:
			HashMap<String, String> place_map = 
				(HashMap<String, String>)msg.obj;
			
			if(place_map!=null){
				// The place is saved through SharedData before the source check below, so it is
				// kept even when the user has already moved away from nearby.
				SharedData.updateSearchedPlace(place_map.get(
						"NEARBY_PLACE_NAME"), 
						place_map.get("NEARBY_KEY_PLACE_LAT"), 
						place_map.get("NEARBY_KEY_PLACE_LONG"));
				
				// Row 0 of the sharing list is the "current location" placeholder that startTask
				// adds first for source type 10, so it is filled in only while nearby is still the
				// source. Filling in lat and long here is what makes that row clickable in the
				// sharing-list handler.
				if(source_type != Constant.SOURCE_ID_NEARBY)
					break;
				// Item 0 of the sharing list is taken as a LocationObject and updated in place,
				// and the notify call redraws it.
				LocationObject current_location = (LocationObject)sharinglistAdapter.getItem(0);
				current_location.location_name = String.format(
						getString(R.string.nearby_current_location), 
						place_map.get("NEARBY_PLACE_NAME"));
				current_location.location_lat = place_map.get("NEARBY_KEY_PLACE_LAT");
				current_location.location_long = place_map.get("NEARBY_KEY_PLACE_LONG");
				
				sharinglistAdapter.notifyDataSetChanged();
			}
			
			break;
		// When the signed-in user's own albums fail to load, the Facebook session is closed and
		// its token cleared, so the next attempt has to log in again through checkFBSession. For a
		// friend or page, a toast is shown and the sharing list returns, so another account can be
		// picked.
		case Constant.MSG_FETCH_FACEBOOK_ALBUM_FAILED:
			if(facebook_id.equals("me")){
				Session.getActiveSession().closeAndClearTokenInformation();
				Toast.makeText(this, R.string.msg_no_album_or_no_permissions, 
						Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, R.string.msg_no_album_or_no_permissions, 
						Toast.LENGTH_SHORT).show();
				
				listView_sharing_source_list.setVisibility(View.VISIBLE);
				listView_album_list.setVisibility(View.GONE);
			}
			
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if(albumListAdapter!=null && listView_album_list!=null){
			albumListAdapter.notifyDataSetChanged();
		}
		
		if(sharinglistAdapter!=null && listView_sharing_source_list!=null){
			sharinglistAdapter.notifyDataSetChanged();
		}
		
		progressbar = ProgressBarDialog.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix still pending when the screen goes needs no listener any more.
		if(locationManager!=null){
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Back leaves only on a second press within five seconds; the first press arms the exit and
	 * shows a toast. When a sharing source has the album list showing, back first returns to the
	 * sharing list. For example, with a friend's albums open, the first press shows the friend
	 * list, the second arms the exit, and a third within five seconds leaves. On leaving, the
	 * timer is cancelled, both adapters are cleared and the web socket server is stopped. Other
	 * keys get the default handling.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (isReadyToLeave) {
				back_timer.cancel();
				albumListAdapter.clear();
				sharinglistAdapter.clear();
				MyWebSocketServer.getInstance().stopWebSocketServer();
				finish();
			} else {				
				switch(source_type){
				case Constant.SOURCE_ID_CAMERA_ROLL:
				case Constant.SOURCE_ID_FACEBOOK:
				case Constant.SOURCE_ID_FLICKR:
					isReadyToLeave = true;
					Toast.makeText(this, R.string.app_prepare_to_leave,
							Toast.LENGTH_SHORT).show();
					back_timer.start();
					break;
				case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
				case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
				case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
				case Constant.SOURCE_ID_NEARBY:
					if(listView_sharing_source_list.getVisibility()==View.GONE &&
							listView_album_list.getVisibility()==View.VISIBLE){
						listView_sharing_source_list.setVisibility(View.VISIBLE);
						listView_album_list.setVisibility(View.GONE);
					}
					else{
						isReadyToLeave = true;
						Toast.makeText(this, R.string.app_prepare_to_leave,
								Toast.LENGTH_SHORT).show();
						back_timer.start();
					}					

					break;
				default:
					isReadyToLeave = true;
					Toast.makeText(this, R.string.app_prepare_to_leave,
							Toast.LENGTH_SHORT).show();
					back_timer.start();
					break;
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * A single five-second countdown; its tick interval equals the total, so onTick does nothing.
	 * When it finishes, the pending exit is disarmed. The first back press starts it.
	 */
	private CountDownTimer back_timer = new CountDownTimer(5000, 5000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (isReadyToLeave) {
				isReadyToLeave = false;
			}
		}
	};
	
	/**
	 * Each fix starts a Flickr place-id lookup with the new coordinates. Its result fills the
	 * nearby placeholder row in doActions.
	 */
	private class MyLocationListener implements LocationListener {
		
	    public void onLocationChanged(Location location) {
	    	DataController.getInstance().startQueryFlickrPlaceID(
					uihandler, location.getLatitude(), location.getLongitude());
			
	    	locationManager.removeUpdates(locationListener);
	    }
	 
	    public void onProviderDisabled(String provider) {
	    }
	 
	    public void onProviderEnabled(String provider) {
	    }
	 
	    public void onStatusChanged(String provider, int status, 
	    		Bundle extras) {
	    }
		
	}

	/**
	 * Each provider's menu rows are shown or hidden together, according to its stored display
	 * setting. The camera roll, most recent, nearby, settings and about rows are never changed
	 * here. This runs at the end of initUI and again on returning from SettingActivity.
	 */
	private void displayViewBySetting(){
		if(SharedData.isDisplayFB()){
			textview_facebook.setVisibility(View.VISIBLE);
			textview_share_fb_friend_list.setVisibility(View.VISIBLE);
			textview_share_fb_likes_list.setVisibility(View.VISIBLE);
		}
		else{
			textview_facebook.setVisibility(View.GONE);
			textview_share_fb_friend_list.setVisibility(View.GONE);
			textview_share_fb_likes_list.setVisibility(View.GONE);
		}
		
		if(SharedData.isDisplayFlickr()){
			textview_flickr.setVisibility(View.VISIBLE);
			textview_share_flickr_friend_list.setVisibility(View.VISIBLE);
		}
		else{
			textview_flickr.setVisibility(View.GONE);
			textview_share_flickr_friend_list.setVisibility(View.GONE);
		}
		
		if(SharedData.isDisplayTumblr()){
			textview_tumblr.setVisibility(View.VISIBLE);
			textview_share_tumblr_following_list.setVisibility(View.VISIBLE);
		}
		else{
			textview_tumblr.setVisibility(View.GONE);
			textview_share_tumblr_following_list.setVisibility(View.GONE);
		}
		
		if(SharedData.isDisplayInstagram()){
			textview_instagram.setVisibility(View.VISIBLE);
			textview_share_instagram_following_list.setVisibility(View.VISIBLE);
		}
		else{
			textview_instagram.setVisibility(View.GONE);
			textview_share_instagram_following_list.setVisibility(View.GONE);
		}
	}
}
