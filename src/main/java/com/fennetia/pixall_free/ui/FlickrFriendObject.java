/*
 * Plain holder for a user id, a user name and a cache path, each null until assigned.
 */
package com.fennetia.pixall_free.ui;

public class FlickrFriendObject {

	public String user_id;
	public String user_name;
	public String cache_path;
}
