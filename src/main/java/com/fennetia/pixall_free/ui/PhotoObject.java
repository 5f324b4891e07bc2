/*
 * Holds one media item's ids, media type, urls, cache path, name, source type and owner strings.
 */
package com.fennetia.pixall_free.ui;

public class PhotoObject {
	public long id;
	public String photo_id;
	public int media_type;
	public String url;
	public String thumb_url;
	public String cache_path;
	public String photo_name;
	public int source_type;
	
	public String owner_id = null;
    public String owner_name = null;
    public String owner_pic = null;
    public String owner_cache_path = null;

	/**
	 * Starts true rather than false, so objects from either constructor report animated until it
	 * is changed.
	 */
	public boolean isAnimated = true;

	public PhotoObject(){}
	
	/**
	 * Fills id, media type, url and source type; the other strings stay null.
	 */
	public PhotoObject(long id, int type, String url, int source_type){
		
		this.id = id;
		this.media_type = type;
		this.url = url;
		this.source_type = source_type;
	}
}
