/*
 * Robolectric tests for the Flickr source, run against WebStandIn with its default store. They
 * cover the OAuth sign-in screen, the sets list, paging inside a set, image sizes, the contacts
 * list and the Flickr row of Most recent. Most tests skip sign-in with signedIn(), which saves an
 * access token that WebStandIn issued. Screens started for a result are followed by follow(),
 * which waits for a given number of photos. Downloads finish asynchronously, so imageSize() waits
 * until a file decodes before it reads its size.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.FacebookFriendView;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.SharedData;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.web.Store;
import stubs.web.WebStandIn;

/** Flickr sign-in, Flickr sets and contacts, and the Flickr row of Most recent, on the sample store. */
@RunWith(RobolectricTestRunner.class)
public class FlickrJobsTest {
	/**
	 * User ids in the store's format, with '@' inside. signedIn saves ME with '@' percent-encoded.
	 */
	private static final String ME = "10000001@N01", KIM = "10000002@N02";

	@Before
	public void setUp() throws Exception {
		TestSupport.newProcess();
		WebStandIn.start(null);
	}

	@After
	public void tearDown() {
		WebStandIn.stop();
	}

	/** A saved access token the stand-in issued, as a finished sign-in leaves it. */
	private static void signedIn() {
		// WebStandIn issues a real access token for ME, so later signed requests with it are
		// accepted until it is revoked.
		Store.Token t = WebStandIn.store().issue("flickr", "access", ME);
		SharedData.setContext(RuntimeEnvironment.getApplication());
		// Saved as "name=value" pieces, the shape of a token response split on '&'. The '@' is
		// saved as "%40", which is why the sign-in test decodes getFlickrUserId() before
		// comparing.
		SharedData.saveFlickrData(new String[] { "oauth_token=" + t.value, "oauth_token_secret=" + t.secret,
				"user_nsid=" + ME.replace("@", "%40") });
	}

	private static ListView list(Activity a, int id) {
		return a.findViewById(id);
	}

	private static AlbumView albumRow(PhotoViewerActivity app, int position) {
		ListView albums = list(app, R.id.listview_album_list);
		return (AlbumView) albums.getAdapter().getView(position, null, albums);
	}

	private static PhotoViewerActivity flickrSets() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		app.findViewById(R.id.view_source_flickr).performClick();
		// Waits until there are two rows and row 1 reads "Everyday", so a half-filled list does
		// not pass.
		waitFor("Flickr sets", () -> list(app, R.id.listview_album_list).getAdapter().getCount() == 2
				&& albumRow(app, 1).textview_album_name.getText().toString().equals("Everyday"));
		return app;
	}

	private static AlbumThumbViewActivity follow(Activity from, int photos) {
		// The thumbnail screen is started for a result, so the intent is read from the for-result
		// queue and not from getNextStartedActivity.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(AlbumThumbViewActivity.class.getName(), next.intent.getComponent().getClassName());
		AlbumThumbViewActivity thumbs = TestSupport.held(next.intent);
		waitFor(photos + " thumbnails", () -> grid(thumbs).getPhotoCount() == photos);
		return thumbs;
	}

	private static ThumbListAdapter grid(AlbumThumbViewActivity thumbs) {
		return (ThumbListAdapter) list(thumbs, R.id.listview_album_thumb_list).getAdapter();
	}

	private static String title(AlbumThumbViewActivity thumbs) {
		return ((TextView) thumbs.findViewById(R.id.textview_album_name)).getText().toString();
	}

	/** Width x height of a downloaded file once it is complete. */
	private static String imageSize(File f) {
		// Waits until the file exists and fully decodes, because it may still be being written.
		// The bounds-only decode then reads the size without building a bitmap.
		waitFor(f.getName(), () -> f.exists() && BitmapFactory.decodeFile(f.getPath()) != null);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return o.outWidth + "x" + o.outHeight;
	}

	@Test
	public void flickrMenuSignsInThroughTheBrowserAndLoadsTheSets() throws Exception {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		assertFalse(SharedData.isFlickrLogin());
		app.findViewById(R.id.view_source_flickr).performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(OAuthOneActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// The sign-in screen is started for a result with source type 3 and request code 4; the
		// later receiveResult hands this same intent back.
		assertEquals(3, signIn.intent.getIntExtra("SOURCE_TYPE", 0));
		assertEquals(4, signIn.requestCode);

		OAuthOneActivity oauth = Robolectric.buildActivity(OAuthOneActivity.class, signIn.intent).setup().get();
		WebView web = oauth.findViewById(R.id.webview_webbrowser);
		waitFor("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The browser: the authorize page redirects to the callback, which the WebView's client sees.
		URL authorize = new URL(shadowOf(web).getLastLoadedUrl());
		// Plays the browser's part: the authorize URL's host and path are requested under
		// WebStandIn.base(). Redirects are not followed, so the 302's Location can be passed to
		// the WebView's client by hand.
		HttpURLConnection c = (HttpURLConnection) new URL(WebStandIn.base() + "/" + authorize.getHost()
				+ authorize.getFile()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		// Finishing with RESULT_OK must also have saved the login, with a user id that decodes to
		// ME.
		waitFor("sign-in finished", oauth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertTrue(SharedData.isFlickrLogin());
		assertEquals(ME, URLDecoder.decode(SharedData.getFlickrUserId(), "UTF-8"));

		// Delivering the sign-in result to the main activity is what loads the sets list.
		shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		waitFor("Flickr sets", () -> list(app, R.id.listview_album_list).getAdapter().getCount() == 2);
		assertEquals("Harbour walk", albumRow(app, 0).textview_album_name.getText().toString());
	}

	@Test
	public void aCancelledSignInClosesTheLoadingDialog() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// Waits for the camera-roll loading dialog to close first, so that the latest dialog
		// afterwards is the one the Flickr click opened.
		waitFor("camera roll loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		app.findViewById(R.id.view_source_flickr).performClick();
		Intent signIn = shadowOf(app).getNextStartedActivityForResult().intent;
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(app).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedRequestTokenLeavesTheSignInScreenWithoutSaving() throws Exception {
		JSONObject store = new JSONObject(new String(Files.readAllBytes(Paths.get(WebStandIn.SAMPLE_STORE)), "UTF-8"));
		// With a consumer key the app does not have, WebStandIn refuses the request token. The
		// sign-in screen must then finish without RESULT_OK, without loading any page and without
		// saving a login.
		store.getJSONObject("flickr").put("consumer_key", "a-key-the-app-does-not-have");
		WebStandIn.start(store.toString());
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		app.findViewById(R.id.view_source_flickr).performClick();
		Intent signIn = shadowOf(app).getNextStartedActivityForResult().intent;
		OAuthOneActivity oauth = Robolectric.buildActivity(OAuthOneActivity.class, signIn).setup().get();
		waitFor("sign-in screen left", oauth::isFinishing);
		assertNotEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertNull(shadowOf((WebView) oauth.findViewById(R.id.webview_webbrowser)).getLastLoadedUrl());
		assertFalse(SharedData.isFlickrLogin());
	}

	@Test
	public void setsShowCountsAndASetOfManyPagesLoadsToTheEnd() {
		signedIn();
		PhotoViewerActivity app = flickrSets();
		assertEquals("( 3 )", albumRow(app, 0).textview_album_count.getText().toString());
		assertEquals("( 120 )", albumRow(app, 1).textview_album_count.getText().toString());

		list(app, R.id.listview_album_list).performItemClick(null, 1, 1);
		// The first page holds 50 of the set's 120 photos.
		AlbumThumbViewActivity thumbs = follow(app, 50);
		assertEquals("Everyday  (50/120)", title(thumbs));
		ListView rows = list(thumbs, R.id.listview_album_thumb_list);
		while (!grid(thumbs).isAllPageLoaded()) {
			// scrolling to the "next page" row asks for the next page (1021)
			int before = grid(thumbs).getPhotoCount();
			// Requesting the view at the last adapter position asks for the next page. The photo
			// count goes from 50 to 100 to 120, so the loop runs twice.
			grid(thumbs).getView(grid(thumbs).getCount() - 1, null, rows);
			waitFor("next page", () -> grid(thumbs).getPhotoCount() > before);
		}
		assertEquals(120, grid(thumbs).getPhotoCount());
		assertTrue(grid(thumbs).isAllPageLoaded());
		assertEquals("Everyday  (120/120)", title(thumbs));
	}

	@Test
	public void aRefusedLaterPageEndsPagingWithTheFirstPageKept() {
		signedIn();
		PhotoViewerActivity app = flickrSets();
		list(app, R.id.listview_album_list).performItemClick(null, 1, 1);
		AlbumThumbViewActivity thumbs = follow(app, 50);
		int[] told = { 0 };
		// The replacement handler records each message's what and reports it as handled whenever
		// what is non-zero.
		AlbumThumbViewActivity.setHandler(new Handler(Looper.getMainLooper(), m -> (told[0] = m.what) != 0));
		// Revoking the saved token makes WebStandIn refuse the next page request.
		WebStandIn.store().revoke(SharedData.getFlickrOAuthToken());
		grid(thumbs).getView(grid(thumbs).getCount() - 1, null, list(thumbs, R.id.listview_album_thumb_list));
		waitFor("paging ended", () -> grid(thumbs).isAllPageLoaded());
		AlbumThumbViewActivity.setHandler(null);
		assertEquals(1046, told[0]);
		// The photos already loaded stay, and paging counts as finished, so no further page is
		// requested.
		assertEquals(50, grid(thumbs).getPhotoCount());
		assertEquals("Everyday  (50/120)", title(thumbs));
	}

	@Test
	public void thumbnailsAndFullPhotoAreTheLargeSquareAndLargeSizes() {
		signedIn();
		PhotoViewerActivity app = flickrSets();
		list(app, R.id.listview_album_list).performItemClick(null, 0, 0);
		AlbumThumbViewActivity thumbs = follow(app, 3);
		PhotoObject first = grid(thumbs).getPhotoArraylist().get(0);
		// Downloads go under the source type 3 base directory plus the photo's cache_path; the
		// thumbnail is "thumb_<id>.JPG" and the full photo "<id>.JPG".
		File dir = new File(DataController.getInstance().getBaseDirBySourceType(3, app) + first.cache_path);
		View image = grid(thumbs).getView(0, null, list(thumbs, R.id.listview_album_thumb_list)).findViewWithTag(0);
		assertEquals("150x150", imageSize(new File(dir, "thumb_" + first.photo_id + ".JPG")));

		image.performClick();
		Intent full = shadowOf(thumbs).getNextStartedActivity();
		// Building the full-screen activity for the clicked photo starts the download of the
		// full-size file checked next.
		FullScreenActivity shown = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
		assertEquals("1024x768", imageSize(new File(dir, first.photo_id + ".JPG")));
		TestSupport.pressBack(shown);
	}

	@Test
	public void contactsListShowsNamesAndIconsAndAContactsSetOpens() {
		signedIn();
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		app.findViewById(R.id.view_source_share_flickr_friend_list).performClick();
		ListView contacts = list(app, R.id.listview_sharing_source_list);
		waitFor("contacts", () -> contacts.getAdapter().getCount() == 2);
		FacebookFriendView kim = (FacebookFriendView) contacts.getAdapter().getView(0, null, contacts);
		assertEquals("kimlarsen", kim.user_name.getText().toString());
		File icons = DataController.getInstance().getBaseDirBySourceType(3, app);
		// A contact's icon is stored under the base directory in a folder named by the contact's
		// id, and is 48x48.
		assertEquals("48x48", imageSize(new File(icons + "/" + KIM, "thumb_" + KIM + ".JPG")));

		contacts.performItemClick(null, 0, 0);
		// Clicking a contact replaces the album list with that contact's single set.
		waitFor("Kim's sets", () -> list(app, R.id.listview_album_list).getAdapter().getCount() == 1);
		assertEquals("Garden", albumRow(app, 0).textview_album_name.getText().toString());
		list(app, R.id.listview_album_list).performItemClick(null, 0, 0);
		AlbumThumbViewActivity garden = follow(app, 2);
		assertEquals("Garden  (2/2)", title(garden));
		// The set's photos carry the contact as owner, not the signed-in user.
		assertEquals(KIM, grid(garden).getPhotoArraylist().get(0).owner_id);
	}

	@Test
	public void mostRecentFlickrRowShowsTheContactsPhotosNewestFirst() {
		signedIn();
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		app.findViewById(R.id.view_source_most_recent).performClick();
		waitFor("most recent rows", () -> list(app, R.id.listview_album_list).getAdapter().getCount() == 4);
		// Row 1 of the four Most recent rows is the Flickr row; the thumbnail screen it opens gets
		// source type 902.
		list(app, R.id.listview_album_list).performItemClick(null, 1, 1);
		AlbumThumbViewActivity recent = follow(app, 3);
		assertEquals(902, recent.getIntent().getIntExtra("SOURCE_TYPE", 0));
		PhotoObject newest = grid(recent).getPhotoArraylist().get(0);
		assertEquals("Tomatoes", newest.photo_name);
		assertEquals("kimlarsen", newest.owner_name);
		// All three photos arrive in one load, so no page is left to request.
		assertTrue(grid(recent).isAllPageLoaded());
	}
}
