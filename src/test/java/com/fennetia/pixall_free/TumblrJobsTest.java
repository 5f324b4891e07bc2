/*
 * Exercises the Tumblr paths against WebStandIn's sample store, with sample pictures in the media
 * store. It covers sign-in through OAuthOneActivity, the blog list, a blog's photos page by page,
 * the following list and the Most recent dashboard row. Main-screen rows are read through rows and
 * opened through open, which hands the started intent to TestSupport.held. The thumbnail screen
 * therefore pages only when nextPage asks. Each test starts from newProcess with WebStandIn
 * running, and tearDown stops it.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.SharedData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.media.MediaStoreProvider;
import stubs.media.SamplePictures;
import stubs.web.Store;
import stubs.web.WebStandIn;

/** Tumblr blogs, blog photos and following list; the Tumblr dashboard row of Most recent; Tumblr sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TumblrJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.newProcess();
		// Pictures go into a JUnit temporary folder, deleted after each test, and WebStandIn is
		// started before any activity asks it for data.
		MediaStoreProvider.register(SamplePictures.write(tmp.newFolder("pictures")));
		WebStandIn.start(null);
	}

	@After
	public void tearDown() {
		WebStandIn.stop();
	}

	private static PhotoViewerActivity signedInApp() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// The main screen is set up first and the store-issued access token is saved afterwards;
		// every test then reaches Tumblr through a click made after the save.
		Store.Token t = WebStandIn.store().issue("tumblr", "access", "robinashby");
		SharedData.saveTumblrData(new String[] { "oauth_token=" + t.value, "oauth_token_secret=" + t.secret });
		return app;
	}

	private static List<String> rows(Activity app) {
		ListView list = app.findViewById(R.id.listview_album_list);
		List<String> titles = new ArrayList<String>();
		// Each row is rendered fresh through getView with no recycled view, so titles can be read
		// even if the list view never laid out its children.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((AlbumView) list.getAdapter().getView(i, null, list)).textview_album_name.getText().toString());
		return titles;
	}

	private static Intent open(Activity app, int position) {
		ListView list = app.findViewById(R.id.listview_album_list);
		// Opens a row by position with no row view and returns the intent it started, which must
		// be for AlbumThumbViewActivity.
		list.performItemClick(null, position, position);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AlbumThumbViewActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	// what the grid's footer does when scrolled to: message 1021, then the page comes in
	private static void nextPage(AlbumThumbViewActivity thumbs) {
		ThumbListAdapter grid = grid(thumbs);
		// The wait ends when the grid has more photos or reports every page loaded, so asking past
		// the last page does not time out.
		int before = grid.getPhotoCount();
		thumbs.uihandler.obtainMessage(1021).sendToTarget();
		waitFor("next page", () -> grid.getPhotoCount() > before || grid.isAllPageLoaded());
	}

	private static ThumbListAdapter grid(AlbumThumbViewActivity thumbs) {
		return (ThumbListAdapter) ((ListView) thumbs.findViewById(R.id.listview_album_thumb_list)).getAdapter();
	}

	private static String title(AlbumThumbViewActivity thumbs) {
		return ((TextView) thumbs.findViewById(R.id.textview_album_name)).getText().toString();
	}

	@Test
	public void signInFromTheMenuThenBlogsLoad() throws Exception {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// With no saved tokens, the Tumblr entry starts sign-in: OAuthOneActivity with SOURCE_TYPE
		// 6 and request code 4.
		app.findViewById(R.id.view_source_tumblr).performClick();
		ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(OAuthOneActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(6, login.intent.getIntExtra("SOURCE_TYPE", 0));
		assertEquals(4, login.requestCode);

		OAuthOneActivity signIn = Robolectric.buildActivity(OAuthOneActivity.class, login.intent).setup().get();
		WebView web = signIn.findViewById(R.id.webview_webbrowser);
		waitFor("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		HttpGet get = new HttpGet(shadowOf(web).getLastLoadedUrl());
		// Redirects are turned off so the authorize URL's reply is read directly. Its Location
		// header gives the callback, which is handed to the web view client as a browser would
		// hand it.
		get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		String callback = NetworkController.execute(get).getFirstHeader("Location").getValue();
		assertTrue(callback, callback.startsWith(Constant.TUMBLR_CALLBACK_URL + "?oauth_token="));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		waitFor("signed in", signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(SharedData.isTumblrLogin());
		// The saved token must be one the store issued for the expected user.
		assertEquals("robinashby", WebStandIn.store().token("tumblr", SharedData.getTumblrOAuthToken()).user);

		// After the sign-in result the two blog rows load. clearNextStartedActivities drops
		// earlier recorded starts, so the null check sees only what the second click starts; it
		// starts nothing once signed in.
		shadowOf(app).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitFor("blogs", () -> rows(app).size() == 2);
		shadowOf(app).clearNextStartedActivities();
		app.findViewById(R.id.view_source_tumblr).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void blogsThenABlogsPhotosPageByPage() {
		PhotoViewerActivity app = signedInApp();
		app.findViewById(R.id.view_source_tumblr).performClick();
		waitFor("blogs", () -> rows(app).size() == 2);
		assertEquals("[Robin's Walks, Notes and Sketches]", rows(app).toString());
		ListView blogs = app.findViewById(R.id.listview_album_list);
		AlbumView first = (AlbumView) blogs.getAdapter().getView(0, null, blogs);
		// The row's avatar loads asynchronously.
		waitFor("avatar", () -> first.image_album_thumb.getDrawable() != null);

		AlbumThumbViewActivity thumbs = TestSupport.held(open(app, 0));
		ThumbListAdapter grid = grid(thumbs);
		// Pages hold 15 of the blog's 40 photos, and the title shows loaded over total: 15/40,
		// then 30/40, then 40/40 after a last page of 10.
		waitFor("first page", () -> grid.getPhotoCount() == 15);
		assertEquals("Robin's Walks  (15/40)", title(thumbs));
		PhotoObject photo = grid.getPhotoArraylist().get(0);
		// Thumbnails use the _250 size and full pictures use the _1280 size.
		assertTrue(photo.thumb_url, photo.thumb_url.endsWith("_250.jpg"));
		assertTrue(photo.url, photo.url.endsWith("_1280.jpg"));
		assertEquals("robinwalks", photo.owner_name);

		nextPage(thumbs);
		assertEquals("Robin's Walks  (30/40)", title(thumbs));
		nextPage(thumbs);
		assertEquals(40, grid.getPhotoCount());
		assertEquals("Robin's Walks  (40/40)", title(thumbs));
		assertTrue(grid.isAllPageLoaded());
		// Another page request after all pages are in must add nothing, even after 1 s of looper
		// time.
		thumbs.uihandler.obtainMessage(1021).sendToTarget();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(40, grid.getPhotoCount());
		ListView list = thumbs.findViewById(R.id.listview_album_thumb_list);
		// Tag 0 marks the first photo's image view in the row built for position 0.
		ImageView thumb = grid.getView(0, null, list).findViewWithTag(0);
		waitFor("thumbnail", () -> thumb.getDrawable() != null);
	}

	@Test
	public void followingListAcrossPagesOpensABlog() {
		PhotoViewerActivity app = signedInApp();
		app.findViewById(R.id.view_source_share_tumblr_following_list).performClick();
		// 18 followed blogs arrive across pages; the last one opens with all 12 of its photos.
		waitFor("followed blogs", () -> rows(app).size() == 18);
		List<String> titles = rows(app);
		assertEquals("Harbour Lights", titles.get(0));
		assertEquals("Stone Bridges", titles.get(17));

		AlbumThumbViewActivity thumbs = TestSupport.held(open(app, 17));
		waitFor("its photos", () -> grid(thumbs).isAllPageLoaded());
		assertEquals(12, grid(thumbs).getPhotoCount());
		assertEquals("Stone Bridges  (12/12)", title(thumbs));
	}

	@Test
	public void mostRecentDashboardPagesOn() {
		PhotoViewerActivity app = signedInApp();
		app.findViewById(R.id.view_source_most_recent).performClick();
		// The list has four rows with the Tumblr dashboard third; opening it starts the thumbnail
		// screen with SOURCE_TYPE 905.
		waitFor("rows", () -> rows(app).size() == 4);
		assertEquals(app.getString(R.string.tumblr_most_recent), rows(app).get(2));
		Intent dashboard = open(app, 2);
		assertEquals(905, dashboard.getIntExtra("SOURCE_TYPE", 0));

		AlbumThumbViewActivity thumbs = TestSupport.held(dashboard);
		ThumbListAdapter grid = grid(thumbs);
		waitFor("first page", () -> grid.getPhotoCount() > 0);
		// 114 posts of the user's and followed blogs (106 photos), 15 posts a page, then an empty page
		for (int page = 2; !grid.isAllPageLoaded(); page++) {
			// For 114 posts at 15 a page, the first page loads before the loop, pages 2 to 8 bring
			// the rest (7 × 15 + 9 = 114 after page 1's 15… i.e. 15 + 6 × 15 + 9), and page 9 is
			// the empty one. page therefore never needs to pass 9.
			assertTrue(page <= 9);
			nextPage(thumbs);
		}
		assertEquals(106, grid.getPhotoCount());
		assertEquals("robinwalks", grid.getPhotoArraylist().get(0).owner_name);
		// The dashboard's title is the row name alone, with no loaded/total count as a blog's
		// title has.
		assertEquals(app.getString(R.string.tumblr_most_recent), title(thumbs));
	}
}
