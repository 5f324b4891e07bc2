/*
 * Renders comment rows as FacebookCommentView items, each with message text styled from its
 * comment object and a friend avatar on one side. The comment's gravity decides the side:
 * Gravity.LEFT puts the padding and the visible icon on the left, and any other value puts them on
 * the right. The avatar goes through ThumbLoader, keyed by the friend's user id, with a
 * profile-picture URL built from that id, and the icon view is tagged with the row position.
 */
package com.fennetia.pixall_free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennetia.pixall_free.datalayer.ThumbLoader;
import com.fennetia.pixall_free.ui.FacebookCommentObject;
import com.fennetia.pixall_free.ui.FacebookCommentView;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;

public class FacebookCommentListAdapter extends BaseAdapter{
	
	/**
	 * setArrayList replaces this by reference, and clear empties whichever list is currently set.
	 */
	private ArrayList<FacebookCommentObject> arraylist = new ArrayList<FacebookCommentObject>();
	private ThumbLoader thumbLoader = null;
	
	public FacebookCommentListAdapter(Context c){
		thumbLoader = ThumbLoader.getInstance(c);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0.
		return arraylist != null && arraylist.size()>0 ? arraylist.size():
			0;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item and no id, so callers must read from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setArrayList(ArrayList<FacebookCommentObject> list){
		arraylist = list;
	}
	
	public void clear(){
		arraylist.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacebookCommentView viewHolder = null;
		if (convertView == null) {
			viewHolder = new FacebookCommentView(parent.getContext()); 
		} else {
			viewHolder = (FacebookCommentView) convertView;
		}
		
		// Message, size and color are set on every call, so a recycled row shows only the current
		// comment.
		FacebookCommentObject comment_object = arraylist.get(position);
		viewHolder.user_comment.setText(comment_object.message);
		viewHolder.user_comment.setTextSize(comment_object.font_size);
		viewHolder.user_comment.setTextColor(Color.WHITE);
		viewHolder.setGravity(comment_object.gravity);
		// Only exactly Gravity.LEFT takes this branch; RIGHT, END or any other value falls to the
		// else side.
		if(comment_object.gravity == Gravity.LEFT){
			viewHolder.setPadding(comment_object.padding_horizontal, comment_object.padding_vertical, 0, 0);
			// Every row holds both icon views, so the unused one is hidden; a recycled row may
			// have had the other side visible.
			viewHolder.user_icon_right.setVisibility(View.GONE);
			viewHolder.user_icon_left.setVisibility(View.VISIBLE);
			viewHolder.user_icon_left.setTag(position);
			thumbLoader.addIntoPool(position, 
					Constant.SOURCE_ID_FACEBOOK, 
					comment_object.friendObject.user_id, 
					String.format("https://graph.facebook.com/%s/picture?type=normal",comment_object.friendObject.user_id), 
					viewHolder.user_icon_left, 
					comment_object.friendObject.cache_path,
					false);
		}else{
			// This mirrors the left branch, with the horizontal padding on the right edge.
			viewHolder.setPadding(0, comment_object.padding_vertical, comment_object.padding_horizontal, 0);
			viewHolder.user_icon_left.setVisibility(View.GONE);
			viewHolder.user_icon_right.setVisibility(View.VISIBLE);
			viewHolder.user_icon_right.setTag(position);
			thumbLoader.addIntoPool(position, 
					Constant.SOURCE_ID_FACEBOOK, 
					comment_object.friendObject.user_id, 
					String.format("https://graph.facebook.com/%s/picture?type=normal",comment_object.friendObject.user_id), 
					viewHolder.user_icon_right, 
					comment_object.friendObject.cache_path,
					false);
		}

		
		return viewHolder;
	}

}
