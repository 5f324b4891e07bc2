/*
 * Shows the thumbnails of one album from the source picked by the intent extras, fetching pages
 * through DataController and loading them into a ThumbListAdapter. onCreate reads the extras, then
 * initUI builds the list and adapter, then initData points FullScreenActivity at uihandler, starts
 * the first query and shows a progress dialog. Fetch results, failures and next-page requests come
 * back as messages to uihandler, and doActions handles them: it merges each page into the
 * adapter's list, marks the end of paging and refreshes the title counter. After each next-page
 * result or failure, the handler set through setHandler is told whether more pages may follow.
 */
package com.fennetia.pixall_free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.FacebookPhotoListObject;
import com.fennetia.pixall_free.ui.FlickrPhotoListObject;
import com.fennetia.pixall_free.ui.InstagramPhotoListObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.ui.TumblrPhotoListObject;
import com.fennetia.pixall_free.ui.TwitterPhotoListObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.ProgressBarDialog;
import com.fennetia.pixall_free.util.SharedData;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AlbumThumbViewActivity extends Activity
{
	private final static String LOG_TAG = "photoviewer.AlbumThumbViewActivity";
	
	// handler for receiving notifications
    private static Handler fullview_handler = null;

    // source type
    private int source_type = Constant.SOURCE_ID_CAMERA_ROLL;
    /**
     * Passed as the user argument of the first and next-page queries for camera roll, Facebook and
     * Flickr; Tumblr, Twitter and Instagram queries do not use it.
     */
    private String user_id = null;
    /**
     * For Twitter and Instagram this value goes in the query's user position and the album
     * position is null; for Tumblr it is sent both as is and URL-encoded.
     */
    private String album_id = null;
    private String selected_album_name = null;
    private ListView listView_album_thumb_list = null;
    private TextView textview_album_name = null;
    /**
     * Stays -1 when the extra is missing, and then the title shows the album name alone; it is the
     * denominator of the "(loaded/total)" counter and page results overwrite it.
     */
    private int selected_album_count = -1;
    /**
     * Holds the merged photo list plus the all-pages-loaded and loading flags that decide whether
     * next-page requests are sent.
     */
    private ThumbListAdapter thumbListAdapter = null;
    private ProgressBarDialog progressbar = null;
    /**
     * Each of these five fields keeps the last page received from its source, and the next-page
     * request reads its paging cursor from it (page number, next_page, max_id or post offset).
     */
    private FlickrPhotoListObject flickrPhotoListObject = null;
    private FacebookPhotoListObject facebookPhotoListObject = null;
    private TumblrPhotoListObject tumblrPhotoListObject = null;
    private TwitterPhotoListObject twitterPhotoListObject = null;
    private InstagramPhotoListObject instagramPhotoListObject = null;
	
    // UI handler processor
    Handler uihandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			doActions(msg);   
		}   		
	};		
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		setContentView(R.layout.albumthumbview);
		
		// lock portrait screen
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// initialize source type
		source_type = getIntent().getIntExtra("SOURCE_TYPE", Constant.SOURCE_ID_CAMERA_ROLL);
		
		// get the name of the selected album
		selected_album_name = getIntent().getStringExtra("ALBUM_NAME");
		// The -1 default means the album size is unknown, so the title shows no counter.
		selected_album_count = getIntent().getIntExtra("ALBUM_COUNT", -1);
		
		// id of the selected album
		album_id = getIntent().getStringExtra("ALBUM_ID");
		
		// id of the user
		user_id = getIntent().getStringExtra("USER_ID");
		
		// initUI must come first: initData shows the progress dialog and hands uihandler to
		// queries, and both rely on the dialog and adapter created here.
		initUI();

		initData();
	}
	
	// UI component initialization
	private void initUI()
	{
		progressbar = ProgressBarDialog.getInstance(this);
		listView_album_thumb_list = (ListView) findViewById(R.id.listview_album_thumb_list);
		textview_album_name = (TextView) findViewById(R.id.textview_album_name);
		// This runs before the adapter exists, so the null-adapter branch applies: with a name
		// "Trip" and count 12 the title reads "Trip  (0/12)", and with no count it reads "Trip".
		updateAlbumTitle();
		
		// The adapter receives uihandler so that its messages reach doActions.
		thumbListAdapter = new ThumbListAdapter(this);
		
		// set main UI handler
		thumbListAdapter.setHandler(uihandler);
		
		listView_album_thumb_list.setAdapter(thumbListAdapter);
		// A null divider removes the separator lines between thumbnail rows.
		listView_album_thumb_list.setDivider(null);
	}
	
	// initialize data and start the thumbnail query
	private void initData()
	{
		SharedData.setContext(this.getApplicationContext());
		
		// set up main UI handler for full view receiver
		FullScreenActivity.setHandler(uihandler);

		// Every branch calls the same query method; only the last two arguments differ by source.
		// A source type not listed here starts no query, yet the dialog below is still shown.
		switch(source_type)
		{
			case Constant.SOURCE_ID_CAMERA_ROLL:
			{
				DataController.getInstance().startQueryThumbData(source_type, uihandler, this, album_id, user_id);
			}
			break;
			
			case Constant.SOURCE_ID_FACEBOOK:
	    	case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
	    	case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
			{
				DataController.getInstance().startQueryThumbData(source_type, uihandler, this, album_id, user_id);
			}
			break;
			
        	case Constant.SOURCE_ID_FLICKR:
        	case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
        	case Constant.SOURCE_ID_FLICKR_INTERESTING_LIST:  	
			case Constant.SOURCE_ID_MOST_RECENT_FLICKR:
			{
				DataController.getInstance().startQueryThumbData(source_type, uihandler, this, album_id, user_id);
			}
			break;

			case Constant.SOURCE_ID_TUMBLR:
			case Constant.SOURCE_ID_MOST_RECENT_TUMBLR:
        	{
        		// The user slot gets the URL-encoded album id, so for example "my blog" is sent as
        		// "my+blog".
        		DataController.getInstance().startQueryThumbData(source_type, uihandler, this, album_id, URLEncoder.encode(album_id));
        	}
       		break;

			case Constant.SOURCE_ID_TWITTER:
			{
				DataController.getInstance().startQueryThumbData(source_type, uihandler, this, null, album_id);
			}
       		break;

        	case Constant.SOURCE_ID_INSTAGRAM:
	    	case Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST:
	    	case Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM:
			{
				DataController.getInstance().startQueryThumbData(source_type, uihandler, this, null, album_id);
			}
			break;
		}		
		
		// The dialog goes up after the query starts and is taken down at the top of doActions when
		// any message arrives.
		progressbar.showProgressDlg(getString(R.string.loading_thumbnails));
	}	
	
	// update album title
	private void updateAlbumTitle()
	{
		// The counter format is "name  (loaded/total)". For Tumblr the loaded figure is the post
		// position current_posts + offset rather than the adapter size: offset 20 plus 20 current
		// posts with 120 total gives "Name  (40/120)".
		if(selected_album_count > 0)
		{
			if(thumbListAdapter != null && thumbListAdapter.getPhotoCount() > 0)
			{
				switch(source_type)
				{
					case Constant.SOURCE_ID_TUMBLR:
					{
						textview_album_name.setText(String.format("%s  (%s/%s)", selected_album_name, tumblrPhotoListObject.current_posts + tumblrPhotoListObject.offset, selected_album_count));
					}
					break;
					
					default:
					{
						textview_album_name.setText(String.format("%s  (%s/%s)", selected_album_name, thumbListAdapter.getPhotoCount(), selected_album_count));					
					}
					break;
				}				
			}
			else
			{
				textview_album_name.setText(String.format("%s  (%s/%s)", selected_album_name, 0, selected_album_count));
			}
		}
		else
		{
			textview_album_name.setText(selected_album_name);
		}
	}
	
	// process messages to UI
    @SuppressWarnings("unchecked")
	private void doActions(Message msg)
    {
    	// Every message, including a next-page request, takes down the loading dialog first.
    	progressbar.dismissProgressDlg();
    	
        switch(msg.what)
        {
        	case Constant.MSG_FETCH_CAMERA_ROLL_ALBUM_THUMB_SUCCESS:
        	{
        		// A camera roll album arrives as one complete list, so paging is marked finished
        		// at once. A null or empty list leaves the adapter and the title unchanged.
        		ArrayList<PhotoObject> arraylist = (ArrayList<PhotoObject>)msg.obj;
				if(arraylist != null && arraylist.size() > 0)
				{
					thumbListAdapter.setPhotoArraylist(arraylist);
					thumbListAdapter.setAllPageLoaded(true);
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
				}       		
        	}
        	break;
        	
	        case Constant.MSG_FETCH_FLICKR_ALBUM_THUMB_SUCCESS:
	        case Constant.MSG_FETCH_FLICKR_NEAR_LIST_SUCCESS:
	        case Constant.MSG_FETCH_FLICKR_INTERESTING_LIST_SUCCESS:
			case Constant.MSG_FETCH_FLICKR_CONTACT_PHOTOS_SUCCESS:
	        {
				flickrPhotoListObject = (FlickrPhotoListObject)msg.obj;
				if(flickrPhotoListObject != null && flickrPhotoListObject.total > 0)
				{
					thumbListAdapter.setPhotoArraylist(flickrPhotoListObject.arraylist);
					
					// Flickr paging ends when the returned page number equals the page count.
					if(flickrPhotoListObject.page == flickrPhotoListObject.pages)
					{
						thumbListAdapter.setAllPageLoaded(true);
						selected_album_count = thumbListAdapter.getPhotoCount();
					}
					
					// The title denominator becomes the total that Flickr reports, for example
					// 250, even while only the first page is loaded.
					selected_album_count = flickrPhotoListObject.total;
					
					thumbListAdapter.notifyDataSetChanged();
					
					updateAlbumTitle();
				}
	        }
			break;
			
			case Constant.MSG_FETCH_FACEBOOK_ALBUM_THUMB_SUCCESS:
	    	{
	    		facebookPhotoListObject = (FacebookPhotoListObject)msg.obj;
	    		if(facebookPhotoListObject != null && facebookPhotoListObject.arraylist.size() > 0)
				{
					thumbListAdapter.setPhotoArraylist(facebookPhotoListObject.arraylist);
					
					// A null next_page means no further Facebook page; the total is then set to
					// the loaded count, so the title reads, for example, "(37/37)".
					if(facebookPhotoListObject.next_page == null)
					{
						selected_album_count = thumbListAdapter.getPhotoCount();
						thumbListAdapter.setAllPageLoaded(true);
					}
					
					thumbListAdapter.notifyDataSetChanged();
					
					updateAlbumTitle();
				}
	    	}
	    	break;   
	    	
			case Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_SUCCESS:
	    	{
				instagramPhotoListObject = (InstagramPhotoListObject)msg.obj;
	    		if(instagramPhotoListObject != null && instagramPhotoListObject.arraylist.size() > 0)
				{
	    			thumbListAdapter.setPhotoArraylist(instagramPhotoListObject.arraylist);
					
					// A null max_id ends Instagram paging; the title total is not changed.
					if(instagramPhotoListObject.max_id == null)
					{
						thumbListAdapter.setAllPageLoaded(true);
					}
					
					thumbListAdapter.notifyDataSetChanged();
					
					updateAlbumTitle();
				}    		
	    	}
	    	break;		
			
			case Constant.MSG_FETCH_TWITTER_PHOTOS_SUCCESS:
			{
				twitterPhotoListObject = (TwitterPhotoListObject)msg.obj;
	    		if(twitterPhotoListObject != null && twitterPhotoListObject.arraylist.size() > 0)
				{
					// The first Twitter page never marks paging finished; that happens only when a
					// later page comes back empty or fails.
					thumbListAdapter.setPhotoArraylist(twitterPhotoListObject.arraylist);
					thumbListAdapter.notifyDataSetChanged();
					
					updateAlbumTitle();
				}
			}
			break;
			
	    	case Constant.MSG_FETCH_TUMBLR_ALBUM_THUMB_SUCCESS:
	    	{
	    		tumblrPhotoListObject = (TumblrPhotoListObject)msg.obj;
				// A total of -1 is also accepted; it is then stored as the album count, so the
				// title shows the name without a counter.
				if(tumblrPhotoListObject != null && (tumblrPhotoListObject.total_posts > 0 || tumblrPhotoListObject.total_posts == -1))
				{
					thumbListAdapter.setPhotoArraylist(tumblrPhotoListObject.arraylist);
					selected_album_count = tumblrPhotoListObject.total_posts;
					
					// Paging ends when the loaded position reaches the reported total, for example
					// 100 + 20 == 120.
					if(tumblrPhotoListObject.current_posts + tumblrPhotoListObject.offset == tumblrPhotoListObject.total_posts)
					{
						thumbListAdapter.setAllPageLoaded(true);
					}
					
					thumbListAdapter.notifyDataSetChanged();
					
					updateAlbumTitle();
				}
	    	}
	    	break;
			
        	// request for the next page of thumbnails
        	case Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE:
	    	{
	    		// Ignored once every page is loaded. Each branch sends the cursor taken from the
	    		// last page of its source and sets the adapter's loading flag. Camera roll and the
	    		// Facebook friends and likes lists have no branch, so they request nothing.
	    		if(!thumbListAdapter.isAllPageLoaded())
    			{
    				switch(source_type)
    				{
    					case Constant.SOURCE_ID_FLICKR:
    					case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
    		        	case Constant.SOURCE_ID_FLICKR_INTERESTING_LIST:
    		        	case Constant.SOURCE_ID_MOST_RECENT_FLICKR:	
    					{
    				    	// Flickr asks for the next page number, for example page 2 after page
    				    	// 1.
    				    	DataController.getInstance().startQueryThumbDataByPage(source_type, uihandler, album_id, user_id, flickrPhotoListObject.page + 1, null);
    				    	thumbListAdapter.setLoadingStatus(true);
    					}
    					break;
    					
    					case Constant.SOURCE_ID_FACEBOOK:
    			    	{
    			    		DataController.getInstance().startQueryThumbDataByPage(source_type, uihandler, album_id, user_id, 0, facebookPhotoListObject.next_page);
    			    		thumbListAdapter.setLoadingStatus(true);
    			    	}
    			    	break;    	
    			    	
    			    	case Constant.SOURCE_ID_TWITTER:
    			    	{
    			    		// Twitter sends its max_id in the album position and the album id in
    			    		// the user position.
    			    		DataController.getInstance().startQueryThumbDataByPage(source_type, uihandler, twitterPhotoListObject.max_id, album_id, 0, null);
    			    		thumbListAdapter.setLoadingStatus(true);    		
    			    	}
    			    	break;
    			    	
    			    	case Constant.SOURCE_ID_INSTAGRAM:
    	    	    	case Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST:
    				    case Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM: 
    			    	{
    			    		DataController.getInstance().startQueryThumbDataByPage(source_type, uihandler, null, album_id, 0, instagramPhotoListObject.max_id);
    			    		thumbListAdapter.setLoadingStatus(true);
    			    	}
    			    	break;

    					case Constant.SOURCE_ID_TUMBLR:
    					case Constant.SOURCE_ID_MOST_RECENT_TUMBLR:
    					{
    						// The Tumblr offset is the position reached so far: 20 current posts
    						// at offset 20 request from 40.
    						DataController.getInstance().startQueryThumbDataByPage(source_type, uihandler, album_id, URLEncoder.encode(album_id), tumblrPhotoListObject.current_posts + tumblrPhotoListObject.offset, null);
    						thumbListAdapter.setLoadingStatus(true);
    					}
    					break;
    				}
    			}
	    	}
	    	break;       	
	    	
        	case Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_SUCCESS:
	    	{
	    		facebookPhotoListObject = (FacebookPhotoListObject)msg.obj;
	    		if(facebookPhotoListObject != null && facebookPhotoListObject.arraylist.size() > 0)
				{
	    			// The new photos are appended to the list the adapter returns, and that list
	    			// is then set back on the adapter, so earlier thumbnails stay in place.
	    			ArrayList<PhotoObject> current_list = thumbListAdapter.getPhotoArraylist();
	    			
	    			for (PhotoObject photoObject : facebookPhotoListObject.arraylist) 
			    	{
			    		current_list.add(photoObject);
			    	}
	    			
	    			thumbListAdapter.setPhotoArraylist(current_list);
	    			
					if(facebookPhotoListObject.next_page == null)
					{
						selected_album_count = thumbListAdapter.getPhotoCount();
						thumbListAdapter.setAllPageLoaded(true);
					}					
					
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
					// The loading flag is cleared only after the list and title are refreshed.
					thumbListAdapter.setLoadingStatus(false);
					
					// clear arraylist after its data is absorbed by thumview arraylist
					facebookPhotoListObject.arraylist.clear();
					
					// sending new data loading event to monitered activity
					sendReloadNotification();
				}
	    	}
	    	break;
	    	
        	case Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_SUCCESS:
	    	{
	    		flickrPhotoListObject = (FlickrPhotoListObject)msg.obj;
	    		if(flickrPhotoListObject != null && flickrPhotoListObject.total > 0)
				{
	    			ArrayList<PhotoObject> current_list = thumbListAdapter.getPhotoArraylist();
	    			
	    			for (PhotoObject photoObject : flickrPhotoListObject.arraylist) 
			    	{
			    		current_list.add(photoObject);
			    	}
	    			
	    			thumbListAdapter.setPhotoArraylist(current_list);
	    			
	    			if(flickrPhotoListObject.page == flickrPhotoListObject.pages)
					{
						thumbListAdapter.setAllPageLoaded(true);
						selected_album_count = thumbListAdapter.getPhotoCount();
					}					
					
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
					thumbListAdapter.setLoadingStatus(false);					
					
					// clear arraylist after its data is absorbed by thumview arraylist
					flickrPhotoListObject.arraylist.clear();
					
					// sending new data loading event to monitered activity
					sendReloadNotification();
				}
	    	}
	    	break; 
        	
        	case Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_SUCCESS:
	    	{
	    		instagramPhotoListObject = (InstagramPhotoListObject)msg.obj;
	    		if(instagramPhotoListObject != null && instagramPhotoListObject.arraylist.size() > 0)
				{
	    			ArrayList<PhotoObject> current_list = thumbListAdapter.getPhotoArraylist();
	    			
	    			for (PhotoObject photoObject : instagramPhotoListObject.arraylist) 
			    	{
			    		current_list.add(photoObject);
			    	}
	    			
	    			thumbListAdapter.setPhotoArraylist(current_list);
	    			thumbListAdapter.setLoadingStatus(false);
	    			
	    			// A null max_id on this page means Instagram has no more pages.
	    			if(instagramPhotoListObject.max_id == null)
					{
						thumbListAdapter.setAllPageLoaded(true);
					}									
					
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
				}
				else
				{
					// An empty or null Instagram page is treated as the end of paging. The
					// notification below is sent in both branches.
					thumbListAdapter.setAllPageLoaded(true);
					thumbListAdapter.setLoadingStatus(false);
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
				}
				
				// sending new data loading event to monitered activity
				sendReloadNotification();
	    	}
	    	break;     	
	    	
        	case Constant.MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_SUCCESS:
	    	{
	    		twitterPhotoListObject = (TwitterPhotoListObject)msg.obj;
	    		// Twitter pages carry no end marker, so only an empty page (the else branch) or a
	    		// failure stops paging.
	    		if(twitterPhotoListObject != null && twitterPhotoListObject.arraylist.size() > 0)
				{
	    			ArrayList<PhotoObject> current_list = thumbListAdapter.getPhotoArraylist();
	    			
	    			for (PhotoObject photoObject : twitterPhotoListObject.arraylist) 
			    	{
			    		current_list.add(photoObject);
			    	}
	    			
	    			thumbListAdapter.setPhotoArraylist(current_list);
	    			thumbListAdapter.setLoadingStatus(false);
									
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
				}
				else
				{
					thumbListAdapter.setAllPageLoaded(true);
					thumbListAdapter.setLoadingStatus(false);
					thumbListAdapter.notifyDataSetChanged();
					updateAlbumTitle();
				}
				
				// sending new data loading event to monitered activity
				sendReloadNotification();
	    	}
	    	break;
	    	
        	case Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_SUCCESS:
	    	{
	    		tumblrPhotoListObject = (TumblrPhotoListObject)msg.obj;
	    		if(tumblrPhotoListObject != null && (tumblrPhotoListObject.total_posts > 0 || tumblrPhotoListObject.total_posts == -1))
				{
	    			ArrayList<PhotoObject> current_list = thumbListAdapter.getPhotoArraylist();
	    			
	    			for (PhotoObject photoObject : tumblrPhotoListObject.arraylist) 
			    	{
			    		current_list.add(photoObject);
			    	}
	    			
	    			thumbListAdapter.setPhotoArraylist(current_list);
	    			
	    			// Paging also stops once the offset reaches 250: offset 250 ends it even if
	    			// the total is 1000.
	    			if(tumblrPhotoListObject.current_posts + tumblrPhotoListObject.offset == tumblrPhotoListObject.total_posts || tumblrPhotoListObject.offset >= 250)
					{
						thumbListAdapter.setAllPageLoaded(true);
					}
	    			
	    			thumbListAdapter.setLoadingStatus(false);				
					thumbListAdapter.notifyDataSetChanged();					
					updateAlbumTitle();
					
					// sending new data loading event to monitered activity
					sendReloadNotification();
				}
	    	}
	    	break;	    	 
	    	
            case Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_FAILED:
    	    {
            	// On a Facebook failure the total is fixed to what has loaded, so 50 loaded photos
            	// show "(50/50)".
            	selected_album_count = thumbListAdapter.getPhotoCount();
    	    	thumbListAdapter.setAllPageLoaded(true);
    	    	thumbListAdapter.notifyDataSetChanged();
    	    	updateAlbumTitle();
    	    	thumbListAdapter.setLoadingStatus(false);
    	    	
    	    	// sending new data loading event to monitered activity
				sendReloadNotification();
    	    }
        	break;
        	
            case Constant.MSG_FETCH_FLICKR_ALBUM_NEXT_PAGE_FAILED:
            case Constant.MSG_FETCH_TUMBLR_ALBUM_NEXT_PAGE_FAILED:            
            case Constant.MSG_FETCH_TWITTER_PHOTOS_NEX_PAGE_FAILED:
            case Constant.MSG_FETCH_INSTAGRAM_USER_MEDIA_NEXT_PAGE_FAILED:
    	    {
    	    	// Other sources stop paging on failure but keep the total they had, so the counter
    	    	// can stay below it.
    	    	thumbListAdapter.setAllPageLoaded(true);
    	    	thumbListAdapter.setLoadingStatus(false);
    	    	thumbListAdapter.notifyDataSetChanged();
    	    	updateAlbumTitle();
    	    	
    	    	// sending new data loading event to monitered activity
				sendReloadNotification();
    	    }
        	break;
        }
    }
    
    // refresh the thumbnail list
    @Override
    protected void onResume() 
    {
		super.onResume();
		
		if(thumbListAdapter != null && listView_album_thumb_list != null)
		{
			// Redraws the rows from the adapter's current list when the activity comes back to the
			// foreground.
			thumbListAdapter.notifyDataSetChanged();
		}
	}
    
//=================================================================================================//
    
    public static void setHandler(Handler handler)
    {
    	// The field is static, so the latest caller replaces any earlier handler for all
    	// instances, and the reference stays until it is replaced.
    	fullview_handler = handler;
    }
    
    // send reload data notification to handler
    private void sendReloadNotification()
    {
		// With no handler registered, no notification is sent.
		if(fullview_handler != null)
    	{
	    	Message message = fullview_handler.obtainMessage();
	    	
	    	// tell whether all data has been loaded
	    	if(thumbListAdapter.isAllPageLoaded())
	    	{
	    		message.what = Constant.MSG_FULLSCREEN_VIEW_LAST_PAGE;
	    	}
	    	else
	    	{
	    		message.what = Constant.MSG_FULLSCREEN_VIEW_RELOAD_PAGE;
	    	}
	    	
			// sendToTarget delivers the message to the handler it was obtained from.
			message.sendToTarget();
    	}    	
    }

//=================================================================================================//
  	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		// Back finishes this activity directly and reports the key as consumed; any other key gets
		// the default Activity handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) // key back
	    {
			this.finish();
			handled = true;
	    }
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
}
