/*
 * Loads the friend list of a Facebook user through the Graph API, 100 per request, following
 * paging next links. Each page's friends are added to one list. That same list is sent as progress
 * after every page, so the last message holds all friends collected.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.FacebookFriendObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.facebook.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFacebookFriendList extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.FetchFacebookAlbum";
	String facebook_id;
	
	public FetchFacebookFriendList(Handler handler,String facebook_id)
	{
		super(handler);
		this.facebook_id = facebook_id;
	}
	@Override
	public void runTask() throws Exception {
		
		String url = String.format("https://graph.facebook.com/%s/friends?access_token=%s&limit=100",facebook_id,Session.getActiveSession().getAccessToken());
		ArrayList<FacebookFriendObject> arraylist = new ArrayList<FacebookFriendObject>();
		
		while(true)
		{
			
			String response = NetworkController.send_request(url);
			
			if(response == null)
			{
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_FRIEND_LIST_FAILED);
			}
			JSONObject json = new JSONObject(response);
			
			if(json == null || json.isNull("data") ) throw new CustomException(Constant.MSG_FETCH_FACEBOOK_FRIEND_LIST_FAILED);
			
			JSONArray data = json.getJSONArray("data");
			
			// An empty data array on the first page ends the task with 4006; on a later page it ends
			// the list.
			if(data != null && data.length() > 0)
			{
				for(int i = 0 ;i < data.length() ;i++)
				{
					JSONObject json_object = data.getJSONObject(i);
					FacebookFriendObject object = new  FacebookFriendObject();
					object.user_id = json_object.getString("id");
					object.user_name = json_object.getString("name");
					// Each friend's cache folder is /user_id.
					object.cache_path = String.format("/%s",object.user_id);
					arraylist.add(object);

				}
				sendProgress(Constant.MSG_FETCH_FACEBOOK_FRIEND_LIST_SUCCESS,arraylist);
				if(!json.isNull("paging") && !json.getJSONObject("paging").isNull("next"))
					url = json.getJSONObject("paging").getString("next");
				else
					break;
				
			}
			else if(!arraylist.isEmpty())
				break;
			else
			{
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_FRIEND_LIST_FAILED);
			}
		}

		
	}

}
