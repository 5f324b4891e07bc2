/*
 * Holds an album's ids, names, counts, cover and thumbnail fields and its source type; string
 * fields start null and numeric ones zero.
 */
package com.fennetia.pixall_free.ui;

public class PhotoAlbumObject {

	public String album_id = null;
	public String album_name = null;
	public String album_title = null;
	
	public int album_count = 0;
	public String cover_id = null;
	public String cover_url = null;
	public String cache_path = null;
	
	public int video_count = 0;
	
	public long album_thumb_id;
	public int album_thumb_type;
	public int source_type;
	
	public PhotoAlbumObject(){}
	/**
	 * Sets only the name and the count; every other field keeps its default value.
	 */
	public PhotoAlbumObject(String album_name,int album_count){
		
		this.album_name = album_name;
		this.album_count = album_count;
	}
}
