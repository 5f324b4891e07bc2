package com.fennetia.pixall_free.ui;

import android.view.Gravity;

public class FacebookCommentObject {
	public int likes_count = 0;
	public String message;
	public FacebookFriendObject friendObject;

	/**
	 * Display settings default to font size 16, left gravity and zero padding.
	 */
	public int font_size = 16;
	public int gravity = Gravity.LEFT;
	public int padding_horizontal = 0;
	public int padding_vertical = 0;
}
