/*
 * Exercises Twitter against WebStandIn's sample store: sign-in through OAuthOneActivity with
 * SOURCE_TYPE 7, a user's media timeline paged by max id, and the following list paged by cursor.
 * The non-sign-in tests skip the web flow: signedIn writes an access token the store issued for
 * user 7001 straight into SharedData, which setUp has given the application context. Each test
 * starts from newProcess with WebStandIn running, and tearDown stops it.
 */
package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;
import com.fennetia.pixall_free.ui.PhotoObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.SharedData;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.web.Store;
import stubs.web.WebStandIn;

/**
 * Twitter sign-in (OAuthOneActivity, SOURCE_TYPE 7), the media timeline and the following list on the
 * sample store's "twitter" section: Robin (7001) follows Kim (7002), Sam and 53 more; Kim has 40
 * tweets, every third without a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.newProcess();
		WebStandIn.start(null);
		context = RuntimeEnvironment.getApplication();
		// The timeline test writes to SharedData and builds AlbumThumbViewActivity without any
		// main screen, so SharedData gets its context here.
		SharedData.setContext(context);
	}

	@After
	public void tearDown() {
		WebStandIn.stop();
	}

	private static OAuthOneActivity startSignIn() {
		// The sign-in activity is built directly from this intent, not started from the main
		// screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthOneActivity.class).putExtra("SOURCE_TYPE", 7);
		return Robolectric.buildActivity(OAuthOneActivity.class, intent).setup().get();
	}

	private static void signedIn(String user) {
		// The token and secret are the ones the store issued for the given user; the screen name
		// written here is never asserted.
		Store.Token t = WebStandIn.store().issue("twitter", "access", user);
		SharedData.saveTwitterData(new String[] { "oauth_token=" + t.value, "oauth_token_secret=" + t.secret,
				"user_id=" + user, "screen_name=someone" });
	}

	@Test
	public void signInSavesTheAccessTokenAndUser() throws Exception {
		OAuthOneActivity signIn = startSignIn();
		WebView web = signIn.findViewById(R.id.webview_webbrowser);
		waitFor("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String authorize = shadowOf(web).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith(Constant.TWITTER_AUTHORIZE_URL + "?oauth_token="));

		// the browser: the authorize page sends it on to the callback
		HttpGet get = new HttpGet(authorize);
		// With redirects off, the 302 from the authorize page is kept, and its Location header
		// gives the callback URL.
		get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpResponse page = NetworkController.execute(get);
		assertEquals(302, page.getStatusLine().getStatusCode());
		String callback = page.getFirstHeader("Location").getValue();
		assertTrue(callback, callback.startsWith(Constant.TWITTER_CALLBACK_URL + "?"));
		// The client must claim the callback URL by returning true; the activity then completes
		// the sign-in on its own and finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));

		waitFor("sign-in done", signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(SharedData.isTwitterLogin());
		// The user id and screen name come from the sign-in exchange, not from anything this test
		// set.
		assertEquals("7001", SharedData.getTwitterUserId());
		assertEquals("robin_ashby", SharedData.getTwitterScreenName());
		Store.Token saved = WebStandIn.store().token("twitter", SharedData.getTwitterOAuthToken());
		assertEquals("7001", saved.user);
		assertEquals(saved.secret, SharedData.getTwitterOAuthTokenSecret());
	}

	// asks for the next page as the grid's footer row does
	private static void scrollToEnd(ListView grid, ThumbListAdapter adapter) {
		// Rendering the last row is what asks for the next page; once all pages are in, nothing is
		// asked.
		if (!adapter.isAllPageLoaded())
			adapter.getView(adapter.getCount() - 1, null, grid);
	}

	@Test
	public void timelineShowsPhotoTweetsAndPagesByMaxId() {
		signedIn("7001");
		Intent intent = new Intent(context, AlbumThumbViewActivity.class).putExtra("SOURCE_TYPE", 7)
				.putExtra("ALBUM_NAME", "Kim Larsen").putExtra("ALBUM_COUNT", -1).putExtra("ALBUM_ID", "7002");
		AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, intent).setup().get();
		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		ThumbListAdapter adapter = (ThumbListAdapter) grid.getAdapter();
		waitFor("first page", () -> adapter.getPhotoCount() > 0);
		PhotoObject first = adapter.getPhotoArraylist().get(0);
		assertEquals("700200401", first.photo_id);
		assertEquals("http://pbs.twimg.com/media/700200401.jpg:thumb", first.thumb_url);
		assertEquals("Kim Larsen tweet 40", first.photo_name);

		// 30 tweets a page (40..11, then 10..1), every third without a photo, then an empty page
		waitFor("end of the timeline", () -> {
			// Called on every poll, so a page can be asked for again while the previous one is
			// still loading; the order check below would catch any duplicate this caused.
			scrollToEnd(grid, adapter);
			return adapter.isAllPageLoaded();
		});
		// 40 tweets less the 13 at every third position leave 27 photos. The ids must fall
		// strictly from first to last, which fails on a reordering and on a tweet repeated where
		// one max-id page meets the next.
		assertEquals(27, adapter.getPhotoCount());
		long previous = Long.MAX_VALUE;
		for (PhotoObject p : adapter.getPhotoArraylist()) {
			assertTrue("out of order or twice: " + p.photo_id, Long.parseLong(p.photo_id) < previous);
			previous = Long.parseLong(p.photo_id);
		}
		assertEquals("700200011", adapter.getPhotoArraylist().get(26).photo_id);
	}

	@Test
	public void followingListPagesByCursorAndOpensAFriendsPhotos() {
		// The test makes no click before waiting for the followed users, so this stored
		// latest_source value, 701, is what makes the main screen open on the following list.
		context.getSharedPreferences(SharedData.SHARE_PREFERENCE, Context.MODE_PRIVATE).edit()
				.putInt("latest_source", 701).commit();
		signedIn("7001");
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		ListView people = app.findViewById(R.id.listview_album_list);
		// 55 followed users, 50 a page
		waitFor("both cursor pages", () -> people.getAdapter().getCount() == 55);
		// Rows keep the store's order, and each cover URL is the avatar URL built from that user's
		// id.
		PhotoAlbumObject kim = (PhotoAlbumObject) people.getAdapter().getItem(0);
		assertEquals("Kim Larsen", kim.album_name);
		assertEquals("Friend 53 of Robin Ashby", ((PhotoAlbumObject) people.getAdapter().getItem(54)).album_name);
		assertEquals(String.format(Constant.TWITTER_GET_USER_AVATAR_URL, "7002"), kim.cover_url);

		people.performItemClick(null, 0, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AlbumThumbViewActivity.class.getName(), next.getComponent().getClassName());
		// A friend's photos open with the same source type as the sign-in, 7.
		assertEquals(7, next.getIntExtra("SOURCE_TYPE", 0));
		AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, next).setup().get();
		ThumbListAdapter adapter = (ThumbListAdapter) ((ListView) thumbs.findViewById(R.id.listview_album_thumb_list)).getAdapter();
		// 20 or more is enough here: only the first page needs to be in.
		waitFor("Kim's photos", () -> adapter.getPhotoCount() >= 20);
		assertEquals("700200401", adapter.getPhotoArraylist().get(0).photo_id);
	}
}
