/*
 * Pages through a list of PhotoObjects shared with the thumbnail screen, one photo at a time in a
 * Gallery. Selecting a photo fills the bottom panel with its title and owner, offers comments for
 * Facebook photos, and sends the photo to the projector when that mode is on. Every asynchronous
 * reply comes in through uihandler and doActions. The adapter's next-page request is forwarded to
 * the thumbnail screen's static handler, and that screen answers with a reload or last-page
 * message after it has grown the shared list. Comment queries answer through the same handler. The
 * Back key unregisters both handlers before finishing.
 */
package com.fennetia.pixall_free;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetia.pixall_free.adapter.FacebookCommentListAdapter;
import com.fennetia.pixall_free.adapter.FullScreenListAdapter;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.FacebookCommentObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.SharedData;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the photos of the thumbnail screen one at a time in a Gallery. The list and the position
 * to open at are handed over in the static fields before the activity starts.
 */
public class FullScreenActivity extends Activity {
	
	private final static String LOG_TAG = "photoviewer.FullScreenActivity";
	
	/**
	 * The thumbnail screen's own list: later pages are appended to this same list there, so a
	 * reload (1045) only has to show it again.
	 */
	public static ArrayList<PhotoObject> photos_arraylist = null;
	/**
	 * A value outside the list's range is ignored, and the Gallery then opens at its first item.
	 */
	public static int start_position = 0;
	
	// the thumbnail screen's handler, which loads the next page on 1021
	private static Handler thumbview_handler = null;
	
	private Gallery gallery = null;
	private FullScreenListAdapter fullScreenListAdapter = null;
	private View view_show_bottom_information = null;
	private TextView textview_photo_name = null;
	private TextView textview_owner_name = null;
	private View btn_showcomments = null;
	private View btn_close = null;
	private ListView listview_comments_list = null;
	private FacebookCommentListAdapter commentListAdapter = null;
	
	/**
	 * -1 means nothing is shown yet. It both suppresses repeated selections and tells the comments
	 * button which photo to query.
	 */
	private int selected_position = -1;

	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * posted from worker threads are handled on the UI thread.
	 */
	Handler uihandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doActions(msg);
		}
	};
	
	/**
	 * Stored statically so it outlives this activity instance. While it is null, next-page
	 * requests from the adapter are dropped.
	 */
	public static void setHandler(Handler handler) {
		thumbview_handler = handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fullscreen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Set before initUI and initData, so selection callbacks that call into SharedData come
		// after it.
		SharedData.setContext(this.getApplicationContext());
		
		// initUI must run first, because initData attaches adapters to the views it looks up.
		initUI();
		initData();
	}
	
	private void initUI() {
		gallery = (Gallery) findViewById(R.id.gallery);
		view_show_bottom_information = findViewById(
				R.id.view_show_bottom_information);
		textview_photo_name = (TextView) findViewById(R.id.textview_photo_name);
		textview_owner_name = (TextView) findViewById(R.id.textview_owner_name);
		btn_showcomments = findViewById(R.id.btn_showcomments);
		btn_close = findViewById(R.id.btn_close);
		listview_comments_list = (ListView) findViewById(
				R.id.listview_comments_list);
		
		// The comments list and its close button show only once comments have arrived.
		listview_comments_list.setVisibility(View.GONE);
		btn_close.setVisibility(View.GONE);
		btn_showcomments.setVisibility(View.GONE);
		btn_showcomments.setOnClickListener(buttonClicked);
		btn_close.setOnClickListener(buttonClicked);
		
		// A tap on the photo shows or hides the bottom panel.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				if (view_show_bottom_information.getVisibility() == View.VISIBLE) {
					view_show_bottom_information.setVisibility(View.GONE);
				} else {
					view_show_bottom_information.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// This also fires after setSelection in initData, so the starting photo fills the panel
		// without a swipe.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, 
					int position, long id) {
				showPhoto(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void initData() {
		// 1021 from the adapter comes here and is handed on to the thumbnail screen, which
		// answers through the handler registered here with 1045 or 1046.
		AlbumThumbViewActivity.setHandler(uihandler);
		
		commentListAdapter = new FacebookCommentListAdapter(this);
		listview_comments_list.setAdapter(commentListAdapter);
		
		// The adapter's loaders post to the activity they are given, so this activity is passed.
		fullScreenListAdapter = new FullScreenListAdapter(this);
		fullScreenListAdapter.setHandler(uihandler);
		// With no list handed over, the Gallery is given an empty list and shows nothing.
		if (photos_arraylist == null) {
			photos_arraylist = new ArrayList<PhotoObject>();
		}
		fullScreenListAdapter.setPhotoArraylist(photos_arraylist);
		gallery.setAdapter(fullScreenListAdapter);
		
		// For example, with 10 photos a start_position of 9 is selected, while 10 or -1 leaves the
		// Gallery at position 0.
		if (start_position >= 0 && start_position < photos_arraylist.size()) {
			gallery.setSelection(start_position);
		}
	}
	
	/**
	 * Fills the bottom panel for the photo at position, shows the comments button for a
	 * Facebook photo and hands the photo to the projector when it is on.
	 */
	private void showPhoto(int position) {
		// The Gallery may report the same selection more than once; it is shown and sent once.
		if (photos_arraylist == null || position < 0 
				|| position >= photos_arraylist.size() 
				|| position == selected_position) {
			return;
		}
		// The position is recorded before any view is updated, so a repeated callback for it
		// returns early.
		selected_position = position;
		PhotoObject photoObject = photos_arraylist.get(position);
		
		textview_photo_name.setText(getPhotoTitle(photoObject));
		textview_owner_name.setText(photoObject.owner_name != null ? 
				photoObject.owner_name : "");
		
		// The previous photo's comments are closed so they never show over a different photo.
		hideComments();
		if (photoObject.source_type == Constant.SOURCE_ID_FACEBOOK) {
			btn_showcomments.setVisibility(View.VISIBLE);
		} else {
			btn_showcomments.setVisibility(View.GONE);
		}
		
		if (SharedData.isPhotoProjector()) {
			sendToProjector(position, photoObject);
		}
	}
	
	// A local photo has no name of its own, so its file name is shown.
	private String getPhotoTitle(PhotoObject photoObject) {
		if (photoObject.photo_name != null) {
			return photoObject.photo_name;
		}
		if (photoObject.source_type == Constant.SOURCE_ID_CAMERA_ROLL && photoObject.url != null) {
			// For example, a url of "/sdcard/DCIM/a.jpg" gives the title "a.jpg".
			return new File(photoObject.url).getName();
		}
		return "";
	}
	
	/**
	 * A local photo is sent from its file. A web photo is sent from its downloaded original,
	 * which is fetched on a worker thread (it is usually already in the cache).
	 */
	private void sendToProjector(final int position, final PhotoObject photoObject) {
		// The title is worked out here on the UI thread and captured as final for the worker
		// thread.
		final String title = getPhotoTitle(photoObject);
		
		if (photoObject.source_type == Constant.SOURCE_ID_CAMERA_ROLL) {
			DataController.getInstance().startSendImage(uihandler, this, 
					position, title, photoObject.photo_id, photoObject.url);
		} else {
			// The worker keeps only the application context, so the thread holds no reference to
			// this activity.
			final Context context = this.getApplicationContext();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					File f = DataController.getInstance().downloadOriginalPhoto(
							photoObject.photo_id, photoObject.url, 
							photoObject.cache_path, photoObject.source_type, 
							context);
					
					// When the download returns null, nothing is sent and no message is shown.
					if (f != null) {
						DataController.getInstance().startSendImage(uihandler, 
								context, position, title, photoObject.photo_id, 
								f.getAbsolutePath());
					}
				}
			}).start();
		}
	}
	
	/**
	 * Only the list and its close button are hidden. The comments button keeps the state showPhoto
	 * gave it.
	 */
	private void hideComments() {
		listview_comments_list.setVisibility(View.GONE);
		btn_close.setVisibility(View.GONE);
	}
	
	private OnClickListener buttonClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_showcomments:
				// initData made photos_arraylist non-null, so only the range of selected_position
				// is checked here.
				if (selected_position >= 0 
						&& selected_position < photos_arraylist.size()) {
					// The reply arrives in doActions as the comments success or failed message.
					DataController.getInstance().startQueryFacebookComment(
							uihandler, 
							photos_arraylist.get(selected_position).photo_id);
				}
				break;
			case R.id.btn_close:
				hideComments();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Dispatches on msg.what. Messages from unrelated senders fall through to the default case and
	 * are ignored.
	 */
	private void doActions(Message msg) {
		switch (msg.what) {
		case Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE:
			// The thumbnail screen loads the next page into the shared list.
			if (thumbview_handler != null) {
				// The message is obtained from thumbview_handler, so sendToTarget delivers it to
				// the thumbnail screen and not back here.
				Message message = thumbview_handler.obtainMessage();
				message.what = Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE;
				message.sendToTarget();
			}
			
			break;
		case Constant.MSG_FULLSCREEN_VIEW_RELOAD_PAGE:
			// The list reference is the same shared one, so setting it again and notifying lets
			// the Gallery see photos appended in place.
			fullScreenListAdapter.setPhotoArraylist(photos_arraylist);
			fullScreenListAdapter.notifyDataSetChanged();
			// The adapter may ask for the next page again.
			fullScreenListAdapter.setLoadingStatus(false);
			
			break;
		case Constant.MSG_FULLSCREEN_VIEW_LAST_PAGE:
			// All pages are marked loaded before the notify, so the redraw that follows does not
			// ask for another page.
			fullScreenListAdapter.setAllPageLoaded(true);
			fullScreenListAdapter.setPhotoArraylist(photos_arraylist);
			fullScreenListAdapter.notifyDataSetChanged();
			fullScreenListAdapter.setLoadingStatus(false);
			
			break;
		case Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_SUCCESS:
			@SuppressWarnings("unchecked")
			ArrayList<FacebookCommentObject> comments = 
					(ArrayList<FacebookCommentObject>) msg.obj;
			
			// An empty or null list shows nothing and raises no toast. Only the failed message
			// does that.
			if (comments != null && comments.size() > 0) {
				commentListAdapter.setArrayList(comments);
				commentListAdapter.notifyDataSetChanged();
				listview_comments_list.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
			}
			
			break;
		case Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_FAILED:
			Toast.makeText(this, R.string.msg_no_comments, 
					Toast.LENGTH_SHORT).show();
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The thumbnail screen stops reporting here and the adapter stops asking for pages.
			// The photo list is the thumbnail screen's own, so it is not cleared.
			AlbumThumbViewActivity.setHandler(null);
			fullScreenListAdapter.setHandler(null);
			// The finish comes after both handlers are cleared, so no later reply targets this
			// screen.
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
