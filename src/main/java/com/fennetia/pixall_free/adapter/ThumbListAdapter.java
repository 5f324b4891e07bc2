/*
 * Feeds a list view with rows of photo thumbnails laid out in mixed grid patterns, plus a trailing
 * footer row that asks for more photos. setPhotoArraylist takes the photo list and appends row
 * descriptors (LayoutObject) for photos not yet covered. getCount and getView then read those
 * descriptors, hand each photo slot to a thumbnail loader chosen by the photo's source, and tag
 * each image with its photo index. A click on a tagged image passes the list and index to
 * FullScreenActivity through its static fields. Paging runs through the Handler: binding a row
 * near the end or showing the footer sends MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE, and isLoading,
 * cleared by the caller through setLoadingStatus, stops the prefetch check from sending it again.
 */
package com.fennetia.pixall_free.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennetia.pixall_free.FullScreenActivity;
import com.fennetia.pixall_free.R;
import com.fennetia.pixall_free.datalayer.SystemThumbLoader;
import com.fennetia.pixall_free.datalayer.ThumbLoader;
import com.fennetia.pixall_free.ui.LayoutObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.ui.ThumbLayout;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;
import java.util.Random;

public class ThumbListAdapter extends BaseAdapter{
	private static final String LOG_TAG = "photoviewer.ThumbListAdapter";
    /**
     * Photos in display order; rows refer to them by index, so a photo's position here is the
     * index stored in image tags and passed to FullScreenActivity.
     */
    private ArrayList<PhotoObject> photos_arraylist = new ArrayList<PhotoObject>();
    
    private SystemThumbLoader sys_thumbLoader = null;    
    private ThumbLoader thumbLoader = null;    
    
    /**
     * Row descriptors in display order; each gives a row type, how many photos it holds, its pixel
     * height and the index of its first photo. Rows are only appended between calls to clear.
     */
    private ArrayList<LayoutObject> layout = new ArrayList<LayoutObject>();
    /**
     * Screen width in dp, set by the constructor as pixels divided by density; row heights take a
     * fraction of it and multiply back by density to get pixels.
     */
    public int SCREEN_WIDTH = 480;
    /**
     * True while a next page has been requested and the caller has not yet reset it through
     * setLoadingStatus; it stops getView from sending another request.
     */
    private boolean isLoading = false;
    /**
     * Once true, getCount drops the footer row and getView stops prefetching.
     */
    private boolean isAllPageLoaded = false;
    /**
     * Receives the next-page request messages; while null, no request is sent.
     */
    private Handler handler = null;

    /**
     * Drives randomLayout's choice of row types, so the layout differs from run to run.
     */
    Random r = new Random();
    /**
     * Display density from the constructor, used to turn dp values into pixels.
     */
    float density = 0;
    
    
    public ThumbListAdapter(Context context){
    	density = context.getResources().getDisplayMetrics().density;
    	// Example: a 1080 px wide screen at density 3.0 gives SCREEN_WIDTH 360.
    	SCREEN_WIDTH = (int) (context.getResources().getDisplayMetrics().widthPixels / density);
    	sys_thumbLoader = SystemThumbLoader.getInstance(context);
    	thumbLoader = ThumbLoader.getInstance(context);
    }
    
    /**
     * Empties rows and photos and releases both thumbnail loaders. Because setPhotoArraylist
     * stores the caller's list itself, that list is emptied too. The loaders are set to null and
     * not recreated, so clear ends the adapter's use for binding photos.
     */
    public void clear(){
        layout.clear();
        photos_arraylist.clear();
        handler = null;
        if(sys_thumbLoader != null){
        	sys_thumbLoader.clear();
        	sys_thumbLoader = null;
        }
        if(thumbLoader != null){
            thumbLoader.clear();
            thumbLoader = null;
        }
    }
    
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
    
    public void setLoadingStatus(boolean isLoading){
    	this.isLoading = isLoading;
    }
    
	@Override
	public int getCount() {
    	// With no rows there is no footer either, so an empty list shows nothing at all.
    	if(layout == null || layout.size() == 0){
    		return 0;
    	}else if(isAllPageLoaded){
    		return layout.size();
    	}else { 
    		// extra row for the "next page" footer
    		return layout.size() + 1;
    	}
	}
   
	/**
	 * Counts photos, unlike getCount, which counts rows plus the footer.
	 */
	public int getPhotoCount() {
    	if(photos_arraylist == null || photos_arraylist.size() <= 0){
    		return 0;
    	}else { 
    		return photos_arraylist.size();
    	}
	}

	public void setAllPageLoaded(boolean isAllPageLoaded) {
		this.isAllPageLoaded = isAllPageLoaded;
	}

	public boolean isAllPageLoaded() {
		return isAllPageLoaded;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Keeps the given list itself, not a copy. For lists longer than four photos, rows are
     * appended only for photos past the last laid-out one, so a paging caller passes the whole
     * grown list. Example: with rows covering 20 photos and a new list of 35, rows for photos 20
     * to 34 are added.
     */
    public void setPhotoArraylist(ArrayList<PhotoObject> photos_arraylist){
         	this.photos_arraylist = photos_arraylist;
         	generateLayout(Constant.THUMB_LAYOUT_TYPE_RANDOM);
    }
    
    public ArrayList<PhotoObject> getPhotoArraylist(){
        return photos_arraylist;
    }

    // Splits the photos into rows; type 1 picks a random row type for each row,
    // other types use that row type for every row.
    private void generateLayout(int layout_type){
    	int item_start=0;
    	float row_height=0;
    	int media_count = photos_arraylist.size();
    	int layout_start=0;

        // Resume after the existing rows: the next photo index is where the last row ends, and the
        // first new row index is the current row count.
        if(layout.size() > 0){
        	LayoutObject last_object = layout.get(layout.size() - 1);
    		item_start = last_object.layout_item_start + last_object.num;
    		layout_start = layout.size();
        }
        
        int i = 0;
        switch(layout_type){
        case Constant.THUMB_LAYOUT_TYPE_RANDOM:
        	// Four or fewer photos skip the random choice: an even count becomes rows of two, and
        	// an odd count (one or three) becomes a single three-in-two-rows row holding all of
        	// them.
        	if(media_count <= 4){
        		row_height = (SCREEN_WIDTH / 2) * density;
        		if(media_count % 2 == 0){
        			for(i = layout_start; i < (media_count / 2); i++){
        				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, 2, (int) row_height, item_start));
        				item_start += 2;
        			}
        				
        		}else{
        			row_height = ((SCREEN_WIDTH / 3) * 2) * density;
        			layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1, media_count, (int) row_height, 0));
        		}
        	}else{
        		// When no photos were added since the last call, left_item is 0 and no row is
        		// appended.
        		int left_item = media_count - item_start;
        		// Heights in pixels: SCREEN_WIDTH is divided as an int before density scales it.
        		// Example: 360 dp at density 3.0 gives 180*3 = 540 px for two per row, 120*3 = 360
        		// for three, 90*3 = 270 for four, and (120*2)*3 = 720 for three in two rows.
        		float height_for_two_item = (SCREEN_WIDTH / 2) * density;
        		float height_for_three_item = (SCREEN_WIDTH / 3) * density;
        		float height_for_four_item =  (SCREEN_WIDTH / 4) * density;
        		float height_for_five_item = (SCREEN_WIDTH / 2) * density;
        		float height_for_three_two_row_item = ((SCREEN_WIDTH / 3) * 2) * density;
        		
        		// Each pass takes one row's worth of photos; a row that cannot be filled takes all
        		// that remain, so left_item reaches exactly 0 and the loop ends.
        		while(left_item != 0){
		        	// randomLayout only offers types that fit the photos left, so of the short-row
		        	// branches below only the two-per-row one is reached, when one photo remains
		        	// under the default type.
		        	int random_type = randomLayout(left_item);
		        	switch(random_type){
		        	case Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW:
		        		if(left_item >= 2){
		        			layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, 2, (int) height_for_two_item, item_start));
	        				item_start += 2;
	        				left_item -= 2;
						}else{
							// left_item is 1 here, so the row holds a single photo.
							layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, left_item % 2, (int) height_for_two_item, item_start));
							item_start += left_item % 2;
							left_item = 0;
						}
		        		break;
		        	case Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW:
		        		if(left_item >= 3){
	        				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW, 3, (int) height_for_three_item, item_start));
		        			item_start += 3;
		        			left_item -= 3;
	        			}else{
		        			layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW, left_item % 3, (int) height_for_three_item, item_start));
		        			item_start += left_item % 3;	
		        			left_item = 0;
	        			}
		        		break;
		        	case Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW:
		        		if(left_item >= 4){
	        				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW, 4, (int) height_for_four_item, item_start));
		        			item_start += 4;
		        			left_item -= 4;
	        			}else{
		        			layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW, left_item % 4, (int) height_for_four_item, item_start));
		        			item_start += left_item % 4;
		        			left_item = 0;
	        			}
		        		break;
		        	case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_1:
		        	case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_2:
		        	case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_3:
		        		if(left_item >= 5){
	        				// random_type is passed rather than one constant so the three
	        				// five-photo variants stay distinct for ThumbLayout.
	        				layout.add(new LayoutObject(random_type, 5, (int) height_for_five_item, item_start));
		        			item_start += 5;
		        			left_item -= 5;
	        			}else{
		        			layout.add(new LayoutObject(random_type, left_item % 5, (int) height_for_five_item, item_start));
		        			item_start += left_item % 5;
		        			left_item = 0;
	        			}
		        		break;
		        	case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1:
		        	case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2:
		        		if(left_item >= 3){
	        				layout.add(new LayoutObject(random_type, 3, (int) height_for_three_two_row_item, item_start));
		        			item_start += 3;
		        			left_item -= 3;
	        			}else{
		        			layout.add(new LayoutObject(random_type, left_item % 3, (int) height_for_three_two_row_item, item_start));
		        			item_start += left_item % 3;
		        			left_item = 0;
	        			}
		        		break;
		        	}		     
        		}
        	}
        	break;
       
        case Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW:
        	row_height = (SCREEN_WIDTH / 2) * density;
        	if(media_count % 2 == 0){
    			for(i = layout_start; i < (media_count / 2); i++){
    				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, 2, (int) row_height, item_start));
    				item_start += 2;
    			}
        	}else{
    			// The loop counter doubles as the row index checked against media_count / 2.
    			// Example with 7 photos: rows 0 to 2 hold two each, and row 3, where i equals 7 /
    			// 2, holds 7 % 2 = 1.
    			for(i = layout_start; i < (media_count / 2) + 1; i++){
    				if(i == (media_count / 2)){
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, media_count % 2, (int) row_height, item_start));
    				}else{
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW, 2, (int) row_height, item_start));
    				}
    				// Advancing by 2 on the short last row too has no effect, since no row follows
    				// it.
    				item_start += 2;
    			}
        	}
        	break;
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW:
        	row_height = (SCREEN_WIDTH / 3) * density;
        	if(media_count % 3 == 0){
    			for(i = layout_start; i < (media_count / 3); i++){
    				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW, 3, (int) row_height, item_start));
    				item_start += 3;
    			}
        	}else{
    			for(i = layout_start; i < (media_count / 3) + 1; i++){
    				if(i == (media_count / 3)){
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW, media_count % 3, (int) row_height, item_start));
    				}else{
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW, 3, (int) row_height, item_start));
    				}
    				item_start += 3;
    			}
        	}
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW:
        	row_height = (SCREEN_WIDTH / 4) * density;
        	if(media_count % 4 == 0){
    			for(i = layout_start; i < (media_count / 4); i++){
    				layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW, 4, (int) row_height, item_start));
    				item_start += 4;
    			}
        	}else{
    			for(i = layout_start; i < (media_count / 4) + 1; i++){
    				if(i == (media_count / 4)){
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW, media_count % 4, (int) row_height, item_start));
    				}else{
    					layout.add(new LayoutObject(Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW, 4, (int) row_height, item_start));
    				}
    				item_start += 4;
    			}
        	}
        	break;
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_1:
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_2:
        case Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_3:
        	row_height = (SCREEN_WIDTH / 2) * density;
        	if(media_count % 5 == 0){
    			for(i = layout_start; i < (media_count / 5); i++){
    				layout.add(new LayoutObject(layout_type, 5, (int) row_height, item_start));
    				item_start += 5;
    			}
        	}else{
    			// Same pattern with five per row: 12 photos give rows of 5, 5 and 2.
    			for(i = layout_start; i < (media_count / 5) + 1; i++){
    				if(i == (media_count / 5)){
    					layout.add(new LayoutObject(layout_type, media_count % 5, (int) row_height, item_start));
    				}else{
    					layout.add(new LayoutObject(layout_type, 5, (int) row_height, item_start));
    				}
    				item_start += 5;
    			}
        	}
        	break;
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1:
        case Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2:
        	row_height = ((SCREEN_WIDTH / 3) * 2) * density;
        	if(media_count % 3 == 0){
    			for(i = layout_start; i < (media_count / 3); i++){
    				layout.add(new LayoutObject(layout_type, 3, (int) row_height, item_start));
    				item_start += 3;
    			}
        	}else{
    			for(i = layout_start; i < (media_count / 3) + 1; i++){
    				if(i == (media_count / 3)){
    					layout.add(new LayoutObject(layout_type, media_count % 3, (int) row_height, item_start));
    				}else{
    					layout.add(new LayoutObject(layout_type, 3, (int) row_height, item_start));
    				}
    				item_start += 3;
    			}
        	}
        	break;
		
		}
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {    	
       	ThumbLayout viewHolder = null;
    	// Recycled views are reused; every view this adapter creates is a ThumbLayout, so the cast
    	// holds for views it made.
    	if (convertView == null) {
    		viewHolder = new ThumbLayout(parent.getContext());
        } else {
        	viewHolder = (ThumbLayout) convertView;
        }
    	
    	if(position == layout.size()){
    		// "next page" footer row
    		viewHolder.configLayoutType(Constant.THUMB_LAYOUT_TYPE_NEXT_PAGE, (int) (60 * density));
			// Tag -1 makes a footer click do nothing, as viewClicked only acts on tags of 0 or
			// more.
			viewHolder.setTag(-1);
			viewHolder.setOnClickListener(viewClicked);
    		// With a request already out, the footer only shows the loading text and spinner.
    		if(isLoading){
    			viewHolder.textview_next_page.setText(viewHolder.getContext().getString(R.string.thumbview_next_page_loading));
    			viewHolder.imageview_next_page_icon.setImageResource(R.drawable.img_loading);
                // This local r shadows the Random field of the same name.
                RotateAnimation r = new RotateAnimation(Constant.ROTATE_FROM, Constant.ROTATE_TO, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                // One full turn takes 15 seconds, and a repeat count of -1 keeps it spinning
                // indefinitely.
                r.setDuration(5000 * 3);
                r.setRepeatCount(-1);
                r.setInterpolator(new LinearInterpolator());
                viewHolder.imageview_next_page_icon.startAnimation(r);
    		}else{
    			if(handler != null){
    				// ask the handler to load the next page
	    			Message message = handler.obtainMessage();
	    			message.what = Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE;
	    			message.sendToTarget();

					// Tag -2 is also ignored on click.
					viewHolder.setTag(-2);
	    			viewHolder.textview_next_page.setText(viewHolder.getContext().getString(R.string.thumbview_next_page_loading));
	    			viewHolder.imageview_next_page_icon.setImageResource(R.drawable.img_loading);
	                RotateAnimation r = new RotateAnimation(Constant.ROTATE_FROM, Constant.ROTATE_TO, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	                r.setDuration(5000 * 3);
	                r.setRepeatCount(-1);
	                r.setInterpolator(new LinearInterpolator());
	                viewHolder.imageview_next_page_icon.startAnimation(r);
    			}	    			
    		}
    	}else{
	    	LayoutObject layoutObject = layout.get(position);
			// configLayoutType returns the image slots for the row type; slots beyond
			// layoutObject.num are blanked below.
			ImageView[] images = viewHolder.configLayoutType(layoutObject.type, layoutObject.layout_height);
			for (int i = 0; i < images.length; i++) {
	            if(i < layoutObject.num){
		            int index = layoutObject.layout_item_start + i;
		        	images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
		        	// This photo index is what viewClicked opens in full screen.
		        	images[i].setTag(index);
		        	PhotoObject photoObject = photos_arraylist.get(index);
		        	// Camera roll photos go to the system loader by media id. The other sources go
		        	// to ThumbLoader with the photo index, id, thumbnail URL and cache path, and
		        	// Flickr passes no URL.
		        	switch(photoObject.source_type){
		        	case Constant.SOURCE_ID_CAMERA_ROLL:
		    	        sys_thumbLoader.addIntoPool(photoObject.id, photoObject.media_type, images[i], Constant.MEDIA_SIZE_THUMB, null, photoObject.isAnimated);
		        		break;
		        	case Constant.SOURCE_ID_FACEBOOK:
		        		thumbLoader.addIntoPool(index, photoObject.source_type, photoObject.photo_id, photoObject.thumb_url, images[i], photoObject.cache_path, photoObject.isAnimated);
		        		break;
		        	case Constant.SOURCE_ID_FLICKR:
		        		thumbLoader.addIntoPool(index, photoObject.source_type, photoObject.photo_id, null, images[i], photoObject.cache_path, photoObject.isAnimated);
		        		break;
		        	case Constant.SOURCE_ID_TUMBLR:
		        		thumbLoader.addIntoPool(index, photoObject.source_type, photoObject.photo_id, photoObject.thumb_url, images[i], photoObject.cache_path, photoObject.isAnimated);
		        		break;
		        	case Constant.SOURCE_ID_TWITTER:
		        		thumbLoader.addIntoPool(index, photoObject.source_type, photoObject.photo_id, photoObject.thumb_url, images[i], photoObject.cache_path, photoObject.isAnimated);
		        		break;
		        	case Constant.SOURCE_ID_INSTAGRAM:
		        		thumbLoader.addIntoPool(index, photoObject.source_type, photoObject.photo_id, photoObject.thumb_url, images[i], photoObject.cache_path, photoObject.isAnimated);
		        		break;
		        	}
		        	// Clearing the flag after queueing means isAnimated is passed as true only on
		        	// a photo's first bind; later rebinds pass false.
		        	photoObject.isAnimated = false;
		        	images[i].setOnClickListener(viewClicked);
	            }else{
	            	// Empty slots are cleared and tagged -1 so a recycled view shows no stale
	            	// thumbnail and a click on it opens nothing.
	            	images[i].setImageDrawable(null);
					images[i].setTag(-1);
	            }
	    	}
	    	
	    	// prefetch the next page when close to the end of the list
	    	if((position > (layout.size() - 10)) && (isAllPageLoaded == false) && (isLoading == false)){
	    		// isLoading is set before sending so rows bound next do not send the same request
	    		// again, and it stays true even without a handler until setLoadingStatus resets
	    		// it. Example: with 30 rows, binding row 21 or later triggers it, since 21 > 30 -
	    		// 10.
	    		isLoading = true;
	    		if(handler != null){
	    			Message message = handler.obtainMessage();
	    			message.what = Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE;
	    			message.sendToTarget();
	    		}
	    	}
    	}
	   	
        return viewHolder;
    }

	/**
	 * Shared by photo images and the footer; the view's Integer tag decides whether anything
	 * opens.
	 */
	private View.OnClickListener viewClicked = new View.OnClickListener() {
  	  @Override
  	  public void onClick(View v) {
  		  int position = (Integer)v.getTag();
  		  if(position >= 0){
    		  // The start index and the list reach FullScreenActivity through its static fields,
    		  // which must be set before it starts; the list is shared by reference.
    		  FullScreenActivity.start_position = position;

  			  Intent i = new Intent(v.getContext().getApplicationContext(), FullScreenActivity.class);
    		  FullScreenActivity.photos_arraylist = photos_arraylist;
              v.getContext().startActivity(i);
  		  }
        }
      };	  
      
  	  /**
  	   * Returns a row type for item_left photos, defaulting to two per row. Above six, any type in
  	   * the RANDOM_MIN to RANDOM_MAX range is drawn with equal chance; from three to six, only
  	   * types whose size fits are offered, and one or two left stay at two per row.
  	   */
  	  private int randomLayout(int item_left){
  		  int type = Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW;
    	    	    	    	  
  		  if(item_left > 6){
  			type = r.nextInt(Constant.THUMB_LAYOUT_TYPE_RANDOM_MAX - Constant.THUMB_LAYOUT_TYPE_RANDOM_MIN + 1) + Constant.THUMB_LAYOUT_TYPE_RANDOM_MIN;
  		  }else{
  			  int random = 0;
  			  switch(item_left){
  			  case 3:
  			    random = r.nextInt(3);
  			    
  			    switch(random){
  			    case 0:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW;
  			    	break;
  			    case 1:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1;
  			    	break;
  			    case 2:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2;
  			    	break;
  			    default:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW;
  			    	break;
  			    }

  			    break;
  			  case 4:
    			  // Either choice fits four photos; each has a 1 in 2 chance.
    			  random = r.nextInt(2);
  			    
    			  switch(random){
    			  case 0:
    			  default:
    			    	type = Constant.THUMB_LAYOUT_TYPE_TWO_PER_ROW;
    			    	break;
    			  case 1:
    			    	type = Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW;
    			    	break;
    			  }

  				  break;
  			  case 5:
    			  // nextInt(7) has no case 0, so 0 keeps the two-per-row default; each of the
    			  // seven outcomes, and so each type, has a 1 in 7 chance.
    			  random = r.nextInt(7);
  			    
    			  switch(random){
    			  case 1:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW;
  			    	break;
    			  case 2:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1;
  			    	break;
    			  case 3:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2;
  			    	break;
    			  case 4:
  			    	type = Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_1;
  			    	break;
    			  case 5:
  			    	type = Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_2;
  			    	break;
    			  case 6:
  			    	type = Constant.THUMB_LAYOUT_TYPE_FIVE_PER_TWO_ROW_3;
  			    	break;    			    
    			  }

  				  break;
  			  case 6:
    			  // Likewise 0 keeps two per row here, so each of the five options has a 1 in 5
    			  // chance.
    			  random = r.nextInt(5);
  			    
    			  switch(random){
    			  case 1:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW;
  			    	break;
    			  case 2:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_1;
  			    	break;
    			  case 3:
  			    	type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_TWO_ROW_2;
  			    	break;
    			  case 4:
  			    	type = Constant.THUMB_LAYOUT_TYPE_FOUR_PER_ROW;
  			    	break;
    			  }

  				  break;
  			  }
  		  }
    	  return type;
      }
  	
}
