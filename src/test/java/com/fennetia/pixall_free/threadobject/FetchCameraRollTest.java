package com.fennetia.pixall_free.threadobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.fennetia.pixall_free.TestSupport;
import com.fennetia.pixall_free.datalayer.DataController;
import com.fennetia.pixall_free.ui.PhotoAlbumObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.media.MediaStoreProvider;
import stubs.media.SamplePictures;

@RunWith(RobolectricTestRunner.class)
public class FetchCameraRollTest {

	@Before
	public void newProcess() throws Exception {
		com.fennetia.pixall_free.TestSupport.newProcess();
	}
	@Test
	public void albumsPerFolderWithCountsAndThumbnails() throws Exception {
		MediaStoreProvider.register(SamplePictures.write(Files.createTempDirectory("camera").toFile()));
		final ArrayList<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		DataController.getInstance().startQueryData(1, handler, RuntimeEnvironment.getApplication(), null);
		TestSupport.waitFor("1001", () -> !got.isEmpty());

		assertEquals(1001, got.get(0).what);
		@SuppressWarnings("unchecked")
		HashMap<String, PhotoAlbumObject> albums = (HashMap<String, PhotoAlbumObject>) got.get(0).obj;
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (PhotoAlbumObject album : albums.values()) {
			counts.put(album.album_name, album.album_count);
			// the album row's thumbnail, as SystemThumbLoader asks for it
			Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(RuntimeEnvironment.getApplication().getContentResolver(),
					album.album_thumb_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			assertNotNull(thumb);
			assertEquals(320, thumb.getWidth());
		}
		assertEquals("{Camera=3, Screenshots=2}", new TreeMap<String, Integer>(counts).toString());
	}
}
