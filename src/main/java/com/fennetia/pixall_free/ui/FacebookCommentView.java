/*
 * Inflates the facebook_comment_item layout into this RelativeLayout and exposes a comment text
 * view and two icon image views, a left one and a right one, as public fields. The class assigns
 * no content and never chooses which icon is shown; callers do both through the fields.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.pixall_free.R;

public class FacebookCommentView extends RelativeLayout{

    public ImageView user_icon_left = null;
    public ImageView user_icon_right = null;
    public TextView user_comment = null;

    public FacebookCommentView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children are attached to this view, which is why the findViewById lookups
        // below can locate them by id.
        inflater.inflate(R.layout.facebook_comment_item, this);

        user_icon_left = (ImageView)findViewById(R.id.image_user_icon_left);
        user_icon_right = (ImageView)findViewById(R.id.image_user_icon_right);
        user_comment = (TextView)findViewById(R.id.textview_user_comment);
    }

    /**
     * Constructor for XML inflation; it repeats the same inflation and lookups, so a change to one
     * constructor must be mirrored in the other.
     */
    public FacebookCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.facebook_comment_item, this);

        user_icon_left = (ImageView)findViewById(R.id.image_user_icon_left);
        user_icon_right = (ImageView)findViewById(R.id.image_user_icon_right);
        user_comment = (TextView)findViewById(R.id.textview_user_comment);
    }
}
