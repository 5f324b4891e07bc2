/*
 * Feeds a full-screen Gallery one ImageView per photo and asks for more pages near the end.
 * Camera-roll photos load at original size through SystemThumbLoader. Photos of the five listed
 * network sources go through SlideshowLoader.showCache with their id, URLs and cache path. When a
 * row near the end is built, a MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE message is sent to the handler
 * from setHandler. The owner then calls setLoadingStatus(false) once the page arrives and
 * setAllPageLoaded(true) when no pages remain.
 */
package com.fennetia.pixall_free.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fennetia.pixall_free.datalayer.SlideshowLoader;
import com.fennetia.pixall_free.datalayer.SystemThumbLoader;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;

public class FullScreenListAdapter extends BaseAdapter{
	
	private ArrayList<PhotoObject> photos_arraylist = new ArrayList<PhotoObject>();	
	private SystemThumbLoader thumbLoader = null;
	private SlideshowLoader slideshowLoader = null;
	private Context context;
	/**
	 * Set when a next-page message goes out, so later rows send no more until the owner resets it.
	 */
	private boolean isLoading = false;
	/**
	 * Once true, rows near the end no longer ask for another page.
	 */
	private boolean isAllPageLoaded = false;
	private Handler handler = null;
	
	public FullScreenListAdapter(Context c){
		thumbLoader = SystemThumbLoader.getInstance(c);
		slideshowLoader = SlideshowLoader.getInstance(c);
	}
	
	public void clear(){
		photos_arraylist.clear();
		// With the handler nulled, a later getView sends no paging message.
		handler=null;
		if(thumbLoader != null){
			thumbLoader.clear();
			thumbLoader = null;
		}
	}

	@Override
	public int getCount() {
		return photos_arraylist == null ? 0 : photos_arraylist.size();
	}
	
	public void setHandler(Handler h){
		handler=h;
	}
	
	public void setLoadingStatus(boolean status){
		isLoading=status;
	}
	
	public void setAllPageLoaded(boolean status){
		isAllPageLoaded=status;
	}

	@Override
	public Object getItem(int position) {
		return photos_arraylist != null && photos_arraylist.size()>position ? photos_arraylist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setPhotoArraylist(ArrayList<PhotoObject> arraylist){
		photos_arraylist = arraylist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView viewHolder = null;
		if (convertView == null) {
			viewHolder = new ImageView (parent.getContext());
		} else {
			viewHolder = (ImageView) convertView;
		}
		viewHolder.setTag(position);
		// Gallery.LayoutParams at MATCH_PARENT make each image fill the gallery page.
		viewHolder.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		final PhotoObject photoObject = photos_arraylist.get(position);
		switch(photoObject.source_type){
		case Constant.SOURCE_ID_CAMERA_ROLL:{	//image from local
			thumbLoader.addIntoPool(photoObject.id, photoObject.media_type, viewHolder, Constant.MEDIA_SIZE_ORIGINAL, photoObject.url, false);
			break;
		}
		case Constant.SOURCE_ID_FACEBOOK:
		case Constant.SOURCE_ID_FLICKR:
		case Constant.SOURCE_ID_TUMBLR:
		case Constant.SOURCE_ID_TWITTER:
		case Constant.SOURCE_ID_INSTAGRAM:{
			// Any source type not listed in these two cases gets no load call.
			slideshowLoader.showCache(photoObject.photo_id, photoObject.url, photoObject.thumb_url,photoObject.cache_path, photoObject.source_type, viewHolder);
			break;
		}
		}
		
		// near the end of the list: ask for the next page
		if(position >photos_arraylist.size() -10 && !isAllPageLoaded && !isLoading){
    		// For example, with 50 photos, positions 41 to 49 pass position > 40. The flag is set
    		// before sending, even when no handler is set, so later rows send nothing until
    		// setLoadingStatus(false).
    		isLoading = true;
    		if(handler!=null){
        		Message message = handler.obtainMessage();
    			message.what=Constant.MSG_THUMBNAIL_VIEW_SHOW_NEXT_PAGE;
    			message.sendToTarget();
    		}
    	}
	      
		return viewHolder;
	}

}
