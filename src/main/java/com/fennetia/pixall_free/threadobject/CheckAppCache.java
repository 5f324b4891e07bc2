/*
 * Measures the total size of a cache folder, or deletes the files in it, on a worker thread. It
 * reports the result through the handler with the success id of the given source. Both walks use
 * an explicit stack instead of recursion and visit every subfolder. After a clean the reported
 * size is 0.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;

import com.fennetia.pixall_free.util.Constant;

import java.io.File;
import java.util.Stack;

public class CheckAppCache extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.CheckAppCache";
	private int source_type = 0;
	private File appCacheFolder =null;
	private boolean isCleanCache = false;
	
	
	public CheckAppCache(Handler handler,int source_type,File appCacheFolder) 
	{
		super(handler);
		this.source_type = source_type;
		this.appCacheFolder = appCacheFolder;
		
	}

	public CheckAppCache(Handler handler,int source_type,File appCacheFolder,boolean isCleanCache) 
	{
		super(handler);
		this.source_type = source_type;
		this.appCacheFolder = appCacheFolder;
		this.isCleanCache = isCleanCache;
		
	}

	@Override
	public void runTask() throws Exception {
		
		long cacheSize = 0;
		if(isCleanCache)
		{
			deleteFileInFolder(appCacheFolder);
		}
		else
		{
			cacheSize = dirSize(appCacheFolder);
		}
		// report the size with the message id belonging to the source type
		switch(source_type)
		{
    		case Constant.SOURCE_ID_FACEBOOK:
    			handleSuccess(Constant.MSG_CHECK_FACEBOOK_CACHE_SUCCESS,cacheSize);
    			break;
    		case Constant.SOURCE_ID_FLICKR:
    			handleSuccess(Constant.MSG_CHECK_FLICKR_CACHE_SUCCESS,cacheSize);
	    		break;
	    	case Constant.SOURCE_ID_TUMBLR:
	    		handleSuccess(Constant.MSG_CHECK_TUMBLR_CACHE_SUCCESS,cacheSize);
	    		break;
	    	case Constant.SOURCE_ID_TWITTER:
	    		handleSuccess(Constant.MSG_CHECK_TWITTER_CACHE_SUCCESS,cacheSize);
	    		break;
	    	case Constant.SOURCE_ID_INSTAGRAM:
	    		handleSuccess(Constant.MSG_CHECK_INSTAGRAM_CACHE_SUCCESS,cacheSize);
	    		break;
    		// A source type not listed above sends no message at all.
    		default:
    			break;

		}
	}

	
	/**
	 * Sums the byte lengths of all files under dir, reaching subfolders by pushing them on the
	 * stack. Example: a.jpg of 100 bytes and sub/b.jpg of 50 bytes give 150. A dir whose listFiles
	 * returns null, such as a missing folder, gives 0.
	 */
	private long dirSize(File dir) {
		long result = 0;
		Stack<File> dirlist = new Stack<File>();
		dirlist.clear();
		if(dir.listFiles() != null)
		{
			dirlist.push(dir);
			while (!dirlist.isEmpty()) {
				File[] fileList = dirlist.pop().listFiles();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) 
						dirlist.push(fileList[i]);
					else 
					{
						result += fileList[i].length();
					}
				}
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Deletes every file under dir at any depth but leaves the folders themselves in place. A dir
	 * whose listFiles returns null is left untouched.
	 */
	private void deleteFileInFolder(File dir) {
		Stack<File> dirlist = new Stack<File>();
		dirlist.clear();
		if(dir.listFiles() != null)
		{
			dirlist.push(dir);
			while (!dirlist.isEmpty()) {
				File[] fileList = dirlist.pop().listFiles();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) 
						dirlist.push(fileList[i]);
					else 
					{
						fileList[i].delete();
					}
				}
			}
			
		}
	}
}
