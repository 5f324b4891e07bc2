/*
 * Queries the device's external image store on a worker thread in one of two modes. Album mode
 * groups all images by bucket into album summaries. Thumb mode lists the images of one bucket, or
 * of all buckets when none is given, newest first. The result goes to the handler with the
 * matching success id. Removed storage fails with the album failure id in either mode, and any
 * other type sends nothing.
 */
package com.fennetia.pixall_free.threadobject;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;

import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class FetchCameraRoll extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.FetchCameraRoll";
	private Context context = null;
	private int type = Constant.SOURCE_CAMERA_ROLL_ALBUM;
	/**
	 * Read only in thumb mode, as the bucket filter; null means no filter.
	 */
	private String bucket_id = null;
	
	
	public FetchCameraRoll(Handler handler,int query_type,Context mContext) 
	{
		super(handler);
		this.context = mContext;
		this.type = query_type;
	}
	
	public FetchCameraRoll(Handler handler,int query_type,Context mContext,String album_id) 
	{
		super(handler);
		this.context = mContext;
		this.type = query_type;
		this.bucket_id = album_id;
	}
	

	@Override
	public void runTask() throws Exception {
		if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())){
			throw new CustomException(Constant.MSG_FETCH_CAMERA_ROLL_ALBUM_FAILED);
		}
		if(type==Constant.SOURCE_CAMERA_ROLL_ALBUM)
		{
			// Keyed by bucket id. The first row seen for a bucket fixes its name and thumbnail,
			// and later rows only raise the count. Example: rows (1,A), (2,B), (3,A) give A with
			// thumb 1 and count 2, and B with thumb 2 and count 1. No rows send an empty map.
			HashMap<String, PhotoAlbumObject> map = new HashMap<String, PhotoAlbumObject>(); 
			String[] projection = new String[] { Images.Media._ID,Images.Media.BUCKET_ID,Images.Media.BUCKET_DISPLAY_NAME};
			Uri images = Images.Media.EXTERNAL_CONTENT_URI;
			Cursor cur = context.getContentResolver().query(images, projection, "", null, "");
			if (cur.moveToFirst()) {
				int idColumn = cur.getColumnIndex(Images.Media._ID);
				int bucketNameColumn = cur.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIDColumn = cur.getColumnIndex(Images.Media.BUCKET_ID);
				do {
					String bucket_name = cur.getString(bucketNameColumn);
					long id = cur.getLong(idColumn);
					// This local variable shadows the field, which this mode does not use.
					String bucket_id = cur.getString(bucketIDColumn);
					if(!map .containsKey(bucket_id))
					{
						PhotoAlbumObject album = new PhotoAlbumObject();
						album.album_name = bucket_name;
						album.album_thumb_id = id;
						album.album_thumb_type = Constant.MEDIA_TYPE_IMAGE;
						album.album_count = 1;
						album.album_id = bucket_id;
						album.source_type = Constant.SOURCE_ID_CAMERA_ROLL;
						map .put(bucket_id, album);
					}
					else
					{
						map .get(bucket_id).album_count++;
					}
				}
				while (cur.moveToNext());
			}
			cur.close();
			handleSuccess(Constant.MSG_FETCH_CAMERA_ROLL_ALBUM_SUCCESS,map);
		}
		else if(type==Constant.SOURCE_CAMERA_ROLL_THUMB)
		{
			ArrayList<PhotoObject> list = new ArrayList<PhotoObject>();
			
			String[] projection = new String[] {Images.Media._ID,Images.Media.DATA};
			Uri images = Images.Media.EXTERNAL_CONTENT_URI;
			Cursor cur = null;
			// The selection compares BUCKET_ID with bucket_id as given. Sorting by DATE_ADDED
			// descending puts the newest image first in the list.
			if(bucket_id != null)
			{
				final StringBuilder where = new StringBuilder(32); 
				where.append(Images.Media.BUCKET_ID); 
				where.append(" = "); 
				where.append(bucket_id); 
				cur  = context.getContentResolver().query(images, projection,where.toString(), null,Images.Media.DATE_ADDED + " DESC");
			}
			else
				cur  = context.getContentResolver().query(images, projection,"", null,Images.Media.DATE_ADDED + " DESC");
			if (cur.moveToFirst()) {
				int idColumn  = cur.getColumnIndex(Images.Media._ID);
				int dataColumn = cur.getColumnIndex(Images.Media.DATA);
				do {
					String data = cur.getString(dataColumn);
					long id = cur.getLong(idColumn);
					// Each entry keeps the image row id and its file path from DATA.
					list.add(new PhotoObject(id,Constant.MEDIA_TYPE_IMAGE,data,Constant.SOURCE_ID_CAMERA_ROLL));
				}
				while (cur.moveToNext());
			}
			cur.close();
			handleSuccess(Constant.MSG_FETCH_CAMERA_ROLL_ALBUM_THUMB_SUCCESS,list);
			
		}
	}
}
