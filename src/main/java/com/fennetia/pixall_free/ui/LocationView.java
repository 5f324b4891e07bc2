/*
 * Inflates the nearby_location_item layout into this RelativeLayout and exposes its two text
 * views, one for the name and one for the position, as public fields that callers fill directly.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.pixall_free.R;

public class LocationView extends RelativeLayout {

    public TextView location_name = null;
    public TextView location_position = null;

    public LocationView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children become children of this view, so the findViewById calls below
        // depend on this call running first.
        inflater.inflate(R.layout.nearby_location_item, this);

        location_name = (TextView)findViewById(R.id.textview_location_name);
        location_position = (TextView)findViewById(R.id.textview_location_position);
    }

    /**
     * XML constructor performing the same inflation and lookups; a change to one constructor must
     * be repeated in the other.
     */
    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nearby_location_item, this);

        location_name = (TextView)findViewById(R.id.textview_location_name);
        location_position = (TextView)findViewById(R.id.textview_location_position);
    }
}
