/*
 * Fetches the current user's Facebook likes in a single Graph API request, without following
 * further pages. It sends them to the handler as a list of entries with category, name and id.
 * Only the SOURCE_FACEBOOK_LIKES action does anything; any other action type sends no message.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.ui.FacebookLikesObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.facebook.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFacebookLikes extends BasicThreadObject{

	private int action_type = Constant.SOURCE_FACEBOOK_LIKES;
	private String likes_id = null;

	
    public FetchFacebookLikes(Handler handler,int action_type)
    {
    	super(handler); 
    	this.action_type = action_type;
    }
	
    public FetchFacebookLikes(Handler handler,int action_type,String likes_id)
    {
    	super(handler); 
    	this.action_type = action_type;
    	this.likes_id = likes_id;
    }
	@Override
	public void runTask() throws Exception {
		
		if(action_type == Constant.SOURCE_FACEBOOK_LIKES)
		{
			String url = String.format("https://graph.facebook.com/me/LIKES/?access_token=%s",Session.getActiveSession().getAccessToken());
			String response = NetworkController.send_request(url);
			// A null response fails with the likes failure id, as does a body without data.
			if(response == null)
			{
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_LIKES_FAILED);
			}
			JSONObject json = new JSONObject(response);
			if(json == null || json.isNull("data") ) throw new CustomException(Constant.MSG_FETCH_FACEBOOK_LIKES_FAILED);
			JSONArray data = json.getJSONArray("data");
			// An empty data array sends no message at all, neither success nor failure.
			if(data != null && data.length() > 0)
			{
				ArrayList<FacebookLikesObject> arraylist = new ArrayList<FacebookLikesObject>();			
				for(int i = 0 ;i < data.length() ;i++)
				{
					JSONObject json_object = data.getJSONObject(i);
					FacebookLikesObject object = new  FacebookLikesObject();
					// A like missing category, name or id makes these getters throw, which run
					// reports as the general error.
					object.category = json_object.getString("category");
					object.name = json_object.getString("name");
					object.id = json_object.getString("id");
					// Each entry's cache folder is /id.
					object.cache_path = String.format("/%s",object.id);
					arraylist.add(object);
				}
				handleSuccess(Constant.MSG_FETCH_FACEBOOK_LIKES_SUCCESS,arraylist);
			}

		}
	}
}
