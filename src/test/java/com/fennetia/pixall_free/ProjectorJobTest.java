/*
 * Checks the projector: the app serves a page over HTTP on port 8081 that points a browser at a
 * WebSocket server on port 12121. While the projector setting is on, the full screen pushes each
 * photo it shows to connected browsers as JSON with the file name and Base64 image bytes. The test
 * loads sample pictures into the media store, connects a WebSocket client, and opens photos from
 * an album grid with the setting off and then on. assertPushed compares each message with the file
 * on disk.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.Gallery;
import android.widget.ListView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.SharedData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.media.MediaStoreProvider;
import stubs.media.SamplePictures;

/** The projector page, and the photo the full screen shows pushed to the browser. */
@RunWith(RobolectricTestRunner.class)
public class ProjectorJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String get(String path) throws Exception {
		// Plain GET against the local projector server, with the body read as UTF-8. It throws
		// while the server is not yet listening, which the caller's retry relies on.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8081" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
	}

	@Test
	public void pageIsServedAndShownPhotosArePushedWhileTheProjectorIsOn() throws Exception {
		MediaStoreProvider.register(SamplePictures.write(tmp.newFolder("pictures")));
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		ListView albums = app.findViewById(R.id.listview_album_list);
		waitFor("albums", () -> albums.getAdapter().getCount() == 3);
		String[] page = new String[1];
		waitFor("projector page", () -> {
			try {
				page[0] = get("/");
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// The served page must name the WebSocket port the browser is to connect to.
		assertTrue(page[0].contains("12121"));
		// A path climbing above the served folder gets an empty body, not the file.
		assertEquals("", get("/../pom.xml"));

		LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
		// Every text message is queued, so the test can wait on it with a timeout; the other
		// callbacks do nothing.
		WebSocketClient browser = new WebSocketClient(new URI("ws://127.0.0.1:12121")) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
				received.add(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		waitFor("websocket server", () -> {
			try {
				// The check passes once the client is open. Until then it tries a blocking connect
				// with a one-second limit, and if that fails it tries a blocking reconnect.
				return browser.isOpen() || browser.connectBlocking(1, TimeUnit.SECONDS) || browser.reconnectBlocking();
			} catch (InterruptedException e) {
				return false;
			}
		});

		albums.performItemClick(null, 2, 2);
		Intent thumbsIntent = shadowOf(app).getNextStartedActivity();
		AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, thumbsIntent).setup().get();
		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		ThumbListAdapter adapter = (ThumbListAdapter) grid.getAdapter();
		waitFor("thumbnails", () -> adapter.getPhotoCount() == 5);

		// With the projector off, opening the full screen must push nothing within one second.
		SharedData.setPhotoProjector(false);
		adapter.getView(0, null, grid).findViewWithTag(0).performClick();
		FullScreenActivity off = Robolectric.buildActivity(FullScreenActivity.class,
				shadowOf(thumbs).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(null, received.poll(1, TimeUnit.SECONDS));
		TestSupport.pressBack(off);

		SharedData.setPhotoProjector(true);
		// With it on, opening the second photo pushes it, and moving the gallery to position 2
		// pushes the third.
		adapter.getView(0, null, grid).findViewWithTag(1).performClick();
		FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class,
				shadowOf(thumbs).getNextStartedActivity()).setup().get();
		assertPushed(received, adapter.getPhotoArraylist().get(1));
		((Gallery) full.findViewById(R.id.gallery)).setSelection(2);
		ShadowLooper.idleMainLooper();
		assertPushed(received, adapter.getPhotoArraylist().get(2));
		TestSupport.pressBack(full);
		browser.closeBlocking();
	}

	private static void assertPushed(LinkedBlockingQueue<String> received, PhotoObject photo) throws Exception {
		String message = null;
		// Up to 100 polls of 100 ms each, about 10 s in all. The main looper is idled each pass so
		// the full screen's posted work can run and send.
		for (int i = 0; i < 100 && message == null; i++) {
			ShadowLooper.idleMainLooper();
			message = received.poll(100, TimeUnit.MILLISECONDS);
		}
		JSONObject json = new JSONObject(message);
		// The title is the file name of the photo's path, and the image decodes (NO_WRAP) to the
		// file's exact bytes.
		assertEquals(Paths.get(photo.url).getFileName().toString(), json.getString("title"));
		assertArrayEquals(Files.readAllBytes(Paths.get(photo.url)), Base64.decode(json.getString("image"), Base64.NO_WRAP));
	}
}
