/*
 * Loads bitmaps for ImageViews on four background threads: MediaStore mini thumbnails for
 * thumbnail requests, and for originals a downsampled, EXIF-oriented decode of the image file.
 * addIntoPool records which media id each view wants and serves originals from a small cache of
 * soft references when it can. Otherwise it pushes a request onto a stack that the workers share
 * under its monitor. Workers pop the newest request, build the bitmap and post a PhotoPlayer to
 * the view's Activity, which drops results a view no longer wants. One instance is shared through
 * getInstance until clear stops the workers and drops it.
 */
package com.fennetia.pixall_free.datalayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fennetia.pixall_free.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class SystemThumbLoader {
	private static final String LOG_TAG = "photoviewer.SystemThumbLoader";
	Context context = null;
	private static SystemThumbLoader _instance = null;
	/**
	 * While true, new requests only queue: queuePhoto skips notifyAll and idle workers keep
	 * waiting even with work pending, until a request made after it turns false wakes them; being
	 * static, it holds for every instance.
	 */
	public static boolean isBlock_mode = false;
	FilePool filePool = new FilePool();
	private static final int HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY = 7;

	/**
	 * A decode stops halving once either side would fall below this many pixels; see decodeFile.
	 */
	private final int RequiredSize = 512;
	/**
	 * Keyed by file path and kept in access order (the third constructor argument), so the eldest
	 * entry is the least recently used; initial capacity is 7 / 2 = 3. Soft references let the
	 * collector reclaim bitmaps under memory pressure even before eviction.
	 */
	private final HashMap<String, SoftReference<Bitmap>> sHardBitmapCache_normal = new LinkedHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, SoftReference<Bitmap>> eldest) {
			// Eviction starts only once an eighth entry is added. The evicted bitmap is not
			// recycled, since a view may still show it; the collector frees it once unused.
			if (size() > HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY) {
				boolean mustRemove = false;
				SoftReference<Bitmap> value = eldest.getValue();
				if (value != null) {
					Bitmap bitmap = value.get();
					synchronized (sHardBitmapCache_normal) {
						sHardBitmapCache_normal.remove(eldest.getKey());
						if (bitmap != null) {
							bitmap = null;
							mustRemove = true;
						}
					}
				}
				return mustRemove;
			}
			return false;
		}
	};

	/**
	 * The media id each view asked for last, read and written on the UI thread only, so a result
	 * for an earlier request of a reused view is not shown.
	 */
	private final Map<ImageView, Long> requested = new WeakHashMap<ImageView, Long>();
	AlphaAnimation alphaAnimation = null;
	/**
	 * Decode options for the MediaStore thumbnail calls, shared by all four workers; RGB_565 uses
	 * two bytes per pixel instead of the four of ARGB_8888.
	 */
	BitmapFactory.Options o_thumb = null;
	/**
	 * All four workers drain the same stack and are started together on the first queued request.
	 */
	FileLoader loaderThread1 = new FileLoader();
	FileLoader loaderThread2 = new FileLoader();
	FileLoader loaderThread3 = new FileLoader();
	FileLoader loaderThread4 = new FileLoader();

	public SystemThumbLoader(final Context context)
	{
		this.context = context;
		loaderThread1.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread2.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread3.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread4.setPriority(Thread.NORM_PRIORITY - 1);

		o_thumb = new BitmapFactory.Options();
		o_thumb.inPurgeable = true;
		o_thumb.inDither = false;
		o_thumb.inInputShareable = true;
		o_thumb.inPreferredConfig = Bitmap.Config.RGB_565;
		o_thumb.inTempStorage = new byte[32 * 1024];
	}

	/**
	 * Only the context passed on the first call is kept; later calls return the same instance
	 * whatever they pass, until clear resets it.
	 */
	public static synchronized SystemThumbLoader getInstance(Context context)
	{
		if(_instance == null)
			_instance = new SystemThumbLoader(context);
		return _instance;
	}

	/**
	 * Only original-size requests look in the cache, keyed by path; thumbnail requests are always
	 * queued.
	 */
	public void addIntoPool(final long media_id,final int media_type,final ImageView imageView,final int media_size,final String media_path,boolean isAnimated) {
		requested.put(imageView, media_id);
		if(media_size == Constant.MEDIA_SIZE_ORIGINAL)
		{
			Bitmap bitmap = getBitmapFromNormalCache(media_path);
			if(bitmap != null)
			{
				imageView.setTag("");
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				// Clearing first keeps the view from showing the photo it held for an earlier
				// request while the new one loads.
				imageView.setImageDrawable(null);
				queuePhoto(media_id, media_type, imageView, media_size, media_path, isAnimated);
			}
		}
		else
		{
			imageView.setImageDrawable(null);
			queuePhoto(media_id, media_type, imageView, media_size, media_path, isAnimated);
		}
	}

	/**
	 * Removing the view's pending entry before the push keeps at most one queued request per view,
	 * and since the stack is popped from the top the newest request is decoded first. The first
	 * worker's state stands for all four, so they are started once, on the first call.
	 */
	private void queuePhoto(final long media_id,final int media_type,final ImageView imageView,final int media_size,final String media_path,boolean isAnimated) {
		synchronized (filePool.pool) {
			filePool.Clean(imageView);//If it has not started decoding, remove the task directly;
			filePool.pool.push(new FileInfo(media_id, media_type, imageView, media_size, media_path, isAnimated));
			if(!isBlock_mode)
				filePool.pool.notifyAll();
		}

		if (loaderThread1.getState() == Thread.State.NEW)
		{
			loaderThread1.start();
			loaderThread2.start();
			loaderThread3.start();
			loaderThread4.start();
		}
	}
	class FilePool {
		private Stack<FileInfo> pool = new Stack<FileInfo>();

		public void Clean(ImageView image) {
			// The index moves on only when nothing was removed, because removal shifts later
			// elements down into slot j; views are compared by identity.
			for (int j = 0 ; j < pool.size();) {
				if (pool.get(j).imageView == image)
					pool.remove(j);
				else
					++j;
			}
		}
	}

	private class FileInfo {
		public long media_id;
		public int media_type;
		public ImageView imageView;
		public int media_size;
		public String media_path;
		public boolean isAnimated = false;
		public FileInfo(final long media_id, final int media_type,final ImageView imageView,final int media_size,final String media_path,boolean isAnimated) {
			this.media_id = media_id;
			this.media_type = media_type;
			this.imageView = imageView;
			this.media_size = media_size;
			this.media_path = media_path;
			this.isAnimated = isAnimated;
		}
	}

	/**
	 * Each worker loops until interrupted: an interrupt during wait ends it through
	 * InterruptedException, otherwise the flag is checked after each request.
	 */
	class FileLoader extends Thread {
		public void run() {
			try {
				while (true) {
					synchronized (filePool.pool) {
						// A single if, not a loop: a woken worker goes on, and the emptiness
						// checks below cover the case where nothing is left for it.
						if (filePool.pool.size() == 0 || isBlock_mode)
							filePool.pool.wait();
					}
					if (filePool.pool.size() != 0) {
						FileInfo latestfile = null;
						synchronized (filePool.pool) {
							// Another worker woken by the same request may have taken it already.
							if (filePool.pool.size() == 0)
								continue;
							latestfile = filePool.pool.pop();
						}
						Bitmap bmp = null;
						// Thumbnail size asks MediaStore for the mini thumbnail of the media id;
						// original size decodes image files from their path and caches them by
						// path, while videos still get a mini thumbnail. Other media types leave
						// bmp null.
						if(latestfile.media_size == Constant.MEDIA_SIZE_THUMB)
						{
							if(latestfile.media_type == Constant.MEDIA_TYPE_IMAGE)
								bmp = MediaStore.Images.Thumbnails.getThumbnail(latestfile.imageView.getContext().getContentResolver(),latestfile.media_id, MediaStore.Images.Thumbnails.MINI_KIND, o_thumb);
							else if(latestfile.media_type == Constant.MEDIA_TYPE_VIDEO)
								bmp = MediaStore.Video.Thumbnails.getThumbnail(latestfile.imageView.getContext().getContentResolver(),latestfile.media_id,MediaStore.Images.Thumbnails.MINI_KIND, o_thumb);
						}
						else{
							if(latestfile.media_type == Constant.MEDIA_TYPE_IMAGE){
								bmp = decodeFile(latestfile.media_path);
								if(bmp != null)
									addBitmapToNormalCache(latestfile.media_path, bmp);
							}
							else if(latestfile.media_type == Constant.MEDIA_TYPE_VIDEO)
								bmp = MediaStore.Video.Thumbnails.getThumbnail(latestfile.imageView.getContext().getContentResolver(),latestfile.media_id,MediaStore.Images.Thumbnails.MINI_KIND, null);
						}
						// A null result is posted too, so the view gets cleared; the view's
						// context must be an Activity for the cast below.
						PhotoPlayer player = new PhotoPlayer(bmp, latestfile.imageView,latestfile.isAnimated,latestfile.media_id);
						Activity a = (Activity) latestfile.imageView.getContext();
						a.runOnUiThread(player);
					}
					// Thread.interrupted also clears the flag; reaching here after clear makes the
					// worker leave the loop.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			} catch (EmptyStackException e2) {}
		}
	}

	/**
	 * Carries one worker's result to the UI thread; media_id is compared with the view's latest
	 * request before anything is shown.
	 */
	class PhotoPlayer implements Runnable {

		Bitmap bitmap = null;
		ImageView imageView = null;
		boolean isAnimated = false;
		long media_id;
		public PhotoPlayer(Bitmap bitmap, ImageView imageView,boolean isAnimated,long media_id) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.isAnimated = isAnimated;
			this.media_id = media_id;
		}

		@Override
		public void run() {
			// A view that has asked for another photo since is left as it is. A null bitmap clears
			// the view. Animated results fade in from transparent over 500 ms.
			if (!Long.valueOf(media_id).equals(requested.get(imageView)))
				return;
			if (bitmap != null && imageView != null) {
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
				imageView.setImageDrawable(null);
		}
	}

	/**
	 * Drops pending requests and the singleton, and stops the four workers once they have done
	 * the request at hand.
	 */
	public void clear()
	{
		filePool.pool.clear();
		loaderThread1.interrupt();
		loaderThread2.interrupt();
		loaderThread3.interrupt();
		loaderThread4.interrupt();
		// Interrupted threads can't be started again, so the next getInstance call builds a new
		// loader with its own workers.
		context = null;
		_instance = null;
	}

	/**
	 * A put past seven entries drops the least recently used one through removeEldestEntry.
	 */
	private void addBitmapToNormalCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache_normal) {
				sHardBitmapCache_normal.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	/**
	 * Returns the bitmap for a path, or null when it is absent or its soft reference has been
	 * cleared; cleared entries are removed so they stop counting toward the capacity.
	 */
	private Bitmap getBitmapFromNormalCache(String url) {
		synchronized (sHardBitmapCache_normal) {
			final SoftReference<Bitmap> bitmapReference = sHardBitmapCache_normal.get(url);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// Bitmap found, mark it as most recently used
					sHardBitmapCache_normal.remove(url);
					sHardBitmapCache_normal.put(url, new SoftReference<Bitmap>(bitmap));
					return bitmap;
				} else {
					// Soft reference has been Garbage Collected
					sHardBitmapCache_normal.remove(url);
				}
			}
		}
		return null;
	}

	/**
	 * Reads only the size first (inJustDecodeBounds fills outWidth and outHeight without pixels),
	 * picks a power-of-two sample size, decodes in RGB_565 and then applies the EXIF orientation.
	 * Returns null when the file is missing or can't be decoded, or on any exception or
	 * OutOfMemoryError, after recycling bitmaps made so far.
	 */
	private Bitmap decodeFile(String f){
		Bitmap b = null;
		Bitmap b1 = null;
		Bitmap b2 = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(new File(f));
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// Halves while both halves stay at least 512. For a 4000 x 3000 photo: 2000 x 1500
			// with scale 2, then 1000 x 750 with scale 4; 500 is below 512, so scale stays 4 and
			// the decode is about 1000 x 750.
			while (width_tmp / 2 >= RequiredSize && height_tmp / 2 >= RequiredSize) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			o2.inDither = false;
			o2.inInputShareable = true;
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inTempStorage = new byte[32 * 1024];
			in = new FileInputStream(new File(f));
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			// A file the decoder can't read is the user's own, so it is left on storage.
			if(b == null)
			{
				return null;
			}
			int degree = getRotateDegree(f);
			// Codes 1 and 0 both return b as decoded.
			if (degree != 0 && degree != 1) {
				// Every code but -1 is first rotated by its own value, so -90, -180 and -270
				// rotate by that many degrees before the mirror below; the source bitmap is
				// recycled once the rotated copy exists.
				if(Math.abs(degree) != 1)
				{
					Matrix mat = new Matrix();
					mat.postRotate(degree);
					b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
					b.recycle();
					b = null;
				}
				else
					b1 = b;
				// Negative codes then mirror the bitmap: -1 and -180 mirror left to right, -90 and
				// -270 top to bottom, and the intermediate b1 is recycled.
				if (degree < 0){
					if(degree == -1){
						Matrix mat1 = new Matrix();
						mat1.postScale(-1, 1);
						b2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), mat1, true);
						b1.recycle();
					}
					else if (degree == -180) {
						Matrix mat2 = new Matrix();
						mat2.postScale(-1, 1);
						b2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), mat2, true);
						b1.recycle();
					}
					else {
						Matrix mat2 = new Matrix();
						mat2.postScale(1, -1);
						b2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), mat2, true);
						b1.recycle();
					}
					return b2;
				}
				else return b1;
			}
			else
			{
				return b;
			}
		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(b != null && !b.isRecycled())
			{
				b.recycle();
				b = null;
			}
			if(b1 != null && !b1.isRecycled())
			{
				b1.recycle();
				b1 = null;
			}
			if(b2 != null && !b2.isRecycled())
			{
				b2.recycle();
				b2 = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			if(b != null && !b.isRecycled())
			{
				b.recycle();
				b = null;
			}
			if(b1 != null && !b1.isRecycled())
			{
				b1.recycle();
				b1 = null;
			}
			if(b2 != null && !b2.isRecycled())
			{
				b2.recycle();
				b2 = null;
			}
		}
		return null;
	}

	// Returns 1 when no rotation is needed, 0 when the EXIF data can't be read,
	// and negative values for mirrored orientations.
	private int getRotateDegree(String file){
		int degree = 1;
		try {
			ExifInterface exifInterface = new ExifInterface(file);
			// A missing tag yields -1, which, like ORIENTATION_NORMAL, hits no case and leaves
			// degree at 1.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation){
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					degree = -1;
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					degree = -180;
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					degree = -90;
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					degree = -270;
					break;
			}
		} catch (IOException e) {
			degree = 0;
			e.printStackTrace();
		}
		return degree;
	}
}
