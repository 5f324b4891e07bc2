/*
 * Drives PhotoViewerActivity under Robolectric through its settings, about and Back paths,
 * checking what each one leaves on screen, in preferences and on disk. Each test builds a fresh
 * main screen after TestSupport.newProcess has cleared what an earlier test's app kept. Screens
 * reached from the menu are built by hand from the intent the main screen recorded, and their
 * outcome is fed back with receiveResult. Asynchronous work is awaited with TestSupport.waitFor or
 * flushed with ShadowLooper.idleMainLooper. Key presses go through back, so they reach the
 * activity as a real down-up pair.
 */
package com.fennetia.pixall_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.util.MyWebSocketServer;
import com.fennetia.pixall_free.util.SharedData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.web.WebStandIn;

/** Settings, About and Back, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutBackTest {

	@After
	public void tearDown() {
		// Runs after every test, including those that never start WebStandIn; only
		// backOnFriendsAlbumsReturnsToFriendsList starts it in this class.
		WebStandIn.stop();
	}

	@Before
	public void newProcess() throws Exception {
		// Must run before any activity is built, so that no cache path or pooled bitmap from an
		// earlier test's app is seen by this one.
		TestSupport.newProcess();
	}

	@Test
	public void settingsCacheProjectorAndMenuSwitches() throws Exception {
		PhotoViewerActivity main = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// The source type 2 directory gets three files of 2097152, 2097152 and 1048576 bytes, one
		// of them in a subfolder. They sum to 5242880 bytes, shown as 5.00 MB. Without the nested
		// file the top level alone would hold only 2 MiB, so the summary would not reach 5.00 MB
		// unless nested files are counted.
		File fb = DataController.getInstance().getBaseDirBySourceType(2, main);
		write(new File(fb, "a.JPG"), 2097152);
		write(new File(fb, "100001/b.JPG"), 2097152);
		write(new File(fb, "100001/c.JPG"), 1048576);
		File flickr = DataController.getInstance().getBaseDirBySourceType(3, main);
		// The source type 3 directory must be missing or empty for its summary to read 0 below.
		assertFalse(flickr.exists() && flickr.list().length > 0);

		// Request code 5 is what the main screen uses for the settings page; the settings activity
		// is then built from that same recorded intent.
		IntentForResult started = openFromMenu(main, R.id.view_setting_page, 5);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		String postfix = settings.getString(R.string.setting_storage_postfix);
		Preference fbCache = settings.findPreference("fb_cache");
		Preference flickrCache = settings.findPreference("flickr_cache");
		// The sizes appear only after set-up, so the test polls until both summaries show a
		// formatted size; waitFor runs the main looper between polls.
		TestSupport.waitFor("cache sizes", () -> summary(fbCache).contains("MB") && summary(flickrCache).contains("MB"));
		assertEquals(String.format(postfix, 5f), summary(fbCache));
		// Pins the format string as well as the number: String.format(postfix, 5f) must come out
		// exactly as 5.00 MB.
		assertEquals("5.00 MB", summary(fbCache));
		assertEquals(String.format(postfix, 0f), summary(flickrCache));

		// Cancel keeps the files, OK empties them and the summary returns to 0
		fbCache.performClick(settings.getPreferenceScreen());
		// The click only queues the confirmation dialog; idling shows it, so dialogButton finds it
		// as the latest dialog.
		ShadowLooper.idleMainLooper();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		// 2097152 + 2097152 + 1048576 = 5242880, so Cancel deleted nothing, the nested file
		// included.
		assertEquals(5242880, size(fb));
		fbCache.performClick(settings.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Emptying is not immediate, so the test waits for the summary to fall back to 0 before
		// counting bytes; size returns 0 whether the directory was emptied or removed.
		TestSupport.waitFor("cleaned", () -> summary(fbCache).equals(String.format(postfix, 0f)));
		assertEquals(0, size(fb));

		// the projector switch
		CheckBoxPreference projector = (CheckBoxPreference) settings.findPreference("photo_projector");
		assertEquals(settings.getString(R.string.setting_photo_projector_disabled), summary(projector));
		projector.performClick(settings.getPreferenceScreen());
		// One click sets the shared flag and puts an address in the summary: port 8081 on the
		// address from MyWebSocketServer.getIPAddress(true). A second click restores both.
		assertTrue(SharedData.isPhotoProjector());
		assertEquals("http://" + MyWebSocketServer.getIPAddress(true) + ":8081", summary(projector));
		projector.performClick(settings.getPreferenceScreen());
		assertFalse(SharedData.isPhotoProjector());
		assertEquals(settings.getString(R.string.setting_photo_projector_disabled), summary(projector));

		// "show Flickr" off: Flickr's two menu entries go once back on the main screen
		CheckBoxPreference showFlickr = (CheckBoxPreference) settings.findPreference("display_flickr");
		// Checked at this point; the first round unchecks it and the second round checks it again.
		assertTrue(showFlickr.isChecked());
		showFlickr.performClick(settings.getPreferenceScreen());
		settings.finish();
		// The main screen applies the change when the settings page returns, even with
		// RESULT_CANCELED and no data. It hides both Flickr entries while the Facebook one stays.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, main.findViewById(R.id.view_source_flickr).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_source_share_flickr_friend_list).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_source_facebook).getVisibility());

		// A second visit shows that the unchecked state was stored; checking it again brings both
		// Flickr entries back on the next result.
		started = openFromMenu(main, R.id.view_setting_page, 5);
		settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		showFlickr = (CheckBoxPreference) settings.findPreference("display_flickr");
		assertFalse(showFlickr.isChecked());
		showFlickr.performClick(settings.getPreferenceScreen());
		settings.finish();
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_source_flickr).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_source_share_flickr_friend_list).getVisibility());
	}

	@Test
	public void aboutShowsVersionAndSendsFeedback() {
		PhotoViewerActivity main = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// Request code 7 is the main screen's code for the about page.
		IntentForResult started = openFromMenu(main, R.id.view_about_page, 7);
		assertEquals(AboutActivity.class.getName(), started.intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started.intent).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textview_view_app_version)).getText().toString());

		about.findViewById(R.id.view_app_feedback).performClick();
		// Feedback is sent as a chooser that wraps an ACTION_SEND intent; its title, first
		// recipient and subject must equal the app's string resources.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(about.getString(R.string.about_app_feedback_email_intent_title),
				chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(about.getString(R.string.about_app_feedback_email_receiver),
				email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(about.getString(R.string.about_app_feedback_email_subject),
				email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backTwiceWithinFiveSecondsLeaves() {
		PhotoViewerActivity main = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// Kept so it can be compared once the activity has left.
		MyWebSocketServer server = MyWebSocketServer.getInstance();
		String warning = main.getString(R.string.app_prepare_to_leave);

		// The first Back only shows the leave toast and opens a 5 s window; the activity stays.
		back(main);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// the window closes after 5 s: one Back only warns again
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// The third Back comes 4 s after the second warning, inside that press's window, so the
		// app leaves. The activity finishes, no third toast appears, and leaving replaces the
		// MyWebSocketServer instance, so getInstance now returns a different object.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotSame(server, MyWebSocketServer.getInstance());
	}

	@Test
	public void backOnFriendsAlbumsReturnsToFriendsList() throws Exception {
		// The friends and their albums are fetched from WebStandIn, which must be running before
		// the main screen starts.
		WebStandIn.start(null);
		PhotoViewerActivity main = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		main.findViewById(R.id.view_source_share_facebook_friend_list).performClick();
		ListView friends = (ListView) main.findViewById(R.id.listview_sharing_source_list);
		ListView albums = (ListView) main.findViewById(R.id.listview_album_list);
		TestSupport.waitFor("friends", () -> friends.getAdapter().getCount() > 0);
		// Opens the first friend by position, with no row view.
		friends.performItemClick(null, 0, 0);
		TestSupport.waitFor("friend's albums", () -> albums.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(View.GONE, friends.getVisibility());

		// Back from a friend's albums swaps the two lists back and shows no toast; only the next
		// Back reaches the leave warning.
		back(main);
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertEquals(View.GONE, albums.getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		back(main);
		assertEquals(main.getString(R.string.app_prepare_to_leave), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/**
	 * Clicks a menu entry and returns what the main screen started for a result. It fails if
	 * nothing was started or if the request code differs.
	 */
	private static IntentForResult openFromMenu(Activity main, int entry, int requestCode) {
		main.findViewById(entry).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private static void back(Activity activity) {
		// Sends both halves of the key press, as a device would, then idles the looper so that
		// posted work such as toasts runs before the caller checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	private static void dialogButton(int which) {
		// Takes the most recent AlertDialog, which must be showing, presses the given button, and
		// idles so that work posted by its listener runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String summary(Preference pref) {
		// String.valueOf turns a null summary into the text "null", so contains and equals can be
		// called on it before the summary is set.
		return String.valueOf(pref.getSummary());
	}

	private static void write(File file, int bytes) throws Exception {
		// Creates any missing parent folders first; the file then holds the given number of zero
		// bytes.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	private static long size(File dir) {
		long total = 0;
		// listFiles gives null for a missing path or a non-directory, which counts as 0 bytes;
		// subfolders are summed recursively.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				total += f.isDirectory() ? size(f) : f.length();
		return total;
	}
}
