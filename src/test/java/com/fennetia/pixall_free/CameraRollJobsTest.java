/*
 * Robolectric tests that drive PhotoViewerActivity through the start menu, the camera-roll album
 * list, the thumbnail grid and the full-screen gallery. They also call SystemThumbLoader directly
 * on a bare Activity. Before each test, setUp resets the app state through TestSupport and
 * registers a fixed sample picture set with MediaStoreProvider. Loading is asynchronous, so each
 * step waits with waitFor or waitForPost before asserting. follow() turns the intent the last
 * screen started into the next activity. Only the Facebook paging test starts WebStandIn, but
 * tearDown stops it after every test.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.datalayer.SystemThumbLoader;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.MyHorizontalScrollView;
import com.fennetia.pixall_free.ui.ThumbLayout;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.media.MediaStoreProvider;
import stubs.media.SamplePictures;
import stubs.web.WebStandIn;

/** The start, camera-roll albums, their thumbnails and the full screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraRollJobsTest {
	/**
	 * Each test gets its own folder, which is deleted afterwards; the sample pictures and the
	 * files the loader tests write live here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// TestSupport.newProcess() runs first in every test. The sample pictures written under
		// "pictures" are then registered with MediaStoreProvider, so every test sees the same
		// picture set.
		TestSupport.newProcess();
		MediaStoreProvider.register(SamplePictures.write(tmp.newFolder("pictures")));
	}

	@After
	public void tearDown() {
		// Runs after every test, including the tests that never started WebStandIn.
		WebStandIn.stop();
	}

	/**
	 * Three rows are expected: the Camera folder, the Screenshots folder and the all-pictures row.
	 * Waiting for that count ensures the media query has finished before a test reads the list.
	 */
	private static PhotoViewerActivity startApp() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		ListView albums = app.findViewById(R.id.listview_album_list);
		waitFor("camera roll albums", () -> albums.getAdapter().getCount() == 3);
		return app;
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse, so it reflects the adapter's data
	 * and not whatever is on screen.
	 */
	private static AlbumView albumRow(PhotoViewerActivity app, int position) {
		ListView albums = app.findViewById(R.id.listview_album_list);
		return (AlbumView) albums.getAdapter().getView(position, null, albums);
	}

	/**
	 * Takes the next started intent from the shadow's queue, checks that it targets cls, and
	 * builds and sets up that activity. A second call reads the following intent.
	 */
	private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Runs the frames of a smooth scroll, as drawing would. */
	private static void animate(View view) {
		// 50 frames of 20 ms give one second of main-looper time. computeScroll() moves the
		// scroller one step per frame, as a draw pass would.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			view.computeScroll();
		}
	}

	@Test
	public void startShowsMenuAlbumsAndStartsProjectorServers() throws Exception {
		PhotoViewerActivity app = startApp();
		for (int id : new int[] { R.id.view_source_cameraroll, R.id.view_source_facebook, R.id.view_source_flickr,
				R.id.view_source_tumblr, R.id.view_source_instagram, R.id.view_source_most_recent,
				R.id.view_source_nearby, R.id.view_setting_page, R.id.view_about_page })
			assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());

		// The sliding container is reached as the parent of R.id.top via the root view.
		MyHorizontalScrollView slider = (MyHorizontalScrollView) app.findViewById(R.id.btn_menu).getRootView()
				.findViewById(R.id.top).getParent();
		View menu = app.findViewById(R.id.scrollview_menu);
		// At rest the slider is scrolled by exactly the menu's width, which keeps the menu off
		// screen. The menu button scrolls it back to 0 to show the menu, and choosing a source
		// scrolls it out again.
		waitFor("main view shown", () -> menu.getWidth() > 0 && slider.getScrollX() == menu.getWidth());
		app.findViewById(R.id.btn_menu).performClick();
		animate(slider);
		assertEquals(0, slider.getScrollX());
		app.findViewById(R.id.view_source_cameraroll).performClick();
		animate(slider);
		assertEquals(menu.getWidth(), slider.getScrollX());

		// Both local ports must accept connections once the app has started.
		waitFor("projector servers", () -> listening(8081) && listening(12121));
	}

	/**
	 * Opens and immediately closes a loopback connection. A refused connection or any other
	 * IOException counts as not listening.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Test
	public void cameraRollListsOneRowPerFolderAndAll() {
		PhotoViewerActivity app = startApp();
		// Rows are collected by name because the order of the two folders is not fixed; only the
		// all-pictures row's position, 2, is asserted. Its count of 5 is Camera's 3 plus
		// Screenshots' 2.
		java.util.Map<String, String> rows = new java.util.HashMap<>();
		for (int i = 0; i < 3; i++)
			rows.put(albumRow(app, i).textview_album_name.getText().toString(),
					albumRow(app, i).textview_album_count.getText().toString());
		assertEquals("( 3 )", rows.get("Camera"));
		assertEquals("( 2 )", rows.get("Screenshots"));
		assertEquals("( 5 )", rows.get(app.getString(R.string.album_name_all)));
		assertEquals(app.getString(R.string.album_name_all), albumRow(app, 2).textview_album_name.getText());
	}

	@Test
	public void startRestoresTheLastSource() {
		PhotoViewerActivity app = startApp();
		app.findViewById(R.id.view_source_most_recent).performClick();
		// A second, newly built activity shows the four Most recent rows instead of the camera
		// roll, so the chosen source outlives the first activity instance.
		PhotoViewerActivity again = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.listview_album_list);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(app.getString(R.string.fb_most_recent),
				((AlbumView) rows.getAdapter().getView(0, null, rows)).textview_album_name.getText());
	}

	/**
	 * Clicks the row with a null view and follows the started thumbnail screen. It waits until the
	 * adapter has rows and its photo count equals count, so a grid that is only partly loaded does
	 * not pass.
	 */
	private static AlbumThumbViewActivity openAlbum(PhotoViewerActivity app, int position, int count) {
		ListView albums = app.findViewById(R.id.listview_album_list);
		albums.performItemClick(null, position, position);
		AlbumThumbViewActivity thumbs = follow(app, AlbumThumbViewActivity.class);
		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		waitFor("thumbnails", () -> grid.getAdapter().getCount() > 0
				&& ((com.fennetia.pixall_free.adapter.ThumbListAdapter) grid.getAdapter()).getPhotoCount() == count);
		return thumbs;
	}

	@Test
	public void albumOpensItsThumbnailsAndAllOpensEveryPicture() {
		PhotoViewerActivity app = startApp();
		AlbumThumbViewActivity thumbs = openAlbum(app, 2, 5);
		TextView title = thumbs.findViewById(R.id.textview_album_name);
		// The title format is name, two spaces, then "(shown/total)".
		assertEquals(app.getString(R.string.album_name_all) + "  (5/5)", title.getText().toString());

		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		ThumbLayout row = (ThumbLayout) grid.getAdapter().getView(0, null, grid);
		// Thumbnail cells are tagged with the photo's index in the album, so tag 0 is the first
		// picture.
		ImageView first = row.findViewWithTag(0);
		assertNotNull(first);
		waitFor("thumbnail image", () -> first.getDrawable() != null);

		// Camera is row 0 or 1 depending on folder order; the other of those two rows is
		// Screenshots.
		int camera = "Camera".equals(albumRow(app, 0).textview_album_name.getText().toString()) ? 0 : 1;
		AlbumThumbViewActivity cameraThumbs = openAlbum(app, camera, 3);
		assertEquals("Camera  (3/3)",
				((TextView) cameraThumbs.findViewById(R.id.textview_album_name)).getText().toString());
	}

	@Test
	public void thumbnailOpensFullScreenAtThatPhotoAndSwipesOn() {
		PhotoViewerActivity app = startApp();
		AlbumThumbViewActivity thumbs = openAlbum(app, 2, 5);
		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		// Rows hold several cells, so the rows are searched one by one for the cell tagged 2, the
		// third photo.
		View third = null;
		for (int r = 0; third == null; r++)
			third = grid.getAdapter().getView(r, null, grid).findViewWithTag(2);
		third.performClick();

		FullScreenActivity full = follow(thumbs, FullScreenActivity.class);
		Gallery gallery = full.findViewById(R.id.gallery);
		TextView name = full.findViewById(R.id.textview_photo_name);
		// The gallery opens at the clicked photo's index, the same number as the cell tag.
		assertEquals(2, gallery.getSelectedItemPosition());
		String thirdName = name.getText().toString();
		assertTrue(thirdName.startsWith("IMG_"));

		// The selection change posts to the main looper; idling it lets the name label follow the
		// new photo.
		gallery.setSelection(3);
		ShadowLooper.idleMainLooper();
		assertTrue(!thirdName.equals(name.getText().toString()));
		assertTrue(name.getText().toString().startsWith("IMG_"));

		TestSupport.pressBack(full);
		assertTrue(full.isFinishing());
	}

	@Test
	public void fullScreenAsksForTheNextPageAtTheEnd() throws Exception {
		WebStandIn.start(null);
		PhotoViewerActivity app = startApp();
		app.findViewById(R.id.view_source_facebook).performClick();
		ListView albums = app.findViewById(R.id.listview_album_list);
		// The first row must read fb_album_contain_me, which shows the Facebook list has replaced
		// the three camera-roll rows.
		waitFor("Facebook albums", () -> albums.getAdapter().getCount() > 1
				&& albumRow(app, 0).textview_album_name.getText().toString()
						.equals(app.getString(R.string.fb_album_contain_me)));
		int everyday = -1;
		for (int i = 0; i < albums.getAdapter().getCount(); i++)
			if ("Everyday".equals(albumRow(app, i).textview_album_name.getText().toString()))
				everyday = i;
		// Waiting for 100 photos means only the first page of the 120-photo album has loaded.
		AlbumThumbViewActivity thumbs = openAlbum(app, everyday, 100);

		// The static fields are set directly, placing the gallery on index 99, the last photo of
		// the first page.
		FullScreenActivity.start_position = 99;
		FullScreenActivity.photos_arraylist = ((com.fennetia.pixall_free.adapter.ThumbListAdapter) ((ListView) thumbs
				.findViewById(R.id.listview_album_thumb_list)).getAdapter()).getPhotoArraylist();
		FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		Gallery gallery = full.findViewById(R.id.gallery);
		// Reaching 120 shows that the full-screen screen fetched the second page on its own while
		// sitting on the last loaded photo.
		waitFor("next page in full screen", () -> gallery.getAdapter().getCount() == 120);
		// Index 100 is the first photo of the second page, which exists only after that fetch.
		gallery.setSelection(100);
		ShadowLooper.idleMainLooper();
		assertEquals(100, gallery.getSelectedItemPosition());
		TestSupport.pressBack(full);
	}

	/**
	 * Casts without a check: a drawable that is not a BitmapDrawable raises ClassCastException and
	 * fails the test.
	 */
	private static android.graphics.Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void pictureTheDecoderCannotReadStaysOnStorage() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		File bad = tmp.newFile("IMG_900.jpg");
		Files.write(bad.toPath(), "half written".getBytes());
		SystemThumbLoader.getInstance(screen).addIntoPool(900, 1, new ImageView(screen), 2, bad.getPath(), false);
		TestSupport.waitForPost("decode of " + bad);
		assertTrue(bad.exists());
	}

	@Test
	public void eighthPictureLeavesTheShownOnesDrawable() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView[] cells = new ImageView[8];
		for (int i = 0; i < cells.length; i++) {
			File picture = new File(tmp.getRoot(), "IMG_90" + i + ".jpg");
			SamplePictures.write(picture, 64, 48, Color.GREEN);
			cells[i] = new ImageView(screen);
			SystemThumbLoader.getInstance(screen).addIntoPool(900 + i, 1, cells[i], 2, picture.getPath(), false);
		}
		waitFor("eight pictures", () -> java.util.Arrays.stream(cells).allMatch(c -> c.getDrawable() != null));
		for (ImageView cell : cells)
			assertFalse(shown(cell).isRecycled());
	}

	@Test
	public void reusedViewShowsTheLastPictureAskedFor() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		File first = new File(tmp.getRoot(), "IMG_901.jpg"), last = new File(tmp.getRoot(), "IMG_902.jpg");
		SamplePictures.write(first, 64, 48, Color.RED);
		SamplePictures.write(last, 64, 48, Color.BLUE);
		SystemThumbLoader loader = SystemThumbLoader.getInstance(screen);
		ImageView other = new ImageView(screen), cell = new ImageView(screen);
		loader.addIntoPool(902, 1, other, 2, last.getPath(), false);
		waitFor("last picture", () -> other.getDrawable() != null);
		loader.addIntoPool(901, 1, cell, 2, first.getPath(), false);
		TestSupport.waitForPost("first picture decoded");
		loader.addIntoPool(902, 1, cell, 2, last.getPath(), false);
		ShadowLooper.idleMainLooper();
		assertSame(shown(other), shown(cell));
	}
}
