/*
 * Serves four kinds of list through one adapter, chosen by list_type: Facebook friends, Facebook
 * likes, Flickr friends and nearby locations. Each setter switches the type and installs its list,
 * so count, item and row lookups then read only that list, while the other lists are kept but
 * ignored. Location rows use LocationView with a name and coordinates. The three people lists
 * share FacebookFriendView with a name and an icon loaded through ThumbLoader. Each row view is
 * tagged with the list type it was built for, and that tag decides whether a recycled view can be
 * reused.
 */
package com.fennetia.pixall_free.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennetia.pixall_free.datalayer.ThumbLoader;
import com.fennetia.pixall_free.ui.FacebookFriendObject;
import com.fennetia.pixall_free.ui.FacebookFriendView;
import com.fennetia.pixall_free.ui.FacebookLikesObject;
import com.fennetia.pixall_free.ui.FlickrFriendObject;
import com.fennetia.pixall_free.ui.LocationObject;
import com.fennetia.pixall_free.ui.LocationView;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;

public class SharingListAdapter extends BaseAdapter{
	
	private ArrayList<FacebookFriendObject> fb_friends_arraylist = new ArrayList<FacebookFriendObject>();
	private ArrayList<FacebookLikesObject> fb_likes_arraylist = new ArrayList<FacebookLikesObject>();
	private ArrayList<FlickrFriendObject> flickr_friends_arraylist = new ArrayList<FlickrFriendObject>();
	private ArrayList<LocationObject> location_arraylist = new ArrayList<LocationObject>();
	/**
	 * Fetched again on every setType, so after clear has dropped it, setting a list gets a loader
	 * again.
	 */
	private ThumbLoader thumbLoader = null;
	private Context context;
	/**
	 * Holds the Facebook friends type until the constructor's setType call replaces it.
	 */
	private int list_type = Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST;
	
	public SharingListAdapter(Context c,int type){
		context = c;
		setType(type);
	}
	
	/**
	 * Only changes which list is read; it neither empties the lists nor notifies observers.
	 */
	public void setType(int type){
		list_type = type;		
		thumbLoader = ThumbLoader.getInstance(context);
	}
	
	/**
	 * Empties all four lists, then clears and drops the loader; resetData does the same but keeps
	 * the loader.
	 */
	public void clear(){
		fb_friends_arraylist.clear();
		fb_likes_arraylist.clear();
		flickr_friends_arraylist.clear();
		location_arraylist.clear();
		if(thumbLoader != null){
			thumbLoader.clear();
			thumbLoader = null;
		}
	}
	
	public void resetData(){
		fb_friends_arraylist.clear();
		fb_likes_arraylist.clear();
		flickr_friends_arraylist.clear();
		location_arraylist.clear();
	}

	@Override
	public int getCount() {
		int result = 0;
		
		// A type that matches no case yields 0 rows.
		switch(list_type){
		case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:{	//Facebook friends
			result = fb_friends_arraylist ==null ? 0 : fb_friends_arraylist.size();
			break;
		}
		case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:{	//Facebook likes
			result = fb_likes_arraylist ==null ? 0 : fb_likes_arraylist.size();
			break;
		}
		case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:{	//Flickr friends
			result = flickr_friends_arraylist == null ? 0 : flickr_friends_arraylist.size();
			break;
		}
		case Constant.SOURCE_ID_NEARBY:{	//locations
			result = location_arraylist ==null ? 0 : location_arraylist.size();
			break;
		}
		}
		
		return result;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		
		// A type that matches no case and an out-of-range position both give null.
		switch(list_type){
		case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:{
			result = fb_friends_arraylist != null && fb_friends_arraylist.size()>position ? fb_friends_arraylist.get(position) : null;
			break;
		}
		case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:{
			result = fb_likes_arraylist != null && fb_likes_arraylist.size()>position ? fb_likes_arraylist.get(position) : null;
			break;
		}
		case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:{
			result = flickr_friends_arraylist != null && flickr_friends_arraylist.size()>position ? flickr_friends_arraylist.get(position) : null;
			break;
		}
		case Constant.SOURCE_ID_NEARBY:{
			result = location_arraylist != null && location_arraylist.size()>position ? location_arraylist.get(position) : null;
			break;
		}
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The type is switched before the list is assigned, and the caller's list is kept by
	 * reference, not copied.
	 */
	public void setFBFriendsObject(ArrayList<FacebookFriendObject> list){
		setType(Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST);
		fb_friends_arraylist = list;
	}
	
	public void setFBLikesObject(ArrayList<FacebookLikesObject> list){
		setType(Constant.SOURCE_ID_FACEBOOK_LIKES_LIST);
		fb_likes_arraylist = list;
	}
	
	public void setFlickrFriendsObject(ArrayList<FlickrFriendObject> list){
		setType(Constant.SOURCE_ID_FLICKR_FRIENDS_LIST);
		flickr_friends_arraylist = list;
	}	
	
	public void setLocationObject(ArrayList<LocationObject> list){
		setType(Constant.SOURCE_ID_NEARBY);
		location_arraylist = list;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(list_type == Constant.SOURCE_ID_NEARBY){
			LocationView viewHolder = null;
			if (convertView == null) {
				viewHolder = new LocationView(parent.getContext());
			} else {
				// the tag holds the list type the view was built for
				if(list_type == (Integer)convertView.getTag())
					viewHolder = (LocationView) convertView;
				else
					viewHolder = new LocationView(parent.getContext());
			}
			// New and reused views alike get the tag, so every view this adapter returns carries
			// its list type for the reuse checks.
			viewHolder.setTag(list_type);
			
			LocationObject location_object = location_arraylist.get(position);		
			viewHolder.location_name.setText(location_object.location_name);

			// Coordinates show only when both are non-null, for example "(1.5,2.5)"; otherwise the
			// text is cleared so a recycled row drops the old value.
			if(location_object.location_lat != null && location_object.location_long != null)
				viewHolder.location_position.setText(String.format("(%s,%s)", location_object.location_lat,location_object.location_long));
		    else
		    	viewHolder.location_position.setText("");
			return viewHolder;
		}else{
			FacebookFriendView viewHolder = null;
			if (convertView == null) {
				viewHolder = new FacebookFriendView(parent.getContext());
			} else {
				// Friends, likes and Flickr friends all use FacebookFriendView, so any view not
				// tagged for locations is reused across those three types.
				if((Integer)convertView.getTag()!=Constant.SOURCE_ID_NEARBY)
					viewHolder = (FacebookFriendView) convertView;
				else
					viewHolder = new FacebookFriendView(parent.getContext());
			}
			viewHolder.setTag(list_type);
			
			switch(list_type){
			case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:{
				// The icon's tag and the first addIntoPool argument are both the row position; the
				// request is keyed by user id with that friend's cache path.
				viewHolder.user_name.setText(fb_friends_arraylist.get(position).user_name);
				viewHolder.user_icon.setTag(position);
				thumbLoader.addIntoPool(position, 
						Constant.SOURCE_ID_FACEBOOK, 
						fb_friends_arraylist.get(position).user_id, 
						String.format("https://graph.facebook.com/%s/picture?type=normal",fb_friends_arraylist.get(position).user_id), 
						viewHolder.user_icon, 
						fb_friends_arraylist.get(position).cache_path,
						false);
				break;	
			}
			case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:{
				// Likes read the id and name fields, where friends read user_id and user_name.
				viewHolder.user_name.setText(fb_likes_arraylist.get(position).name);
				viewHolder.user_icon.setTag(position);
				thumbLoader.addIntoPool(position, 
						Constant.SOURCE_ID_FACEBOOK,
						fb_likes_arraylist.get(position).id,
						String.format("https://graph.facebook.com/%s/picture?type=normal",fb_likes_arraylist.get(position).id), 
						viewHolder.user_icon, 
						fb_likes_arraylist.get(position).cache_path,
						false);
				break;	
			}
			case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:{
				viewHolder.user_name.setText(flickr_friends_arraylist.get(position).user_name);
				viewHolder.user_icon.setTag(position);	
				// A local PhotoObject gathers the Flickr user id, the buddy-icon URL and the cache
				// path before the request.
				PhotoObject object = new PhotoObject();
				object.source_type = Constant.SOURCE_ID_FLICKR;
				object.photo_id = flickr_friends_arraylist.get(position).user_id;
				object.thumb_url = String.format("http://flickr.com/buddyicons/%s.jpg",flickr_friends_arraylist.get(position).user_id); 
				// With a null user id no icon request is made, though the name is still set.
				if(object.photo_id!=null){
					object.cache_path = flickr_friends_arraylist.get(position).cache_path;
					thumbLoader.addIntoPool(position, 
							Constant.SOURCE_ID_FLICKR,
							object.photo_id,
							object.thumb_url,
							viewHolder.user_icon,
							object.cache_path,
							false);
				}
				break;	
			}
			
			}
			
			return viewHolder;
		}
		
	}

}
