/*
 * Holds a list of albums with offset, total_blogs and current_blogs counters, each zero, and the
 * list null until assigned.
 */
package com.fennetia.pixall_free.ui;

import java.util.ArrayList;

public class TumblrAlbumListObject {
	public ArrayList<PhotoAlbumObject> arraylist;
	public int offset = 0;
	public int total_blogs = 0;
	public int current_blogs = 0;
}
