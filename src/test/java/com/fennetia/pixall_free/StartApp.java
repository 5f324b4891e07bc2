/*
 * Runs the app once under Robolectric, with sample pictures in the media store and WebStandIn
 * answering web requests, and saves two PNG screenshots of the main window. The output folder
 * comes from the start.dir system property, defaulting to target, and the store property is passed
 * to WebStandIn.start. The first shot is taken once the album list has rows and 2 s more of looper
 * time have passed. The second is taken after the menu button's animation has been driven forward.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.media.MediaStoreProvider;
import stubs.media.SamplePictures;
import stubs.web.WebStandIn;

/**
 * The start, not a test (`mvn test -Pstart`): launches PhotoViewerActivity under Robolectric with
 * the media-store stand-in over sample pictures and the web stand-in on loopback, and writes
 * target/start.png (the camera-roll albums) and target/start-menu.png (the menu opened).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.newProcess();
		File target = new File(System.getProperty("start.dir", "target"));
		// MediaStoreProvider serves the pictures written under the output folder; it is registered
		// before the activity is built so the first query sees them.
		MediaStoreProvider.register(SamplePictures.write(new File(target, "start-pictures")));
		System.out.println("web stand-in: " + WebStandIn.start(System.getProperty("store")));

		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		ListView albums = app.findViewById(R.id.listview_album_list);
		waitFor("camera roll albums", () -> albums.getAdapter().getCount() > 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		View window = app.getWindow().getDecorView();
		screenshot(window, new File(target, "start.png"));

		app.findViewById(R.id.btn_menu).performClick();
		// 50 steps of 20 ms give 1 s of looper time. computeScroll on the parent of R.id.top is
		// called at each step because nothing draws frames here to advance its scroll.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			((View) window.findViewById(R.id.top).getParent()).computeScroll();
		}
		screenshot(window, new File(target, "start-menu.png"));
		WebStandIn.stop();
	}

	private static void screenshot(View window, File file) throws Exception {
		// The bitmap takes the decor view's size, so the window must already be laid out; PNG is
		// lossless, so the quality value 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
