/*
 * Fetches all comments on one Facebook photo through the Graph API, following paging next links,
 * and gives each comment a random layout for display. After every page the same growing list is
 * sent as progress, and there is no separate final message. An empty or missing data array fails
 * the task with the comments failure id, even on a later page.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;
import android.view.Gravity;

import com.fennetia.pixall_free.ui.FacebookCommentObject;
import com.fennetia.pixall_free.ui.FacebookFriendObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFacebookComments extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.FetchFacebookComments";
	private String photo_id = null;
	
    public FetchFacebookComments(Handler handler,String photo_id)
    {
    	super(handler); 
    	this.photo_id = photo_id;
    }
	@Override
	public void runTask() throws Exception {
		
		String url = String.format("https://graph.facebook.com/%s/comments?access_token=%s&fields=message,like_count,from&limit=100",photo_id,Session.getActiveSession().getAccessToken());
		ArrayList<FacebookCommentObject> arraylist = new ArrayList<FacebookCommentObject>();
		
		while(true)
		{
			
			String response = NetworkController.send_request(url);
			
			if(response == null)
			{
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_FAILED);
			}
			JSONObject json = new JSONObject(response);
			
			if(json == null || json.isNull("data") ) throw new CustomException(Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_FAILED);
			
			JSONArray data = json.getJSONArray("data");
			
			if(data != null && data.length() > 0)
			{
				for(int i = 0 ;i < data.length() ;i++)
				{
					JSONObject json_object = data.getJSONObject(i);
					// nextInt(2) yields 0 or 1, so every comment gets LEFT or RIGHT. Because i
					// restarts at 0 on each page, the first comment of each page is always LEFT.
					Random r = new Random();
					int layout = r.nextInt(2);
					
					FacebookCommentObject object = new  FacebookCommentObject();
					object.message = json_object.getString("message");
					object.likes_count = json_object.getInt("like_count");
					
					if(layout == 0 || i == 0)
						object.gravity = Gravity.LEFT;
					else if(layout == 1)
						object.gravity = Gravity.RIGHT;
					
					// Each like adds one to the default font size, capped at
					// FACEBOOK_COMMENT_FONT_SIZE_MAX. Example: 5 likes add 5 unless the sum passes
					// the cap.
					object.font_size += object.likes_count;
					
					if(object.font_size > Constant.FACEBOOK_COMMENT_FONT_SIZE_MAX)
						object.font_size = Constant.FACEBOOK_COMMENT_FONT_SIZE_MAX;
					
					// Horizontal padding is random from 0 to 30 and vertical padding from 0 to 15.
					object.padding_horizontal = r.nextInt(31);
					object.padding_vertical = r.nextInt(16);
					
					object.friendObject = new FacebookFriendObject();
					
					// A comment without from, message or like_count makes a getter throw, which
					// ends the task with the general error.
					object.friendObject.user_id = json_object.getJSONObject("from").getString("id");
					object.friendObject.cache_path = String.format("/%s",object.friendObject.user_id);
					arraylist.add(object);

				}
				
				sendProgress(Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_SUCCESS,arraylist);
				
				if(!json.isNull("paging") && !json.getJSONObject("paging").isNull("next"))
					url = json.getJSONObject("paging").getString("next");
				else
					break;
				
			}
			else
			{
				throw new CustomException(Constant.MSG_FETCH_FACEBOOK_PHOTO_COMMENTS_FAILED);
			}
		}

		
	}
}
