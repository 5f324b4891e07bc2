/*
 * Holds a list of photos with offset, total_posts and current_posts counters, each zero until
 * assigned.
 */
package com.fennetia.pixall_free.ui;

import java.util.ArrayList;

public class TumblrPhotoListObject {
	public ArrayList<PhotoObject> arraylist;
	public int offset = 0;
	public int total_posts = 0;
	public int current_posts = 0;
}
