/*
 * Inflates the facebook_friend_item layout into this RelativeLayout and exposes its icon image
 * view and name text view as public fields for callers to fill.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.pixall_free.R;

public class FacebookFriendView extends RelativeLayout{

    public ImageView user_icon = null;
    public TextView user_name = null;

    public FacebookFriendView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated children to this view is what lets the two lookups below succeed.
        inflater.inflate(R.layout.facebook_friend_item, this);

        user_icon = (ImageView)findViewById(R.id.image_user_icon);
        user_name = (TextView)findViewById(R.id.textview_user_name);
    }

    /**
     * XML constructor with the same inflation and lookups; keep the two constructors in step.
     */
    public FacebookFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.facebook_friend_item, this);

        user_icon = (ImageView)findViewById(R.id.image_user_icon);
        user_name = (TextView)findViewById(R.id.textview_user_name);
    }
}
