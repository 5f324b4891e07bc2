package com.fennetia.pixall_free;

import static com.fennetia.pixall_free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetia.pixall_free.adapter.ThumbListAdapter;
import com.fennetia.pixall_free.ui.AlbumView;
import com.fennetia.pixall_free.ui.LocationView;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.SharedData;

import org.json.JSONArray;
import org.json.JSONObject;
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
 * Nearby on the sample store: Flickr places Baixa (38.71, -9.137), Alfama (38.7125, -9.131,
 * within 0.01 degrees of Baixa) and Belem (far west); Instagram locations Praca do Comercio and
 * Miradouro de Santa Luzia near them, Torre de Belem not. The test adds 50 photos at Baixa so its
 * photo search pages (52, 50 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {
	/**
	 * Flickr place id used to tag the added photos, so they count towards that place's photo
	 * search.
	 */
	private static final String BAIXA = "hV4hbWlTUb5PUXk";

	@Before
	public void setUp() throws Exception {
		TestSupport.newProcess();
		WebStandIn.start(null);
		JSONArray photos = WebStandIn.store().section("flickr").getJSONArray("photos");
		// i runs 10 to 59, giving 50 photos whose two-digit i also keeps the minute field valid
		// ("10:10:00" to "10:59:00"). Together with the store's own two Baixa photos this makes
		// 52.
		for (int i = 10; i < 60; i++)
			photos.put(Store.obj("id", "51000000" + i, "owner", "10000001@N01", "title", "Square " + i,
					"place", BAIXA, "date", "2013-06-01 10:" + i + ":00"));
		Store.Token flickr = WebStandIn.store().issue("flickr", "access", "10000001@N01");
		String instagram = WebStandIn.store().issue("instagram", "access", "1574083").value;
		SharedData.setContext(RuntimeEnvironment.getApplication());
		// Flickr sign-in is saved as the fields of an OAuth token reply, with the "@" of the user
		// id URL-encoded as %40.
		SharedData.saveFlickrData(new String[] { "oauth_token=" + flickr.value,
				"oauth_token_secret=" + flickr.secret, "user_nsid=10000001%40N01" });
		SharedData.saveInstagramAcessToken(instagram);
		SharedData.saveInstagramData(new JSONObject(NetworkController.send_request(
				String.format(Constant.INSTAGRAM_GET_USER_INFO_URL, "self", instagram))).getJSONObject("data"));
	}

	@After
	public void tearDown() {
		WebStandIn.stop();
	}

	/** Nearby from the menu, the network provider on; the fix is sent once the app asked for it. */
	private static ListView nearby(PhotoViewerActivity app, int rows, double lat, double lng) {
		// The provider is enabled before the tap, so Nearby finds it when it asks for location.
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		app.findViewById(R.id.view_source_nearby).performClick();
		ListView places = app.findViewById(R.id.listview_sharing_source_list);
		assertEquals(View.VISIBLE, places.getVisibility());
		// The list is shown at once with the current-location row first, followed by any places
		// saved earlier.
		assertEquals(rows, places.getAdapter().getCount());
		assertEquals("Current location: updating…", row(places, 0).location_name.getText().toString());
		// simulateLocation only reaches listeners already registered, so the fix waits for the
		// app's request.
		waitFor("location request", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, lat, lng));
		return places;
	}

	private static Location fix(String provider, double lat, double lng) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Accuracy 30 m, and both clocks are read at the time of the call.
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	private static LocationView row(ListView list, int position) {
		return (LocationView) list.getAdapter().getView(position, null, list);
	}

	private static String albumName(ListView list, int position) {
		return ((AlbumView) list.getAdapter().getView(position, null, list)).textview_album_name.getText().toString();
	}

	private static AlbumThumbViewActivity open(Activity app, ListView albums, int position, int source, int photos) {
		albums.performItemClick(null, position, position);
		// Nearby albums start the thumbnail screen for a result, unlike the Instagram rows.
		Intent next = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(source, next.getIntExtra("SOURCE_TYPE", 0));
		AlbumThumbViewActivity thumbs = TestSupport.held(next);
		// The wait is for the exact count of the first page, not just any photos.
		waitFor(photos + " photos", () -> grid(thumbs).getPhotoCount() == photos);
		return thumbs;
	}

	private static ThumbListAdapter grid(AlbumThumbViewActivity thumbs) {
		return (ThumbListAdapter) ((ListView) thumbs.findViewById(R.id.listview_album_thumb_list)).getAdapter();
	}

	/** The first thumbnail's image arrives from the stand-in's image host. */
	private static void firstThumbnailShown(AlbumThumbViewActivity thumbs) {
		ListView rows = thumbs.findViewById(R.id.listview_album_thumb_list);
		// Tag 0 marks the first image slot within a grid row.
		ImageView first = rows.getAdapter().getView(0, null, rows).findViewWithTag(0);
		waitFor("thumbnail image", () -> first.getDrawable() != null);
	}

	private static String title(AlbumThumbViewActivity thumbs) {
		return ((TextView) thumbs.findViewById(R.id.textview_album_name)).getText().toString();
	}

	@Test
	public void fixNamesThePlaceWhoseFlickrAndInstagramPlacesOpenTheirPhotos() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// The fix at (38.7098, -9.1372) is shown rounded as "(38.71,-9.137)" and named after
		// Baixa. That place is also saved, so the saved list holds one entry.
		ListView places = nearby(app, 1, 38.7098, -9.1372);
		waitFor("place name", () -> row(places, 0).location_name.getText().toString().equals("Current location: Baixa"));
		assertEquals("(38.71,-9.137)", row(places, 0).location_position.getText().toString());
		assertEquals(1, SharedData.getSearchedPlace().size());
		assertEquals("Baixa", SharedData.getSearchedPlace().get(0).location_name);

		// Flickr places in the box around it, then the Instagram locations within 1 km
		places.performItemClick(null, 0, 0);
		ListView albums = app.findViewById(R.id.listview_album_list);
		// Two Flickr places come first, then two Instagram locations; Belem and Torre de Belem are
		// too far to be listed. The places list is hidden while the albums show.
		waitFor("4 places", () -> albums.getAdapter().getCount() == 4);
		assertEquals(View.GONE, places.getVisibility());
		assertEquals("Baixa", albumName(albums, 0));
		assertEquals("Alfama", albumName(albums, 1));
		assertEquals("Praca do Comercio", albumName(albums, 2));
		assertEquals("Miradouro de Santa Luzia", albumName(albums, 3));

		// Source type 302 opens a Flickr place. The first page holds 50 of the 52 photos, and the
		// title shows "name  (loaded/total)" with two spaces.
		AlbumThumbViewActivity baixa = open(app, albums, 0, 302, 50);
		assertEquals("Baixa  (50/52)", title(baixa));
		ListView rows = baixa.findViewById(R.id.listview_album_thumb_list);
		// Binding the grid's last row asks for the second page, after which all 52 are loaded.
		grid(baixa).getView(grid(baixa).getCount() - 1, null, rows);
		waitFor("second page", () -> grid(baixa).isAllPageLoaded());
		assertEquals("Baixa  (52/52)", title(baixa));
		assertEquals("Crane", grid(baixa).getPhotoArraylist().get(0).photo_name);
		firstThumbnailShown(baixa);

		// images only (the square's video is left out), newest first
		AlbumThumbViewActivity square = open(app, albums, 2, 802, 2);
		// Source type 802 opens an Instagram location; of its media only the two images are
		// listed.
		assertEquals("River", grid(square).getPhotoArraylist().get(0).photo_name);
		assertEquals("Morning at the square", grid(square).getPhotoArraylist().get(1).photo_name);
		firstThumbnailShown(square);

		// Back from the album list returns to the places list rather than leaving the screen.
		TestSupport.pressBack(app);
		assertEquals(View.VISIBLE, places.getVisibility());
		assertEquals(View.GONE, albums.getVisibility());

		// next time the place is listed under the current location; a fix at Alfama, within 0.01
		// degrees of it, names Alfama but saves nothing new
		PhotoViewerActivity again = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		// A new main screen now lists two rows: the current location and Baixa, saved earlier, at
		// position 1.
		ListView list = nearby(again, 2, 38.7127, -9.1308);
		assertEquals("Baixa", row(list, 1).location_name.getText().toString());
		waitFor("Alfama", () -> row(list, 0).location_name.getText().toString().equals("Current location: Alfama"));
		// Alfama lies within 0.01 degrees of the saved Baixa, so the saved list still holds one
		// place.
		assertEquals(1, SharedData.getSearchedPlace().size());
	}

	/** Only GPS on, and the fix comes after the user has gone on to the camera roll. */
	@Test
	public void aGpsFixAfterTheUserLeftNearbySavesThePlaceOnly() {
		PhotoViewerActivity app = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
		LocationManager lm = app.getSystemService(LocationManager.class);
		// The network provider is off, so the request can only go to GPS.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.findViewById(R.id.view_source_nearby).performClick();
		waitFor("GPS location request", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// The user moves to the camera roll before the fix arrives.
		app.findViewById(R.id.view_source_cameraroll).performClick();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 38.7098, -9.1372));
		// The late fix still saves the place, but the camera roll's album list stays on screen
		// instead of the Nearby list.
		waitFor("place saved", () -> SharedData.getSearchedPlace().size() == 1);
		assertEquals("Baixa", SharedData.getSearchedPlace().get(0).location_name);
		assertEquals(View.VISIBLE, app.findViewById(R.id.listview_album_list).getVisibility());
	}
}
