/*
 * Pairs a list of photos with a max_id string; both start null.
 */
package com.fennetia.pixall_free.ui;

import java.util.ArrayList;

public class TwitterPhotoListObject {
	public ArrayList<PhotoObject> arraylist;
	public String max_id = null;
}
