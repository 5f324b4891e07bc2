/*
 * Binds a list of PhotoAlbumObject rows to AlbumView rows, each showing an album name, an item
 * count and a cover thumbnail. getView picks the thumbnail path by the album's source type.
 * Camera-roll albums go to SystemThumbLoader by thumb id and type. The other listed sources go to
 * ThumbLoader keyed by row position, or show a bundled drawable when the cover id or URL they need
 * is null. setPhotoAlbumList replaces the list and resetData empties it; clear also empties it,
 * then clears and drops both loaders.
 */
package com.fennetia.pixall_free.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennetia.pixall_free.R;
import com.fennetia.pixall_free.datalayer.SystemThumbLoader;
import com.fennetia.pixall_free.datalayer.ThumbLoader;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter{
	
	/**
	 * Backing list for every count, item and row lookup; setPhotoAlbumList assigns the caller's
	 * list itself, so later changes the caller makes to it show here.
	 */
	private ArrayList<PhotoAlbumObject> album_arraylist = new ArrayList<PhotoAlbumObject>();	
	private SystemThumbLoader sys_thumbLoader = null;
	private ThumbLoader thumbLoader = null;
	private Context context = null;
	
	public AlbumListAdapter(Context c){
		context = c;
		sys_thumbLoader = SystemThumbLoader.getInstance(c);
		thumbLoader = ThumbLoader.getInstance(c);
	}
	
	/**
	 * Each loader is cleared and its field nulled; the null checks make a second call skip the
	 * loaders.
	 */
	public void clear(){
		album_arraylist.clear();
		if(thumbLoader != null){
			thumbLoader.clear();
			thumbLoader = null;
		}
		if(sys_thumbLoader != null){
			sys_thumbLoader.clear();
			sys_thumbLoader = null;
		}
	}
	
	/**
	 * Drops only the rows and keeps both loaders, so the adapter can be refilled through
	 * setPhotoAlbumList.
	 */
	public void resetData(){
		album_arraylist.clear();
	}

	@Override
	public int getCount() {
		return album_arraylist == null ? 0 : album_arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return album_arraylist != null && album_arraylist.size()>position ? album_arraylist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning when the list is reordered or replaced.
		return position;
	}
	
	public void setPhotoAlbumList(ArrayList<PhotoAlbumObject> list){
		album_arraylist = list;
	}
	
	public ArrayList<PhotoAlbumObject> getPhotoAlbumList(){
		return album_arraylist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to AlbumView, since getView only ever creates AlbumView
		// rows.
		AlbumView viewHolder = null;
		if (convertView == null) {
			viewHolder = new AlbumView(parent.getContext());
		} else {
			viewHolder = (AlbumView) convertView;
		}
		viewHolder.image_album_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		final PhotoAlbumObject album_object = album_arraylist.get(position);		
		// For example, a count of 12 shows "( 12 )"; zero or a negative count sets empty text, so
		// a recycled row does not keep the previous album's count.
		if(album_object.album_count > 0) //album size not zero
			viewHolder.textview_album_count.setText(String.format("( %d )", album_object.album_count));
		else
			viewHolder.textview_album_count.setText("");
		switch(album_object.source_type){
		case Constant.SOURCE_ID_CAMERA_ROLL:{	//image from local
			viewHolder.textview_album_name.setText(album_object.album_name);	
			// Local thumbnails are addressed by media id and type at thumb size; this case does
			// not tag the view with a position.
			sys_thumbLoader.addIntoPool(album_object.album_thumb_id, 
					album_object.album_thumb_type, 
					viewHolder.image_album_thumb, 
					Constant.MEDIA_SIZE_THUMB, 
					null, 
					false);	
			break;
		}
		case Constant.SOURCE_ID_FACEBOOK:{	//image from Facebook
			viewHolder.textview_album_name.setText(album_object.album_name);	
			// The view's tag and the first addIntoPool argument are both the row position, so the
			// image view and its request carry the same key.
			viewHolder.image_album_thumb.setTag(position);
			thumbLoader.addIntoPool(position,
					album_object.source_type,
					album_object.cover_id,
					null,
					viewHolder.image_album_thumb,
					album_object.cache_path,
					false);
			break;
		}
		case Constant.SOURCE_ID_FLICKR:
		case Constant.SOURCE_ID_FLICKR_NEAR_LIST:{	//image from Flickr
			viewHolder.textview_album_name.setText(album_object.album_name);	
			viewHolder.image_album_thumb.setTag(position);
			// With no cover id, no request is made and a bundled placeholder is shown instead.
			if(album_object.cover_id != null)
				thumbLoader.addIntoPool(position,
						album_object.source_type,
						album_object.cover_id,
						null,
						viewHolder.image_album_thumb,
						album_object.cache_path,
						false);
			else
				viewHolder.image_album_thumb.setImageResource(R.drawable.flickr_img);
			break;
		}
		case Constant.SOURCE_ID_TUMBLR:{	//image from Tumblr
			// This case shows album_title, where the other sources show album_name.
			viewHolder.textview_album_name.setText(album_object.album_title);	
			viewHolder.image_album_thumb.setTag(position);
			if(album_object.cover_id != null)
				thumbLoader.addIntoPool(position,
						album_object.source_type,
						album_object.cover_id,
						album_object.cover_url,
						viewHolder.image_album_thumb,
						album_object.cache_path,
						false);
			else
				viewHolder.image_album_thumb.setImageResource(R.drawable.tumblr_img);
			break;
		}
		case Constant.SOURCE_ID_TWITTER:
			viewHolder.textview_album_name.setText(album_object.album_name);	
			viewHolder.image_album_thumb.setTag(position);
			// This case keys the request by album_id and passes cover_url, and loads without a
			// null test.
			thumbLoader.addIntoPool(position,
					album_object.source_type,
					album_object.album_id,
					album_object.cover_url,
					viewHolder.image_album_thumb,
					album_object.cache_path,
					false);
			break;
		case Constant.SOURCE_ID_INSTAGRAM:
		case Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST:{	//image from Instagram
			viewHolder.textview_album_name.setText(album_object.album_name);	
			viewHolder.image_album_thumb.setTag(position);
			// This case tests cover_url, not cover_id as the Flickr and Tumblr cases do, before
			// loading.
			if(album_object.cover_url != null)
				thumbLoader.addIntoPool(position,
						album_object.source_type,
						album_object.album_id,
						album_object.cover_url,
						viewHolder.image_album_thumb,
						album_object.cache_path,
						false);
			else
				viewHolder.image_album_thumb.setImageResource(R.drawable.instagram_img);
			break;
		}
		}
	      
		return viewHolder;
	}

}
