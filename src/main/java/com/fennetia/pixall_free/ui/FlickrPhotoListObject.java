/*
 * Holds a list of photos with page, pages and total counters, each zero until assigned.
 */
package com.fennetia.pixall_free.ui;

import java.util.ArrayList;

public class FlickrPhotoListObject {
	public ArrayList<PhotoObject> arraylist;
	public int page = 0;
	public int pages = 0;
	public int total = 0;
}
