/*
 * Holds a comment's message, like count and linked friend record, plus display settings that start
 * at shared defaults: left gravity, the default font size and equal horizontal and vertical
 * padding.
 */
package com.fennetia.pixall_free.ui;

import android.view.Gravity;

import com.fennetia.pixall_free.util.Constant;

public class FacebookCommentObject {
	public int likes_count = 0;
	public String message;
	public FacebookFriendObject friendObject;

	public int font_size = Constant.FACEBOOK_COMMENT_FONT_SIZE_DEFAULT;
	public int gravity = Gravity.LEFT;
	public int padding_horizontal = Constant.FACEBOOK_COMMENT_PADDING_DEFAULT;
	public int padding_vertical = Constant.FACEBOOK_COMMENT_PADDING_DEFAULT;
}
