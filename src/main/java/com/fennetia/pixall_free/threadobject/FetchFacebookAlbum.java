/*
 * Reads photo albums and photos from the Facebook Graph API with the active session's access
 * token, in one of two modes chosen by query_type. Album mode follows the paging next links until
 * none is left. It adds each page's albums to one list and sends that same list as progress after
 * every page, so the last progress message holds every album and no final success message is sent.
 * Thumb mode fetches a single page of photos and returns it with the next page link. The caller
 * loads the following page by starting a new task with that link as next_page.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.FacebookPhotoListObject;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.facebook.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFacebookAlbum extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.FetchFacebookAlbum";
	private String facebook_id;
	private String album_id;
	/**
	 * Set only for later photo pages; null makes getPhotosByList build the first page URL from
	 * album_id.
	 */
	private String next_page = null;
	private int query_type = Constant.SOURCE_FACEBOOK_ALBUM;
	/**
	 * Only the three-argument constructor can clear this, and its task keeps the default album
	 * mode.
	 */
	boolean isAddContainMeAlbum = true;
	
	public FetchFacebookAlbum(Handler handler,String facebook_id,String album_id,int type)
	{
		super(handler);
		this.facebook_id = facebook_id;
		this.album_id = album_id;
		this.query_type = type;
	}
	
	public FetchFacebookAlbum(Handler handler,String facebook_id,String album_id,int type,String next_page)
	{
		super(handler);
		this.facebook_id = facebook_id;
		this.album_id = album_id;
		this.query_type = type;
		this.next_page = next_page;
	}
	
	public FetchFacebookAlbum(Handler handler,String facebook_id,boolean isAddContainMeAlbum)
	{
		super(handler);
		this.facebook_id = facebook_id;
		this.isAddContainMeAlbum = isAddContainMeAlbum;
	}

	@Override
	public void runTask() throws Exception {
		
		if(query_type == Constant.SOURCE_FACEBOOK_ALBUM)
		{
			String url = String.format("https://graph.facebook.com/%s/albums/?access_token=%s",facebook_id,Session.getActiveSession().getAccessToken());
			ArrayList<PhotoAlbumObject> arraylist = new ArrayList<PhotoAlbumObject>();
			if(isAddContainMeAlbum)
			{
				// Entry for the user's own photos. Its album id and cover id are both the user's
				// id, and its count is -1 rather than a real photo count.
				PhotoAlbumObject contain_object = new PhotoAlbumObject();
				contain_object.album_name  = "me";
				contain_object.album_count =  -1;
				contain_object.album_id    = facebook_id;
				contain_object.cover_id    = facebook_id;
				contain_object.cache_path = String.format("/%s",facebook_id);
				contain_object.source_type = Constant.SOURCE_ID_FACEBOOK;
				arraylist.add(contain_object);

			}
			boolean isFirstPage = true;
			while(true)
			{
				String response = NetworkController.send_request(url);
				if(response == null)
				{
					throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_FAILED);
				}
				JSONObject json = new JSONObject(response);
				if(json == null || json.isNull("data") ) throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_FAILED);
				JSONArray data = json.getJSONArray("data");
				// An empty data array on the first page ends the task with 4003; on a later page it
				// ends the list.
				if(data != null && data.length() > 0)
				{
					for(int i = 0 ;i < data.length() ;i++)
					{
						JSONObject json_object = data.getJSONObject(i);
						// Albums without a count are skipped; one without a cover photo gets a null cover_id.
						if(!json_object.isNull("count"))
						{
							PhotoAlbumObject object = new PhotoAlbumObject();
							object.album_name  = json_object.getString("name");
							object.album_count = json_object.getInt("count");
							object.album_id    = json_object.getString("id");
							object.cover_id    = json_object.isNull("cover_photo") ? null : json_object.getString("cover_photo");
							object.cache_path  = String.format("/%s/%s",facebook_id,object.album_id);
							object.source_type = Constant.SOURCE_ID_FACEBOOK;
							arraylist.add(object);
						}
					}
					// Each page is sent with a fresh Message, but the list is the same object
					// every time. After two pages of 3 and 4 albums it holds 7, or 8 with the me
					// entry.
					sendProgress(Constant.MSG_FETCH_FACEBOOK_ALBUM_SUCCESS,arraylist);
					isFirstPage = false;
					if(!json.isNull("paging") && !json.getJSONObject("paging").isNull("next"))
						url = json.getJSONObject("paging").getString("next");
					else
						break;
				}
				else if(!isFirstPage)
					break;
				else
				{
					throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_FAILED);
				}
			}
			
		}
		else if(query_type == Constant.SOURCE_FACEBOOK_THUMB)
		{
			getPhotosByList(next_page);
		}


	}
	
	/**
	 * Loads one page of photos. A null url means the first page, which is built from album_id and
	 * uses the first page success and failure ids; any other url is fetched as a later page. Every
	 * failure, including an empty data array, throws the id for that page kind, so the handler
	 * gets either a success or a failure message.
	 */
	private void getPhotosByList(String url) throws Exception
	{
		boolean isFirstPage = false;
		if(url == null)
		{
			isFirstPage = true;
			// Album ids containing me/home ask for 50 items with message as the caption. Others
			// ask for 100 items with the full size source and the name.
			if(album_id.contains("me/home"))
				url = String.format("https://graph.facebook.com/%s/photos/?access_token=%s&fields=id,picture,message,from&limit=50",album_id,Session.getActiveSession().getAccessToken());
			else
				url = String.format("https://graph.facebook.com/%s/photos/?access_token=%s&fields=id,picture,source,name,from&limit=100",album_id,Session.getActiveSession().getAccessToken());
		}
		
		String response = NetworkController.send_request(url);
		if(response == null)
		{
			if(isFirstPage)
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_THUMB_FAILED);
			else
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_FAILED);
		}
		JSONObject json = new JSONObject(response);
		if(json == null || json.isNull("data") ) 
		{
			if(isFirstPage)
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_THUMB_FAILED);
			else 
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_FAILED);
		}
		JSONArray data = json.getJSONArray("data");
		if(data != null && data.length() > 0)
		{
			ArrayList<PhotoObject> arraylist = new ArrayList<PhotoObject>();
			FacebookPhotoListObject facebookPhotoListObject = new FacebookPhotoListObject();
			for(int i = 0 ;i < data.length() ;i++)
			{
				JSONObject json_object = data.getJSONObject(i);
				PhotoObject object = new  PhotoObject();
				object.source_type = Constant.SOURCE_ID_FACEBOOK;
				object.photo_id = json_object.getString("id");
				// from may be missing, and the owner fields then keep their defaults.
				JSONObject json_from = json_object.optJSONObject("from");
				if(json_from != null) {
					object.owner_id   = json_from.getString("id");
					object.owner_name = json_from.getString("name");
				}
				// album_id is read here for every photo, so thumb mode needs it even when
				// next_page is given.
				if(album_id.contains("me/home"))
				{
					// Both URLs come from picture by swapping the size suffix: x_s.jpg gives the
					// thumb x_a.jpg and the full image x_n.jpg.
					object.thumb_url   = json_object.getString("picture").replace("_s.","_a.");
					object.url   = json_object.getString("picture").replace("_s.","_n.");
					if(!json_object.isNull("message"))
					object.photo_name = json_object.getString("message");
				}
				else
				{
					object.thumb_url   = json_object.getString("picture").replace("_s.","_a.");
					object.url   = json_object.getString("source");
					if(!json_object.isNull("name"))
					object.photo_name = json_object.getString("name");
				}
				// Photos share the album's cache folder, /facebook_id/album_id.
				object.cache_path = String.format("/%s/%s",facebook_id,album_id);
				
				arraylist.add(object);

			}
			
			// A null next_page tells the receiver there are no further pages.
			if(!json.isNull("paging") && !json.getJSONObject("paging").isNull("next"))
				url = json.getJSONObject("paging").getString("next");
			else
				url = null;
			
			facebookPhotoListObject.arraylist = arraylist;
			facebookPhotoListObject.next_page = url;
			if(isFirstPage)
				handleSuccess(Constant.MSG_FETCH_FACEBOOK_ALBUM_THUMB_SUCCESS,facebookPhotoListObject);
			else
				handleSuccess(Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_SUCCESS,facebookPhotoListObject);
		}
		else
		{
			if(isFirstPage)
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_THUMB_FAILED);
			else
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_ALBUM_NEXT_PAGE_FAILED);
			
		}

	}
}
