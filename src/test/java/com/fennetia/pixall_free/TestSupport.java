/*
 * Holds helpers shared by the tests in this package. newProcess resets static state before each
 * test, and held builds a thumbnail screen that loads no further pages on its own. waitFor and
 * waitForPost poll against a 20 s deadline while the app's worker threads run. waitFor idles the
 * main looper on every pass so that results posted by workers get handled; waitForPost never
 * idles, so the first posted task stays queued.
 */
package com.fennetia.pixall_free;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.fennetia.pixall_free.datalayer.MemoryPool;
import com.fennetia.pixall_free.datalayer.SystemThumbLoader;
import com.fennetia.pixall_free.datalayer.ThumbLoader;
import com.fennetia.pixall_free.util.Constant;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.web.WebStandIn;

/** Lets the app's worker threads post to the main looper until a condition holds. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts each test as a new process of the app would: the native runtime's buffer classes set
	 * up on the test's own thread (left to a worker thread of the app, that first set-up can abort
	 * the whole JVM), and no cache folders, thumbnail loaders or cached bitmaps kept from an
	 * earlier test's app, whose files Robolectric removes.
	 */
	public static void newProcess() throws Exception {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		Constant.CACHE_PATH_FACEBOOK = null;
		Constant.CACHE_PATH_FLICKR = null;
		Constant.CACHE_PATH_TUMBLR = null;
		Constant.CACHE_PATH_TWITTER = null;
		Constant.CACHE_PATH_INSTAGRAM = null;
		ThumbLoader.getInstance(null).clear();
		SystemThumbLoader.getInstance(null).clear();
		// MemoryPool's static bitmap map is cleared and its singleton dropped through reflection,
		// so these field names must match MemoryPool's. A rename makes every test's set-up throw
		// NoSuchFieldException.
		Field bitmaps = MemoryPool.class.getDeclaredField("sHardBitmapCache");
		bitmaps.setAccessible(true);
		((Map<?, ?>) bitmaps.get(null)).clear();
		Field pool = MemoryPool.class.getDeclaredField("_instance");
		pool.setAccessible(true);
		pool.set(null, null);
	}

	/**
	 * The thumbnail screen with its list kept from laying out (no reply of the web stand-in comes
	 * in before), so that only the test asks for further pages.
	 */
	public static AlbumThumbViewActivity held(Intent intent) {
		// The store's monitor is held through both set-up and hiding the list, and is released on
		// return.
		synchronized (WebStandIn.store()) {
			AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, intent).setup().get();
			thumbs.findViewById(R.id.listview_album_thumb_list).setVisibility(View.GONE);
			return thumbs;
		}
	}

	/** Back, as the user leaves a screen (a full screen then drops its handler registrations). */
	public static void pressBack(Activity activity) {
		// Only onKeyDown is called, with no up event and no looper idling, unlike the dispatched
		// key presses used elsewhere.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits, running nothing on the main looper, until a worker thread has posted a task to it. */
	public static void waitForPost(String what) {
		// isIdle turns false once a task is queued; with idle set to false the loop never runs
		// that task, so the caller can still inspect or run it.
		waitFor(what, () -> !Shadows.shadowOf(Looper.getMainLooper()).isIdle(), false);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, true);
	}

	private static void waitFor(String what, BooleanSupplier condition, boolean idle) {
		// The deadline is 20 s from the first call and the condition is polled every 20 ms, after
		// an idle when asked. A timeout fails the test, naming what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			if (idle)
				ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as an unchecked exception instead of being swallowed.
				throw new RuntimeException(e);
			}
		}
	}
}
