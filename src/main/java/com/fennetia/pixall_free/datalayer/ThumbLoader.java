/*
 * Fills ImageViews with thumbnails fetched through DataController.downloadThumbnail on eight
 * background threads. addIntoPool shows a bitmap held in MemoryPool under thumb_id when one is
 * there and not recycled; otherwise it clears the view and pushes a request onto a stack the
 * workers share under its monitor. A worker pops the newest request, downloads the file and, if
 * the view's tag still matches the request's position, decodes it in RGB_565. It then caches the
 * bitmap and posts a PhotoPlayer to the Activity saved by the first getInstance call. clear stops
 * the workers and drops the singleton.
 */
package com.fennetia.pixall_free.datalayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

public class ThumbLoader {
	private static final String LOG_TAG = "photoviewer.FacebookThumbLoader";
	Context context = null;
	private static ThumbLoader _instance = null;
	/**
	 * Activity from the first getInstance call's context, which must therefore be an Activity;
	 * results for every view are posted to it.
	 */
	private static Activity ui_thread = null;
	/**
	 * While true, requests only queue and workers keep waiting; a request made after it turns
	 * false wakes them.
	 */
	public static boolean isBlock_mode = false;
	FilePool filePool = new FilePool();
	FileLoader loaderThread = new FileLoader();
	FileLoader loaderThread2 = new FileLoader();
	FileLoader loaderThread3 = new FileLoader();
	FileLoader loaderThread4 = new FileLoader();
	FileLoader loaderThread5 = new FileLoader();
	FileLoader loaderThread6 = new FileLoader();
	FileLoader loaderThread7 = new FileLoader();
	FileLoader loaderThread8 = new FileLoader();

	private MemoryPool memoryPool = null;
	/**
	 * Decode options shared by all eight workers.
	 */
	BitmapFactory.Options opt = null;

	public ThumbLoader(final Context context) {
		this.context = context;
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread2.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread3.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread4.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread5.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread6.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread7.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread8.setPriority(Thread.NORM_PRIORITY - 1);

		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		memoryPool = MemoryPool.getInstance();
	}

	public static synchronized ThumbLoader getInstance(Context context)
	{
		if(_instance == null)
		{
			_instance = new ThumbLoader(context);
			ui_thread = (Activity) context;
		}
		return _instance;
	}

	AlphaAnimation alphaAnimation = null;
	public void addIntoPool(final int thumb_position,final int source_type,final String thumb_id,final String thumbUri, final ImageView imageView,final String cache_path,boolean isAnimated) {
		// A recycled bitmap can't be drawn, so it is treated like a miss and loaded again.
		Bitmap bitmap = memoryPool.get(thumb_id);
		if ( bitmap != null && !bitmap.isRecycled())
			imageView.setImageBitmap(bitmap);
		else {
			imageView.setImageDrawable(null);
			queuePhoto(thumb_position,source_type,thumb_id, thumbUri, imageView,cache_path,isAnimated);
		}
	}

	/**
	 * Each view keeps at most one queued request, and the stack hands out the newest first; the
	 * first worker's state decides whether all eight are started.
	 */
	private void queuePhoto(final int thumb_position,final int source_type,final String thumb_id,final String thumbUri, final ImageView imageView,final String cache_path,boolean isAnimated) {
		synchronized (filePool.pool) {
			filePool.Clean(imageView);//If it has not started decoding, remove the task directly;
			filePool.pool.push(new FileInfo(thumb_position,thumb_id, thumbUri, imageView,cache_path,isAnimated,source_type));
			if(!isBlock_mode)
				filePool.pool.notifyAll();
		}

		if (loaderThread.getState() == Thread.State.NEW)
		{
			loaderThread.start();
			loaderThread2.start();
			loaderThread3.start();
			loaderThread4.start();
			loaderThread5.start();
			loaderThread6.start();
			loaderThread7.start();
			loaderThread8.start();
		}
	}
	class FilePool {
		private Stack<FileInfo> pool = new Stack<FileInfo>();

		public void Clean(ImageView image) {
			try{
				// The index advances only when nothing is removed, since removal shifts later
				// elements into slot j.
				for (int j = 0 ; j < pool.size();) {
					if (pool.get(j).imageView == image)
						pool.remove(j);
					else
						++j;
				}
			}catch(Exception e)
			{ e.printStackTrace(); }
		}
	}

	private class FileInfo {
		public int thumb_position;
		public String thumb_id;
		public String thumbUri;
		public int source_type;
		public ImageView imageView;
		public String cache_path;
		public boolean isAnimated = false;
		public FileInfo(final int thumb_position,final String thumb_id,final String thumbUri,final ImageView imageView,final String cache_path,boolean isAnimated,final int source_type) {
			this.thumb_id = thumb_id;
			this.thumbUri = thumbUri;
			this.imageView = imageView;
			this.thumb_position = thumb_position;
			this.cache_path = cache_path;
			this.isAnimated = isAnimated;
			this.source_type = source_type;
		}
	}

	class FileLoader extends Thread {
		public void run() {
			try {
				while (true) {
					synchronized (filePool.pool) {
						if (filePool.pool.size() == 0 || isBlock_mode)
							filePool.pool.wait();
					}
					if (filePool.pool.size() != 0) {
						FileInfo latestfile = null;
						// Another worker may have emptied the stack since the size check; pop then
						// throws, latestfile stays null and the loop goes on.
						synchronized (filePool.pool) {
							try{
								latestfile = filePool.pool.pop();
							}catch(Exception e)
							{e.printStackTrace();}
						}
						
							if(latestfile != null){
								// A null file clears the view.
								File file = DataController.getInstance().downloadThumbnail(latestfile.thumb_id, latestfile.thumbUri,latestfile.cache_path, latestfile.source_type, context);
								if(file != null)
								{
									// The view's tag must hold an Integer position; if it now
									// holds another position the view has been reused, so nothing
									// is decoded or posted for this request.
									if (latestfile.thumb_position == (Integer) latestfile.imageView.getTag()) 
									{
										Bitmap bmp = null;
										try {
											FileInputStream in = new FileInputStream(file.getPath());
											bmp = BitmapFactory.decodeStream(in, null, opt);
											in.close();
											// A file that decodes to nothing is deleted from
											// storage.
											if(bmp == null)
												file.delete();
										} catch (IOException e) {
											e.printStackTrace();					
										}catch (OutOfMemoryError e) {
											e.printStackTrace();
										} 
										if (bmp != null) {
											// Cached under thumb_id, the key addIntoPool looks up,
											// before posting.
											memoryPool.put(latestfile.thumb_id, bmp);
											ui_thread.runOnUiThread(new PhotoPlayer(bmp, latestfile.imageView, latestfile.isAnimated));
										}
										else
										{
											ui_thread.runOnUiThread(new PhotoPlayer(null, latestfile.imageView));
										}
								  }
								}else {
										ui_thread.runOnUiThread(new PhotoPlayer(null, latestfile.imageView));
									}
							 }
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Shows a result on the UI thread; a null or recycled bitmap clears the view instead, and the
	 * two-argument constructor never animates.
	 */
	class PhotoPlayer implements Runnable {

		boolean isAnimated = false;
		Bitmap bitmap = null;
		ImageView imageView = null;
		public PhotoPlayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}
		
		public PhotoPlayer(Bitmap bitmap, ImageView imageView,boolean isAnimated) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.isAnimated = isAnimated;
		}

		@Override
		public void run() {
			if (bitmap != null && imageView != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				if(isAnimated)
				{
					alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setDuration(500);
					alphaAnimation.setFillBefore(true);
					alphaAnimation.setFillAfter(false);
					imageView.startAnimation(alphaAnimation);
				}
			}
			else
			{
				imageView.setImageDrawable(null);
				if(bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
				
		}
	}

	/**
	 * Drops pending requests and the singleton, and stops the eight workers once they have done
	 * the request at hand. ui_thread stays as it is.
	 */
	public void clear()
	{
		filePool.pool.clear();
		loaderThread.interrupt();
		loaderThread2.interrupt();
		loaderThread3.interrupt();
		loaderThread4.interrupt();
		loaderThread5.interrupt();
		loaderThread6.interrupt();
		loaderThread7.interrupt();
		loaderThread8.interrupt();
		// A later getInstance builds a new loader with new workers, since interrupted threads
		// can't be started again, and sets ui_thread from its own context.
		context = null;
		_instance = null;
	}

}
