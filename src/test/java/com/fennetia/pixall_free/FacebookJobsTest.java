/*
 * Robolectric tests for the Facebook source, run against WebStandIn. Before each test, setUp loads
 * facebook-store.json into WebStandIn and builds the main activity. Some tests then restart
 * WebStandIn with a small inline store before they touch the Facebook source. The tests click menu
 * entries and rows, wait until the shown rows read exactly as expected, and then follow the
 * started intents into the thumbnail and full-screen activities. The helpers populate list
 * children so that rows can be read and clicked as if they were drawn. The last test swaps
 * WebStandIn.BASE_PROPERTY for a local server that cuts its replies short.
 */
package com.fennetia.pixall_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.FacebookCommentView;
import com.fennetia.pixall_free.ui.FacebookFriendView;
import com.fennetia.pixall_free.ui.PhotoObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.web.WebStandIn;

/**
 * Facebook albums, friends and likes, photo comments and the Facebook row of Most recent, from
 * the start screen, against the
 * web-services stand-in with src/test/resources/facebook-store.json.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
	/**
	 * Built fresh in each test, after WebStandIn has started, and used as the source of started
	 * intents in clickRow.
	 */
	private PhotoViewerActivity main;

	@Before
	public void start() throws Exception {
		TestSupport.newProcess();
		// The whole resource is read as UTF-8 and passed to WebStandIn.start as the store's JSON;
		// try-with-resources closes the stream.
		try (InputStream in = getClass().getResourceAsStream("/facebook-store.json")) {
			WebStandIn.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		main = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
	}

	@After
	public void stop() {
		WebStandIn.stop();
	}

	@Test
	public void albumsThenAnAlbumWithPaging() {
		main.findViewById(R.id.view_source_facebook).performClick();
		ListView albums = main.findViewById(R.id.listview_album_list);
		// The expected text is the list form of "name count" per row. The first row's count is
		// empty, which leaves a trailing space before the comma.
		waitForRows(albums, "[" + photosOfMe() + " , Trip ( 2 ), Everyday ( 120 )]");
		waitForImages(albums);
		// Loading the albums must leave user_photos among the active session's permissions.
		assertTrue(Session.getActiveSession().getPermissions().contains("user_photos"));

		// Row 2 is the 120-photo album. The intent carries the source type and the album id that
		// the thumbnail screen fetches.
		Intent intent = clickRow(albums, 2);
		assertEquals(2, intent.getIntExtra("SOURCE_TYPE", 0));
		assertEquals("12", intent.getStringExtra("ALBUM_ID"));
		AlbumThumbViewActivity thumbs = TestSupport.held(intent);
		ThumbListAdapter adapter = thumbAdapter(thumbs);
		TextView title = thumbs.findViewById(R.id.textview_album_name);
		// Only the first 100 of 120 photos are loaded at first, and the title shows 100/120.
		TestSupport.waitFor("first page", () -> adapter.getPhotoCount() == 100);
		assertEquals("Everyday  (100/120)", title.getText().toString());

		// the adapter asks for the next page at the end of the list
		thumbs.uihandler.obtainMessage(1021).sendToTarget();
		TestSupport.waitFor("second page", () -> adapter.getPhotoCount() == 120);
		assertEquals("Everyday  (120/120)", title.getText().toString());
		assertEquals(true, adapter.isAllPageLoaded());
	}

	@Test
	public void noAlbumsToastsAndClearsTheSession() throws Exception {
		// A store with one user and no albums. The expected result is the toast, a closed session
		// with no access token, and an empty album list.
		WebStandIn.start("{\"facebook\":{\"me\":\"1\",\"users\":[{\"id\":\"1\",\"name\":\"Robin\"}]}}");
		main.findViewById(R.id.view_source_facebook).performClick();
		String toast = main.getString(R.string.msg_no_album_or_no_permissions);
		TestSupport.waitFor("4003 toast", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SessionState.CLOSED, Session.getActiveSession().getState());
		assertNull(Session.getActiveSession().getAccessToken());
		assertEquals(0, ((ListView) main.findViewById(R.id.listview_album_list)).getAdapter().getCount());
	}

	@Test
	public void anAlbumWhoseCoverPhotoIsGoneIsStillListed() throws Exception {
		// The album's cover_photo "119" is not among the store's photos, whose only entry is
		// "111". The row must still appear, counting that one photo.
		WebStandIn.start("{\"facebook\":{\"me\":\"1\",\"users\":[{\"id\":\"1\",\"name\":\"Robin\"}],"
				+ "\"albums\":[{\"id\":\"11\",\"from\":\"1\",\"name\":\"Trip\",\"cover_photo\":\"119\"}],"
				+ "\"photos\":[{\"id\":\"111\",\"album\":\"11\",\"from\":\"1\"}]}}");
		main.findViewById(R.id.view_source_facebook).performClick();
		waitForRows((ListView) main.findViewById(R.id.listview_album_list), "[" + photosOfMe() + " , Trip ( 1 )]");
	}

	@Test
	public void friendsAndLikesListsOpenTheirAlbums() {
		// The people list and the album list share the screen; each step checks which of the two
		// is visible.
		ListView people = main.findViewById(R.id.listview_sharing_source_list);
		ListView albums = main.findViewById(R.id.listview_album_list);

		main.findViewById(R.id.view_source_share_facebook_friend_list).performClick();
		waitForRows(people, "[Kim, Sam]");
		waitForImages(people);
		clickRow(people, 0);
		// Clicking the first person replaces the people list with that person's albums, and back
		// returns to the people list.
		waitForRows(albums, "[" + photosOfMe() + " , Garden ( 2 )]");
		assertEquals(View.GONE, people.getVisibility());
		pressBack();
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals(View.GONE, albums.getVisibility());

		// a friend without albums: the toast, back to the list, and the session stays open
		clickRow(people, 1);
		String toast = main.getString(R.string.msg_no_album_or_no_permissions);
		TestSupport.waitFor("4003 toast", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals(View.GONE, albums.getVisibility());
		assertTrue(Session.getActiveSession().getState().isOpened());

		main.findViewById(R.id.view_source_share_facebook_likes_list).performClick();
		// The likes list reuses the same people list view for pages.
		waitForRows(people, "[Harbour Cafe]");
		waitForImages(people);
		clickRow(people, 0);
		waitForRows(albums, "[Menu ( 1 )]");
		pressBack();
		assertEquals(View.VISIBLE, people.getVisibility());
	}

	@Test
	public void commentsOfAPhotoInFullScreen() {
		main.findViewById(R.id.view_source_facebook).performClick();
		ListView albums = main.findViewById(R.id.listview_album_list);
		waitForRows(albums, "[" + photosOfMe() + " , Trip ( 2 ), Everyday ( 120 )]");
		// Row 1 is the two-photo album; its intent is built into the thumbnail activity directly.
		AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, clickRow(albums, 1)).setup().get();
		TestSupport.waitFor("photos", () -> thumbAdapter(thumbs).getPhotoCount() == 2);
		ListView grid = thumbs.findViewById(R.id.listview_album_thumb_list);
		// populateItems creates the child views, so getChildAt(0) and findViewWithTag(0) find the
		// first photo's cell.
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewWithTag(0).performClick();

		FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class,
				shadowOf(thumbs).getNextStartedActivity()).setup().get();
		View button = full.findViewById(R.id.btn_showcomments);
		ListView comments = full.findViewById(R.id.listview_comments_list);
		// The comments button is shown only after the photo's comments have loaded.
		TestSupport.waitFor("comments button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		TestSupport.waitFor("comments", () -> comments.getVisibility() == View.VISIBLE);
		shadowOf(comments).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < comments.getChildCount(); i++)
			texts.add(((FacebookCommentView) comments.getChildAt(i)).user_comment.getText().toString());
		assertEquals("[What a view!, Jealous.]", texts.toString());

		// the second photo has no comments
		((Gallery) full.findViewById(R.id.gallery)).setSelection(1);
		// Moving to another photo hides the comment list again; the button then shows the
		// no-comments toast instead of a list.
		TestSupport.waitFor("comments hidden", () -> comments.getVisibility() == View.GONE);
		button.performClick();
		String none = full.getString(R.string.msg_no_comments);
		TestSupport.waitFor("no comments toast", () -> none.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.pressBack(full);
	}

	@Test
	public void mostRecentOpensTheHomePhotos() {
		main.findViewById(R.id.view_source_most_recent).performClick();
		Intent intent = clickRow((ListView) main.findViewById(R.id.listview_album_list), 0);
		// Row 0 of Most recent opens the Facebook source with the home-feed path "me/home" as its
		// album id.
		assertEquals(2, intent.getIntExtra("SOURCE_TYPE", 0));
		assertEquals("me/home", intent.getStringExtra("ALBUM_ID"));
		AlbumThumbViewActivity thumbs = Robolectric.buildActivity(AlbumThumbViewActivity.class, intent).setup().get();
		TestSupport.waitFor("home photos", () -> thumbAdapter(thumbs).getPhotoCount() == 3);
		// friends' and liked pages' photos, newest first
		List<String> ids = new ArrayList<String>();
		for (PhotoObject photo : thumbAdapter(thumbs).getPhotoArraylist())
			ids.add(photo.photo_id);
		assertEquals("[911, 212, 211]", ids.toString());
	}

	/** A photo whose download breaks off partway is not kept, so the next call fetches it again. */
	@Test
	public void photoCutOffMidwayIsFetchedAgain() throws Exception {
		// A loopback server on a free port. For each request it reads the headers, announces 9999
		// bytes of body, sends only the 12 bytes of "half a photo", and closes the connection.
		try (ServerSocket cutting = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				while (true)
					try (Socket s = cutting.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Reads request lines until the blank line that ends the headers, so the
						// reply is sent only after the full request.
						while (!request.readLine().isEmpty())
							;
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\nhalf a photo".getBytes());
					} catch (IOException e) {
						// accept() fails once the server socket is closed at the end of this try
						// block, which ends the thread.
						return;
					}
			}).start();
			// Points WebStandIn.BASE_PROPERTY at the cutting server, so the downloads below
			// receive the short replies.
			System.setProperty(WebStandIn.BASE_PROPERTY, "http://127.0.0.1:" + cutting.getLocalPort());
			// Runs twice: if the first round had kept the partial file, the second round would
			// find it and not return null.
			for (int i = 0; i < 2; i++) {
				assertNull(DataController.getInstance().downloadThumbnail("cut", "https://graph.facebook.com/cut.jpg", "/cut", 2, main));
				assertNull(DataController.getInstance().downloadOriginalPhoto("cut", "https://graph.facebook.com/cut.jpg", "/cut", 2, main));
			}
		}
	}

	// ---- helpers ----

	/** The "me" row's name after the rename. */
	private String photosOfMe() {
		return main.getString(R.string.fb_album_contain_me);
	}

	private static ThumbListAdapter thumbAdapter(AlbumThumbViewActivity thumbs) {
		return (ThumbListAdapter) ((ListView) thumbs.findViewById(R.id.listview_album_thumb_list)).getAdapter();
	}

	private void pressBack() {
		// The key event goes straight to the activity's onKeyDown, as a hardware back press would.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps a row; returns the activity it started (or null). */
	private Intent clickRow(ListView list, int position) {
		// Populates children first so getChildAt(position) returns the row that performItemClick
		// receives. The shadow returns the next started intent, or null when the click started
		// nothing.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The rows' texts as shown: "name count" for albums, the name for people. */
	private static String rows(ListView list) {
		// Rows that are not AlbumView are cast to FacebookFriendView; any other row type fails
		// with ClassCastException.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof AlbumView)
				texts.add(((AlbumView) row).textview_album_name.getText() + " " + ((AlbumView) row).textview_album_count.getText());
			else
				texts.add(((FacebookFriendView) row).user_name.getText().toString());
		}
		return texts.toString();
	}

	private static void waitForRows(ListView list, String expected) {
		// Visibility is part of the check because this test class shows and hides the two lists as
		// sources change.
		TestSupport.waitFor(expected, () -> list.getVisibility() == View.VISIBLE && expected.equals(rows(list)));
	}

	/** Every row's picture (album cover or avatar) was downloaded and shown (rows bound once). */
	private static void waitForImages(ListView list) {
		// Children are populated once, before waiting, and the condition rechecks those same
		// views. Images that arrive later must land in views that were bound at that point.
		shadowOf(list).populateItems();
		TestSupport.waitFor("row images", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				ImageView image = row instanceof AlbumView ? ((AlbumView) row).image_album_thumb : ((FacebookFriendView) row).user_icon;
				// Only a BitmapDrawable counts, so a drawable of any other type does not pass as a
				// downloaded image.
				if (!(image.getDrawable() instanceof BitmapDrawable))
					return false;
			}
			return true;
		});
	}
}
