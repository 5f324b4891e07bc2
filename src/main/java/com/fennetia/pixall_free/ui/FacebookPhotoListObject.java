/*
 * Pairs a list of photos with a next_page string; both start null.
 */
package com.fennetia.pixall_free.ui;

import java.util.ArrayList;

public class FacebookPhotoListObject {
	public ArrayList<PhotoObject> arraylist;
	public String next_page = null;
}
