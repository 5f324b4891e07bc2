/*
 * Sample pictures for the device media-store stand-in (MediaStoreProvider): small JPEG files in
 * two folders, as a camera roll would hold them, written with android.graphics under Robolectric.
 */
package stubs.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SamplePictures {
	private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

	/** Writes folder/Camera (3 pictures) and folder/Screenshots (2), newest first in that order. */
	public static File write(File folder) throws IOException {
		long now = System.currentTimeMillis();
		for (int i = 0; i < COLORS.length; i++) {
			File dir = new File(folder, i < 3 ? "Camera" : "Screenshots");
			File file = new File(dir, String.format("IMG_%03d.jpg", i + 1));
			write(file, 320, 240, COLORS[i]);
			file.setLastModified(now - i * 60000L);
		}
		return folder;
	}

	/** One JPEG picture: a coloured field with a white disc in the middle. */
	public static void write(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("could not write " + file);
		} finally {
			out.close();
		}
		bitmap.recycle();
	}
}
