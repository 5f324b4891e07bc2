/*
 * Shows full-size photos in image views, either from a small in-memory cache or by loading them on
 * one background thread. showCache checks the cache and, on a miss, pushes a request onto a stack
 * that the loader pops newest first. The loader asks the data controller for a local file, decodes
 * it downsampled and turned by its EXIF tag, caches the result and posts it to the UI thread
 * through PhotoPlayer. The singleton, its context and the activity used for UI posts all come from
 * the first getInstance call. The cache holds at most seven soft-referenced bitmaps in access
 * order.
 */
package com.fennetia.pixall_free.datalayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowLoader {

	private static final String LOG_TAG = "photoviewer.SlideshowLoader";

	FileLoader loaderThread;

	FilePool filePool;

	private static SlideshowLoader _instance;
	/**
	 * Set once from the first context; every decoded bitmap is posted to the UI through it.
	 */
	private static Activity ui_thread = null;

	// cache for normal photos
	private static final int HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY = 7;
	/**
	 * Access-ordered, so each get moves the entry to the newest end and the eldest entry is the
	 * least recently used one.
	 */
	private final HashMap<String, SoftReference<Bitmap>> sHardBitmapCache_normal = new LinkedHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY / 2, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Bitmap>> eldest) {
			// Runs after each put; with a capacity of 7, the eighth distinct key removes the least
			// recently used entry and recycles its bitmap if the soft reference still holds it.
			if (size() > HARD_CACHE_FOR_NORMAL_PHOTO_CAPACITY) {

				boolean ret = false;
				// Entries pushed out of the cache are removed and recycled
				SoftReference<Bitmap> b = eldest.getValue();
				if (b != null) {
					Bitmap bitmap = b.get();
					synchronized (sHardBitmapCache_normal) {
						sHardBitmapCache_normal.remove(eldest.getKey());
						if (bitmap != null) {
							bitmap.recycle();
							ret = true;
						}
					}
				}
				return ret;
			}
			return false;
		}
	};

	public SlideshowLoader(Context context) {
		this.context = context;
		loaderThread = new FileLoader();
		filePool = new FilePool();
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * The context must be an Activity, since it is cast for UI posts; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized SlideshowLoader getInstance(Context context) {
		if (_instance == null) {
			_instance = new SlideshowLoader(context);
			ui_thread = (Activity) context;
		}
		return _instance;
	}

	Context context;

	public void showCache(String id, String uri, String thumb_uri,
			String cache_path, int source_type, ImageView imageView) {

		Bitmap bitmap = getBitmapFromNormalCache(id);
		if (bitmap != null) {

			// Clears the tag before showing the bitmap, as PhotoPlayer does for loaded bitmaps.
			imageView.setTag("");
			imageView.setImageBitmap(bitmap);

		} else {
			// On a miss, loading is asynchronous and the view is updated later on the UI thread.
			queuePhoto(id, uri, thumb_uri, cache_path, source_type,
					imageView);
		}
	}

	private void queuePhoto(String id, String uri, String thumb_uri,
			String cache_path, int source_type, ImageView imageView) {

		synchronized (filePool.pool) {
			// Pushed on top, so the most recent request is decoded first.
			filePool.pool.push(new FileInfo(id, uri, thumb_uri,
					cache_path, source_type, imageView));
			filePool.pool.notifyAll();
		}
		// Starts the loader once; later calls only wake it.
		if (loaderThread.getState() == Thread.State.NEW)
			loaderThread.start();
	}

	private class FileInfo {

		public String id;
		public String uri;
		public String thumb_uri;
		public ImageView imageView;

		public String cache_path;
		public int source_type;

		public FileInfo(String id, String uri, String thumb_uri,
				String cache_path, int source_type, ImageView imageView) {
			this.id = id;
			this.uri = uri;
			this.thumb_uri = thumb_uri;
			this.source_type = source_type;
			this.imageView = imageView;
			this.cache_path = cache_path;
		}
	}

	class FilePool {
		private Stack<FileInfo> pool = new Stack<FileInfo>();

		public void Clean(int position) {
		}
	}

	class FileLoader extends Thread {
		@Override
		public void run() {
			try {
				// The loop has no interrupt check of its own; it ends only when the thread is
				// interrupted while waiting.
				while (true) {

					// thread waits until there are images in the
					// queue to be retrieved
					synchronized (filePool.pool) {
						if (filePool.pool.size() == 0)
							filePool.pool.wait();
					}

					if (filePool.pool.size() != 0) {
						FileInfo latestfile = null;
						synchronized (filePool.pool) {
							try {
								latestfile = filePool.pool.pop();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (latestfile != null) {
							// When the returned file is null, nothing is posted and the view keeps
							// its current image.
							File f = DataController.getInstance()
									.downloadOriginalPhoto(latestfile.id,
											latestfile.uri, latestfile.cache_path, latestfile.source_type, context);

							if (f != null) {
								Bitmap bmp = decodeFile(f.getAbsolutePath());
								if (bmp != null) {
									addBitmapToNormalCache(latestfile.id, bmp);

									// Views must be changed on the UI thread, so the result is
									// posted through the activity.
									ui_thread.runOnUiThread(new PhotoPlayer(bmp,
											latestfile.imageView));
								} else {
									// Decoding failed; PhotoPlayer leaves the view unchanged when
									// its bitmap is null.
									ui_thread.runOnUiThread(new PhotoPlayer(null,
											latestfile.imageView));
								}
							}
						}
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	class PhotoPlayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public PhotoPlayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}

		@Override
		public void run() {

			// With a view, the bitmap is shown; with no view, a bitmap that is not yet recycled is
			// recycled; with no bitmap, nothing changes.
			if (bitmap != null && imageView != null) {
				imageView.setTag("");
				imageView.setImageBitmap(bitmap);
			} else if (imageView == null && bitmap != null
					&& !bitmap.isRecycled()) {

				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	/**
	 * Asks the Flickr getSizes method, through an OAuth-signed GET, for the URL of one size of the
	 * given photo.
	 */
	private String getFlickrUri(String photo_id) {
		Request op = new Request("GET");
		op.addParameter("method", "flickr.photos.getSizes");
		op.addParameter("oauth_consumer_key", "YOUR_FLICKR_CONSUMER_KEY");
		op.addParameter("format", "json");
		op.addParameter("nojsoncallback", "1");
		op.addParameter("oauth_token", SharedData.getFlickrOAuthToken());
		op.addParameter("photo_id", photo_id);

		// Signing comes after every parameter is added, since the signature covers all of them.
		op.sign("http://api.flickr.com/services/rest", "YOUR_FLICKR_CONSUMER_SECRET",
				SharedData.getFlickrOAuthTokenSecret());
		String result = NetworkController
				.getFlickrRequest("http://api.flickr.com/services/rest" + "?"
						+ op.toGetString());

		try {
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONObject("sizes").getJSONArray(
						"size");

				// prefer the "Large" size, otherwise find the widest image
				int max_width = 0;
				String image_url = null;

				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					// Returns at the first Large entry; with widths of 240, 500 and 1024 and no
					// Large, the 1024 source is returned.
					if (object.getString("label").equals("Large")) {
						return object.getString("source");
					} else {
						// A width that is not numeric throws NumberFormatException, which this
						// method does not catch.
						if (max_width < Integer.parseInt(object
								.getString("width"))) {
							image_url = object.getString("source");
							max_width = Integer
									.parseInt(object.getString("width"));
						}
					}
				}
				return image_url;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Reached when the request returned null or the JSON lacked the expected fields.
		return null;
	}

	/*************************************
	 * Cache for high resolution of bitmap
	 *****************************************/

	private void addBitmapToNormalCache(String uri, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache_normal) {
				// A later put with the same key replaces the entry; once there are more than seven
				// keys, the eviction above runs.
				this.sHardBitmapCache_normal.put(uri,
						new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	private Bitmap getBitmapFromNormalCache(String uri) {
		synchronized (sHardBitmapCache_normal) {
			// In an access-ordered map this get already counts as a use.
			SoftReference<Bitmap> bitmapReference = sHardBitmapCache_normal
					.get(uri);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// Bitmap found; move it to the most recently used position
					sHardBitmapCache_normal.remove(uri);
					sHardBitmapCache_normal.put(uri,
							new SoftReference<Bitmap>(bitmap));
					return bitmap;
				} else {
					// Soft reference has been Garbage Collected
					sHardBitmapCache_normal.remove(uri);
				}
			}
		}
		return null;
	}

	// decode this filename to a bitmap
	private static final int RequiredSize = 512;

	/**
	 * Decodes a local image at a reduced power-of-two size in RGB_565 and applies its EXIF
	 * orientation; returns null for a missing file, a failed decode, running out of memory or any
	 * other exception.
	 */
	private Bitmap decodeFile(String localurl) {
		Bitmap original_bitmap = null, return_bitmap = null, rotatebitmap = null;
		try {
			File f = new File(localurl);

			// decode only the bounds to find out the scale
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
			// allocated; the stream is then reopened for the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while (true) {
				// Halves while both halves stay at least 512: for 3000x2000, the second round
				// finds 1000/2 is 500, so the loop stops with scale 2 and a 1500x1000 result. An
				// unreadable header leaves outWidth at -1, so scale stays 1.
				if (width_tmp / 2 < RequiredSize || height_tmp / 2 < RequiredSize)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			o2.inDither = false;
			o2.inInputShareable = true;
			// RGB_565 uses two bytes per pixel and has no alpha; inTempStorage gives the decoder a
			// 32 KB scratch buffer.
			o2.inPreferredConfig = Bitmap.Config.RGB_565;

			o2.inTempStorage = new byte[32 * 1024];

			in = new FileInputStream(f);
			original_bitmap = BitmapFactory.decodeStream(
					in, null, o2);
			in.close();

			if (original_bitmap != null) {

				// check if there is required rotation
				int rotation_degree = getRotateDegree(localurl);
				// A code of 1 means normal or absent orientation and 0 means the EXIF read failed;
				// in both cases the decoded bitmap is returned as is.
				if (rotation_degree != 0 && rotation_degree != 1) {

					int s = Math.abs(rotation_degree);

					// Every code except -1 rotates by its own value, negative values included,
					// while -1 is a flip alone; the original is recycled once the rotated copy
					// exists.
					if (s != 1) {
						Matrix mat = new Matrix();
						mat.postRotate(rotation_degree);
						rotatebitmap = Bitmap.createBitmap(original_bitmap, 0,
								0, original_bitmap.getWidth(),
								original_bitmap.getHeight(), mat, true);
						original_bitmap.recycle();
						original_bitmap = null;
					}

					// Negative codes add a mirror: -1 flips the unrotated original horizontally,
					// -180 flips the 180-degree rotation horizontally, and -90 and -270 flip their
					// rotation vertically; the intermediate bitmap is then recycled.
					if (rotation_degree < 0) {
						if (rotation_degree == -1) {
							Matrix mat = new Matrix();
							mat.postScale(-1, 1);
							return_bitmap = Bitmap.createBitmap(
									original_bitmap, 0, 0,
									original_bitmap.getWidth(),
									original_bitmap.getHeight(), mat, true);
							original_bitmap.recycle();

						} else if (rotation_degree == -180) {

							Matrix mat = new Matrix();
							mat.postScale(-1, 1);
							return_bitmap = Bitmap.createBitmap(rotatebitmap,
									0, 0, rotatebitmap.getWidth(),
									rotatebitmap.getHeight(), mat, true);
							rotatebitmap.recycle();
						} else {
							Matrix mat = new Matrix();
							mat.postScale(1, -1);
							return_bitmap = Bitmap.createBitmap(rotatebitmap,
									0, 0, rotatebitmap.getWidth(),
									rotatebitmap.getHeight(), mat, true);
							rotatebitmap.recycle();
						}
						return return_bitmap;
					}
					return rotatebitmap;

				} else
					return original_bitmap;

			} else {
				// A file that does not decode is deleted from disk.
				f.delete();
				return null;
			}

		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
			// Recycles whichever intermediate bitmaps exist, so a failed decode frees their pixel
			// memory at once.
			e.printStackTrace();
			if (original_bitmap != null && !original_bitmap.isRecycled())
				original_bitmap.recycle();
			if (rotatebitmap != null && !rotatebitmap.isRecycled())
				rotatebitmap.recycle();
			if (return_bitmap != null && !return_bitmap.isRecycled())
				return_bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			if (original_bitmap != null && !original_bitmap.isRecycled())
				original_bitmap.recycle();
			if (rotatebitmap != null && !rotatebitmap.isRecycled())
				rotatebitmap.recycle();
			if (return_bitmap != null && !return_bitmap.isRecycled())
				return_bitmap.recycle();
		}
		return null;
	}

	private int getRotateDegree(String imagePath) {
		// The codes returned are 1 when the tag is missing or normal, 0 when the file cannot be
		// read, 90, 180 or 270 for rotations, and the negative values mapped below for the flip
		// orientations.
		int degree = 1;
		try {
			ExifInterface exifReader = new ExifInterface(imagePath);

			// check if is there rotation
			int or = exifReader
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (or == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (or == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (or == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			} else if (or == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
				degree = -1;
			} else if (or == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
				degree = -180;
			} else if (or == ExifInterface.ORIENTATION_TRANSPOSE) {
				degree = -90;
			} else if (or == ExifInterface.ORIENTATION_TRANSVERSE) {
				degree = -270;
			}
		} catch (IOException ex) {
			degree = 0;
			ex.printStackTrace();
		}
		return degree;
	}

	private void purgeNormalCache() {
		synchronized (sHardBitmapCache_normal) {
		}
	}
}
