package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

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
import org.robolectric.shadows.ShadowLooper;

import stubs.web.WebStandIn;

/**
 * Instagram sign-in, own media / following list, the Instagram row of Most recent, on
 * src/test/resources/instagram-store.json (Mira Sol: 45 images and a video; she follows Tomas
 * Reis, quiet.lake with no media and Ines Duarte; two follows a page).
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramJobsTest {
	/**
	 * User id that tokens are issued for and that a completed sign-in must leave in SharedData.
	 */
	private static final String MIRA = "1574083";

	@Before
	public void setUp() throws Exception {
		TestSupport.newProcess();
		WebStandIn.start("src/test/resources/instagram-store.json");
	}

	@After
	public void tearDown() {
		WebStandIn.stop();
	}

	private static void signIn(String user) throws Exception {
		String token = WebStandIn.store().issue("instagram", "access", user).value;
		// The context is set first, ahead of the saves that follow.
		SharedData.setContext(RuntimeEnvironment.getApplication());
		SharedData.saveInstagramAcessToken(token);
		// The user info URL is filled with "self" and the token, and only the reply's "data"
		// object is stored as the user record.
		SharedData.saveInstagramData(new JSONObject(NetworkController.send_request(
				String.format(Constant.INSTAGRAM_GET_USER_INFO_URL, "self", token))).getJSONObject("data"));
	}

	private static String rowName(ListView list, int position) {
		// Builds a fresh row (null convertView) each call, so the text reflects the adapter's
		// current data and not a recycled view.
		return ((AlbumView) list.getAdapter().getView(position, null, list)).textview_album_name.getText().toString();
	}

	private static ListView showSource(PhotoViewerActivity app, int menuEntry, int rows) {
		app.findViewById(menuEntry).performClick();
		ListView albums = app.findViewById(R.id.listview_album_list);
		// Rows load in the background, so the wait is for the exact count; a partly filled list
		// would not match.
		waitFor(rows + " rows", () -> albums.getAdapter().getCount() == rows);
		return albums;
	}

	private static AlbumThumbViewActivity open(PhotoViewerActivity app, ListView list, int position) {
		// No row view is passed; the position also serves as the row id.
		list.performItemClick(null, position, position);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The started intent must target the thumbnail screen. That same intent builds it, so the
		// new activity reads the extras the main screen put there.
		assertEquals(AlbumThumbViewActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AlbumThumbViewActivity.class, next).setup().get();
	}

	/**
	 * Pages to the end as the user scrolls: binding the grid's last row ("next page") sends 1021
	 * to the activity's handler unless a page is already loading (rows near the end, laid out at
	 * random, may ask first). Then checks the count, that no page came twice, and that one more
	 * 1021 fetches nothing.
	 */
	private static ThumbListAdapter pageToTheEnd(AlbumThumbViewActivity thumbs, int count) throws Exception {
		ListView view = thumbs.findViewById(R.id.listview_album_thumb_list);
		ThumbListAdapter grid = (ThumbListAdapter) view.getAdapter();
		waitFor("first page", () -> grid.getPhotoCount() > 0);
		// Each pass records the count and binds the last row, which asks for the next page. It
		// then waits until the count grows or the adapter reports the end, so a final page that
		// adds nothing still ends the loop.
		while (!grid.isAllPageLoaded()) {
			int before = grid.getPhotoCount();
			grid.getView(grid.getCount() - 1, null, view);
			waitFor("next page", () -> grid.getPhotoCount() > before || grid.isAllPageLoaded());
		}
		// A page fetched twice would leave fewer distinct ids than photos, so both the set size
		// and the photo count must equal the expected count.
		Set<String> ids = new HashSet<>();
		for (PhotoObject p : grid.getPhotoArraylist())
			ids.add(p.photo_id);
		assertEquals(count, ids.size());
		assertEquals(count, grid.getPhotoCount());
		// After the last page, 1021 is sent by hand. The looper is idled, the test sleeps 300 ms
		// so any background fetch can answer, and the looper is idled again to deliver it. An
		// unchanged count shows no page was fetched.
		thumbs.uihandler.obtainMessage(1021).sendToTarget();
		ShadowLooper.idleMainLooper();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(count, grid.getPhotoCount());
		return grid;
	}

	@Test
	public void signInTakesTheTokenFromTheRedirectAndShowsTheOwnRow() throws Exception {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// With no stored token, the tap starts the sign-in screen for a result, with source type 8
		// and request code 4.
		app.findViewById(R.id.view_source_instagram).performClick();
		ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(OAuthOneActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(8, login.intent.getIntExtra("SOURCE_TYPE", 0));
		assertEquals(4, login.requestCode);

		OAuthOneActivity signIn = Robolectric.buildActivity(OAuthOneActivity.class, login.intent).setup().get();
		WebView web = signIn.findViewById(R.id.webview_webbrowser);
		URI authorize = new URI(shadowOf(web).getLastLoadedUrl());
		HttpURLConnection browser = (HttpURLConnection) new URL(WebStandIn.base() + "/" + authorize.getHost()
				+ authorize.getRawPath() + "?" + authorize.getRawQuery()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read as the
		// browser would receive them.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		String redirect = browser.getHeaderField("Location");
		assertTrue(redirect.startsWith(Constant.INSTAGRAM_REDIRECT_URL + "#access_token="));
		// The redirect is handed to the sign-in screen's WebViewClient. Returning true means the
		// client takes the token from the fragment instead of loading the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

		// The screen fetches the user record with the token before finishing with RESULT_OK.
		waitFor("user info", signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(SharedData.isInstagramLogin());
		assertEquals(MIRA, SharedData.getInstagramUserId());

		// The result is fed back to the main screen as the request-code-4 reply. The main screen
		// then lists the signed-in user's single row.
		shadowOf(app).receiveResult(login.intent, Activity.RESULT_OK, null);
		ListView albums = app.findViewById(R.id.listview_album_list);
		waitFor("own row", () -> albums.getAdapter().getCount() == 1);
		assertEquals("Mira Sol", rowName(albums, 0));
	}

	@Test
	public void aRefusedUserRecordLeavesNoSignInAndTheNextTapAsksAgain() throws Exception {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		app.findViewById(R.id.view_source_instagram).performClick();
		ShadowActivity.IntentForResult login = shadowOf(app).getNextStartedActivityForResult();
		OAuthOneActivity signIn = Robolectric.buildActivity(OAuthOneActivity.class, login.intent).setup().get();
		// the main screen's loading dialog is closed while the sign-in page shows
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		WebView web = signIn.findViewById(R.id.webview_webbrowser);
		// a token the service no longer accepts: the user record is refused (4034)
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				Constant.INSTAGRAM_REDIRECT_URL + "#access_token=not-issued");
		waitFor("sign-in screen left", signIn::isFinishing);
		// Any result other than RESULT_OK counts here; the exact code is not checked.
		assertFalse(Activity.RESULT_OK == shadowOf(signIn).getResultCode());
		assertFalse(SharedData.isInstagramLogin());

		// The refused result goes back to the main screen. Because nothing was saved, the next tap
		// must start the sign-in screen again.
		shadowOf(app).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);
		app.findViewById(R.id.view_source_instagram).performClick();
		assertEquals(OAuthOneActivity.class.getName(),
				shadowOf(app).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void ownPhotosPageToTheEndAndFollowedUsersOpenTheirPhotos() throws Exception {
		signIn(MIRA);
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// Already signed in, the tap lists the own row at once, without the sign-in screen.
		ListView albums = showSource(app, R.id.view_source_instagram, 1);
		assertEquals("Mira Sol", rowName(albums, 0));
		AlbumView own = (AlbumView) albums.getAdapter().getView(0, null, albums);
		waitFor("profile picture", () -> own.image_album_thumb.getDrawable() != null);

		// 46 items, 20 a page (max_id), the newest a video: 19 + 20 + 6 images
		AlbumThumbViewActivity mine = open(app, albums, 0);
		ThumbListAdapter grid = pageToTheEnd(mine, 45);
		assertEquals("Mira Sol", ((TextView) mine.findViewById(R.id.textview_album_name)).getText().toString());
		// The grid is newest first: it starts at the highest-numbered image id and ends at the
		// lowest.
		assertEquals("15740830045_1574083", grid.getPhotoArraylist().get(0).photo_id);
		assertEquals("15740830001_1574083", grid.getPhotoArraylist().get(44).photo_id);
		ListView gridView = mine.findViewById(R.id.listview_album_thumb_list);
		// Tag 0 marks the first image slot within a grid row.
		ImageView first = gridView.getAdapter().getView(0, null, gridView).findViewWithTag(0);
		waitFor("thumbnail image", () -> first.getDrawable() != null);

		// The followed users are listed in store order, including the one with no media.
		ListView follows = showSource(app, R.id.view_source_share_instagram_following_list, 3);
		assertEquals("Tomas Reis", rowName(follows, 0));
		assertEquals("quiet.lake", rowName(follows, 1));
		assertEquals("Ines Duarte", rowName(follows, 2));

		AlbumThumbViewActivity ines = open(app, follows, 2);
		// A followed user's grid holds only that user's photos, three in all.
		for (PhotoObject p : pageToTheEnd(ines, 3).getPhotoArraylist())
			assertEquals("Ines Duarte", p.owner_name);

		AlbumThumbViewActivity quiet = open(app, follows, 1);
		// For the user with no media, the loading dialog closes on the empty reply. The grid stays
		// empty and the screen remains open.
		waitFor("empty reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) quiet.findViewById(R.id.listview_album_thumb_list)).getAdapter().getCount());
		assertFalse(quiet.isFinishing());
	}

	@Test
	public void mostRecentInstagramRowShowsTheFeedAndPagesOn() throws Exception {
		signIn(MIRA);
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// Most recent lists four rows, and the Instagram one is last at position 3. It opens with
		// a plain start, not one for a result, and carries source type 904.
		ListView rows = showSource(app, R.id.view_source_most_recent, 4);
		rows.performItemClick(null, 3, 3);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(904, next.getIntExtra("SOURCE_TYPE", 0));
		AlbumThumbViewActivity feed = Robolectric.buildActivity(AlbumThumbViewActivity.class, next).setup().get();

		// her 46 and the 8 of those she follows, two of them videos: 18 + 20 + 14 images
		ThumbListAdapter grid = pageToTheEnd(feed, 52);
		// The feed merges all owners by time, so followed users' images come before the signed-in
		// user's own, which begin at index 4.
		assertEquals("Ines Duarte", grid.getPhotoArraylist().get(0).owner_name);
		assertEquals("Tomas Reis", grid.getPhotoArraylist().get(1).owner_name);
		assertEquals("Mira Sol", grid.getPhotoArraylist().get(4).owner_name);
	}
}
