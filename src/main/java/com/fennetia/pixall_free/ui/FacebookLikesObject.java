/*
 * Holds four strings, an id, a name, a category and a cache path, all null until set.
 */
package com.fennetia.pixall_free.ui;

public class FacebookLikesObject {
	public String id;
	public String name;
	public String category;
	public String cache_path;
}
