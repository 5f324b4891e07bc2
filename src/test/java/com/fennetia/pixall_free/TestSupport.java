package com.fennetia.pixall_free;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Lets the app's worker threads post to the main looper until a condition holds. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Sets up the native runtime's buffer classes on the test's own thread: left to a worker
	 * thread of the app, that first set-up can abort the whole JVM.
	 */
	public static void nativeOnMainThread() {
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
				.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
	}

	/** Back, as the user leaves a screen (a full screen then drops its handler registrations). */
	public static void pressBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
