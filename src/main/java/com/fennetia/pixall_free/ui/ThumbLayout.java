/*
 * Provides one list row that can take any of several thumbnail arrangements, all inflated together
 * from thumb_layout. The constructors look up the nine arrangement containers, and the image views
 * of the two-, three- and four-per-row arrangements, once and keep them in fields.
 * configLayoutType is then called with a type constant and a height: it sizes the row, shows the
 * matching container, hides the rest, and returns that arrangement's image views in the order of
 * their id suffixes. The next-page arrangement returns no images and instead resets its own icon
 * and label.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennetia.pixall_free.R;
import com.fennetia.pixall_free.util.Constant;

public class ThumbLayout extends RelativeLayout{

	/**
	 * One container per arrangement; after a call to configLayoutType with a type that has a case,
	 * exactly one of these nine is VISIBLE and the rest are GONE, so the hidden ones take no space
	 * in the row.
	 */
	View layout_two_per_row = null;
	View layout_three_per_row = null;
	View layout_four_per_row = null;
	View layout_five_per_row_1 = null;
	View layout_five_per_row_2 = null;
	View layout_five_per_row_3 = null;
	View layout_three_per_two_row_1 = null;
	View layout_three_per_two_row_2 = null;
	View layout_next_page = null;
	
	
	/**
	 * Filled once by the constructor; configLayoutType returns this same array instance, not a
	 * copy, so a caller that writes into it changes this field.
	 */
	public ImageView[] image_two_per_row = new ImageView[2];

	/**
	 * The same sharing applies to this array and the four-view one; index i holds the view whose
	 * id ends in i+1.
	 */
	public ImageView[] image_three_per_row = new ImageView[3];
	
	public ImageView[] image_four_per_row = new ImageView[4];
	
	/**
	 * Used only by the next-page arrangement, where configLayoutType resets the icon's drawable
	 * and animation and the label's text.
	 */
	public ImageView imageview_next_page_icon = null;
	public TextView textview_next_page = null;
	
	/**
	 * Programmatic constructor: inflates thumb_layout and caches the container and image
	 * references; it shows or hides nothing, so the layout file's own visibilities apply until
	 * configLayoutType runs.
	 */
	public ThumbLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches every arrangement as a child, which lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.thumb_layout, this);
		
		layout_two_per_row = findViewById(R.id.layout_two_per_row); 
		layout_three_per_row = findViewById(R.id.layout_three_per_row); 
		layout_four_per_row = findViewById(R.id.layout_four_per_row); 
		layout_five_per_row_1 = findViewById(R.id.layout_five_per_row_1); 
		layout_five_per_row_2 = findViewById(R.id.layout_five_per_row_2); 
		layout_five_per_row_3 = findViewById(R.id.layout_five_per_row_3); 
		layout_three_per_two_row_1 = findViewById(R.id.layout_three_per_two_row_1); 
		layout_three_per_two_row_2 = findViewById(R.id.layout_three_per_two_row_2);
		layout_next_page = findViewById(R.id.layout_next_page);
		
		// Slot order follows the id suffix, so index 0 is layout_two_per_row_1 and index 1 is
		// layout_two_per_row_2.
		image_two_per_row[0] = (ImageView)findViewById(R.id.layout_two_per_row_1);
		image_two_per_row[1] = (ImageView)findViewById(R.id.layout_two_per_row_2);
		
		image_three_per_row[0] = (ImageView)findViewById(R.id.layout_three_per_row_1);
		image_three_per_row[1] = (ImageView)findViewById(R.id.layout_three_per_row_2);
		image_three_per_row[2] = (ImageView)findViewById(R.id.layout_three_per_row_3);
		
		image_four_per_row[0] = (ImageView)findViewById(R.id.layout_four_per_row_1);
		image_four_per_row[1] = (ImageView)findViewById(R.id.layout_four_per_row_2);
		image_four_per_row[2] = (ImageView)findViewById(R.id.layout_four_per_row_3);
		image_four_per_row[3] = (ImageView)findViewById(R.id.layout_four_per_row_4);
		
		imageview_next_page_icon = (ImageView)findViewById(R.id.imageview_next_page_icon);
		textview_next_page = (TextView)findViewById(R.id.textview_next_page);
	}
	
	/**
	 * Constructor used when declared in XML; it performs the same inflation and lookups as the
	 * one-argument constructor, so any change must be made in both.
	 */
	public ThumbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.thumb_layout, this);
		
		layout_two_per_row = findViewById(R.id.layout_two_per_row); 
		layout_three_per_row = findViewById(R.id.layout_three_per_row); 
		layout_four_per_row = findViewById(R.id.layout_four_per_row); 
		layout_five_per_row_1 = findViewById(R.id.layout_five_per_row_1); 
		layout_five_per_row_2 = findViewById(R.id.layout_five_per_row_2); 
		layout_five_per_row_3 = findViewById(R.id.layout_five_per_row_3); 
		layout_three_per_two_row_1 = findViewById(R.id.layout_three_per_two_row_1); 
		layout_three_per_two_row_2 = findViewById(R.id.layout_three_per_two_row_2); 
		layout_next_page = findViewById(R.id.layout_next_page);
		
		image_two_per_row[0] = (ImageView)findViewById(R.id.layout_two_per_row_1);
		image_two_per_row[1] = (ImageView)findViewById(R.id.layout_two_per_row_2);
		
		image_three_per_row[0] = (ImageView)findViewById(R.id.layout_three_per_row_1);
		image_three_per_row[1] = (ImageView)findViewById(R.id.layout_three_per_row_2);
		image_three_per_row[2] = (ImageView)findViewById(R.id.layout_three_per_row_3);
		
		image_four_per_row[0] = (ImageView)findViewById(R.id.layout_four_per_row_1);
		image_four_per_row[1] = (ImageView)findViewById(R.id.layout_four_per_row_2);
		image_four_per_row[2] = (ImageView)findViewById(R.id.layout_four_per_row_3);
		image_four_per_row[3] = (ImageView)findViewById(R.id.layout_four_per_row_4);
		
		imageview_next_page_icon = (ImageView)findViewById(R.id.imageview_next_page_icon);
		textview_next_page = (TextView)findViewById(R.id.textview_next_page);
	}

	/**
	 * Sizes the row, makes only the container for type visible, and returns the image views of
	 * that arrangement. For example, type FOUR_PER_ROW with height 240 gives a row 240 pixels tall
	 * at full parent width, shows only layout_four_per_row, and returns the four-element
	 * image_four_per_row. The next-page type, and any type with no case, return null, so callers
	 * must check before indexing.
	 */
	public ImageView[] configLayoutType(int type, int height){
		ImageView[] dest_views = null;
		
		// AbsListView.LayoutParams is the parameter type a list or grid parent expects on its item
		// views. This runs before the switch, so even a type with no case resizes the row.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		
        // A previous call may have shown a different container on this same instance, so every
        // case sets all nine visibilities, not only the one it shows; a type with no case leaves
        // them as they were.
        switch(type)
        {
        case Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW:
        	layout_two_per_row.setVisibility(View.VISIBLE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE); 
        	layout_next_page.setVisibility(View.GONE);
        	
        	// Returns the cached field array itself; the three- and four-per-row cases do the
        	// same.
        	dest_views = image_two_per_row;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.VISIBLE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE); 
        	layout_next_page.setVisibility(View.GONE);
        	
        	dest_views = image_three_per_row;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.VISIBLE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE);  
        	layout_next_page.setVisibility(View.GONE);
        	
        	dest_views = image_four_per_row;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_1:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.VISIBLE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE); 
        	layout_next_page.setVisibility(View.GONE);
        	
    		// Unlike the two-, three- and four-per-row cases, these views are not cached: each
    		// call allocates a new five-element array and repeats all five lookups, so the
    		// returned array is not shared between calls.
    		ImageView[] image_five_per_row_1 = new ImageView[5];
    		image_five_per_row_1[0] = (ImageView)findViewById(R.id.layout_five_per_row_1_1);
    		image_five_per_row_1[1] = (ImageView)findViewById(R.id.layout_five_per_row_1_2);
    		image_five_per_row_1[2] = (ImageView)findViewById(R.id.layout_five_per_row_1_3);
    		image_five_per_row_1[3] = (ImageView)findViewById(R.id.layout_five_per_row_1_4);
    		image_five_per_row_1[4] = (ImageView)findViewById(R.id.layout_five_per_row_1_5);
    		
        	dest_views = image_five_per_row_1;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_2:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.VISIBLE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE);  
        	layout_next_page.setVisibility(View.GONE);
        	
    		// Same uncached per-call lookup as the first five-view arrangement, with ids ending
    		// _2_1 to _2_5.
    		ImageView[] image_five_per_row_2 = new ImageView[5];
    		image_five_per_row_2[0] = (ImageView)findViewById(R.id.layout_five_per_row_2_1);
    		image_five_per_row_2[1] = (ImageView)findViewById(R.id.layout_five_per_row_2_2);
    		image_five_per_row_2[2] = (ImageView)findViewById(R.id.layout_five_per_row_2_3);
    		image_five_per_row_2[3] = (ImageView)findViewById(R.id.layout_five_per_row_2_4);
    		image_five_per_row_2[4] = (ImageView)findViewById(R.id.layout_five_per_row_2_5);
    		
    		dest_views = image_five_per_row_2;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_3:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.VISIBLE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE);    
        	layout_next_page.setVisibility(View.GONE);
        	
    		ImageView[] image_five_per_row_3 = new ImageView[5];
    		image_five_per_row_3[0] = (ImageView)findViewById(R.id.layout_five_per_row_3_1);
    		image_five_per_row_3[1] = (ImageView)findViewById(R.id.layout_five_per_row_3_2);
    		image_five_per_row_3[2] = (ImageView)findViewById(R.id.layout_five_per_row_3_3);
    		image_five_per_row_3[3] = (ImageView)findViewById(R.id.layout_five_per_row_3_4);
    		image_five_per_row_3[4] = (ImageView)findViewById(R.id.layout_five_per_row_3_5);
    		
        	dest_views = image_five_per_row_3;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.VISIBLE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE);    
        	layout_next_page.setVisibility(View.GONE);
        	
    		// Built fresh on each call like the five-view arrangements, so this array is separate
    		// from image_three_per_row even though both hold three views.
    		ImageView[] image_three_per_two_row_1 = new ImageView[3];
    		image_three_per_two_row_1[0] = (ImageView)findViewById(R.id.layout_three_per_two_row_1_1);
    		image_three_per_two_row_1[1] = (ImageView)findViewById(R.id.layout_three_per_two_row_1_2);
    		image_three_per_two_row_1[2] = (ImageView)findViewById(R.id.layout_three_per_two_row_1_3);
    		
    		dest_views = image_three_per_two_row_1;
        	break;
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.VISIBLE);    
        	layout_next_page.setVisibility(View.GONE);
        	
    		ImageView[] image_three_per_two_row_2 = new ImageView[3];
    		image_three_per_two_row_2[0] = (ImageView)findViewById(R.id.layout_three_per_two_row_2_1);
    		image_three_per_two_row_2[1] = (ImageView)findViewById(R.id.layout_three_per_two_row_2_2);
    		image_three_per_two_row_2[2] = (ImageView)findViewById(R.id.layout_three_per_two_row_2_3);
    		
    		dest_views = image_three_per_two_row_2;
        	break;
        // Shows only the next-page container and leaves dest_views null, because this arrangement
        // has no thumbnail slots to fill.
        case Constant.THUMB_LAYOUT_TYPE_NEXT_PAGE:
        	layout_two_per_row.setVisibility(View.GONE);
        	layout_three_per_row.setVisibility(View.GONE);
        	layout_four_per_row.setVisibility(View.GONE);
        	layout_five_per_row_1.setVisibility(View.GONE);
        	layout_five_per_row_2.setVisibility(View.GONE);
        	layout_five_per_row_3.setVisibility(View.GONE);
        	layout_three_per_two_row_1.setVisibility(View.GONE); 
        	layout_three_per_two_row_2.setVisibility(View.GONE);  
        	layout_next_page.setVisibility(View.VISIBLE);
        	
        	// Restores the fixed drawable on every call, replacing any image set on the icon since
        	// the last one.
        	imageview_next_page_icon.setImageResource(R.drawable.img_next_page);
        	// Removes any animation attached to the icon, so one started earlier does not carry
        	// over into this state.
        	imageview_next_page_icon.clearAnimation();
			// Resets the label to the thumbview_next_page string resource, overwriting any text
			// set since the last call.
			textview_next_page.setText(textview_next_page.getContext().getString(R.string.thumbview_next_page));
        	break;
        }
        
        // Null for the next-page type and for unmatched types; otherwise the array length equals
        // the thumbnails in the shown arrangement: 2, 3, 4, 5, 5, 5, 3 or 3.
        return dest_views;
	}
}
