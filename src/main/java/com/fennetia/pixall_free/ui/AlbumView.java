/*
 * Inflates the album_item layout into this RelativeLayout and exposes its thumbnail image and its
 * two text views as public fields, so callers can fill them without looking them up again.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.pixall_free.R;

public class AlbumView extends RelativeLayout {

	public ImageView image_album_thumb = null;
	public TextView textview_album_name = null;
	public TextView textview_album_count = null;

	public AlbumView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, so the
		// findViewById calls below must come after this line to find anything.
		inflater.inflate(R.layout.album_item, this);

		image_album_thumb = (ImageView) findViewById(R.id.image_album_thumb);
		textview_album_name = (TextView) findViewById(R.id.textview_album_name);
		textview_album_count = (TextView) findViewById(R.id.textview_album_count);
	}

	/**
	 * Constructor used when the view is declared in XML; it repeats the same inflation and lookups
	 * as the one-argument constructor.
	 */
	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.album_item, this);

		image_album_thumb = (ImageView) findViewById(R.id.image_album_thumb);
		textview_album_name = (TextView) findViewById(R.id.textview_album_name);
		textview_album_count = (TextView) findViewById(R.id.textview_album_count);
	}
}
