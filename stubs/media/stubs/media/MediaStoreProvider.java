/*
 * Stand-in for the device's media store (the MediaStore provider, authority "media").
 * It serves the image rows of content://media/external/images/media from a folder of image files,
 * scanned on every query: each image file is one row, its bucket is the folder that holds it.
 * Columns: _id (stable per path), _data (absolute path), bucket_id (the folder path's lower-case
 * hashCode, as Android computes it), bucket_display_name (the folder name), date_added (file mtime
 * in seconds). Selection: empty, or "column = value" / "column = ?"; sort: "column [ASC|DESC]".
 * content://media/external/images/media/<id> opens the file, which is what
 * MediaStore.Images.Thumbnails.getThumbnail (ContentResolver.loadThumbnail) decodes and scales.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = {Images.Media._ID, Images.Media.DATA, Images.Media.BUCKET_ID,
			Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATE_ADDED};
	private File folder = null;
	private final Map<String, Long> ids = new HashMap<String, Long>();

	/**
	 * Under Robolectric (test scope, hence reflection): registers a provider for authority "media"
	 * over the image files below folder and mounts external storage, as on a device.
	 */
	public static MediaStoreProvider register(File folder) throws ReflectiveOperationException {
		MediaStoreProvider provider = (MediaStoreProvider) Class.forName("org.robolectric.Robolectric")
				.getMethod("setupContentProvider", Class.class, String.class)
				.invoke(null, MediaStoreProvider.class, MediaStore.AUTHORITY);
		provider.folder = folder;
		Class.forName("org.robolectric.shadows.ShadowEnvironment").getMethod("setExternalStorageState", String.class)
				.invoke(null, Environment.MEDIA_MOUNTED);
		return provider;
	}

	public void setFolder(File folder) {
		this.folder = folder;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = itemId(uri);
		String[] columns = projection == null ? COLUMNS : projection;
		int[] index = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
			index[i] = column(columns[i]);
		List<Object[]> rows = scan();
		if (id != null)
			rows = filter(rows, 0, id);
		if (selection != null && selection.trim().length() > 0) {
			String[] parts = selection.split("=");
			if (parts.length != 2)
				throw new IllegalArgumentException("unsupported selection: " + selection);
			String value = parts[1].trim();
			if (value.equals("?"))
				value = selectionArgs[0];
			rows = filter(rows, column(parts[0].trim()), value.replaceAll("^'|'$", ""));
		}
		if (sortOrder != null && sortOrder.trim().length() > 0)
			sort(rows, sortOrder);
		MatrixCursor cursor = new MatrixCursor(columns, rows.size());
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = row[index[i]];
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String id = itemId(uri);
		if (id == null)
			return "vnd.android.cursor.dir/image";
		List<Object[]> rows = filter(scan(), 0, id);
		if (rows.isEmpty())
			return null;
		String path = ((String) rows.get(0)[1]).toLowerCase(Locale.ROOT);
		return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
				: path.endsWith(".webp") ? "image/webp" : "image/jpeg";
	}

	/** Opens an image row's file read-only; thumbnails are decoded from it at the size asked for. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String id = itemId(uri);
		List<Object[]> rows = id == null ? new ArrayList<Object[]>() : filter(scan(), 0, id);
		if (rows.isEmpty())
			throw new FileNotFoundException("no image for " + uri);
		return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only media store");
	}

	/** null for the images table, the row id for one image; other URIs are refused. */
	private static String itemId(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 3 || path.size() > 4 || !path.get(1).equals("images") || !path.get(2).equals("media"))
			throw new IllegalArgumentException("Unknown URL " + uri);
		return path.size() == 4 ? path.get(3) : null;
	}

	private static int column(String name) {
		int i = Arrays.asList(COLUMNS).indexOf(name);
		if (i < 0)
			throw new IllegalArgumentException("no such column: " + name);
		return i;
	}

	private static List<Object[]> filter(List<Object[]> rows, int column, String value) {
		List<Object[]> kept = new ArrayList<Object[]>();
		for (Object[] row : rows)
			if (String.valueOf(row[column]).equals(value))
				kept.add(row);
		return kept;
	}

	/** Sorts by each "column [ASC|DESC]" term in turn, then by _id. */
	private static void sort(List<Object[]> rows, String sortOrder) {
		final String[] terms = sortOrder.split(",");
		Collections.sort(rows, (a, b) -> {
			for (String term : terms) {
				String[] words = term.trim().split("\\s+");
				int c = column(words[0]);
				@SuppressWarnings("unchecked")
				int r = ((Comparable<Object>) a[c]).compareTo(b[c]);
				if (r != 0)
					return words.length > 1 && words[1].equalsIgnoreCase("DESC") ? -r : r;
			}
			return ((Long) a[0]).compareTo((Long) b[0]);
		});
	}

	/** Every image file below the folder, in path order; a path keeps its id once given. */
	private synchronized List<Object[]> scan() {
		List<File> files = new ArrayList<File>();
		if (folder != null)
			collect(folder, files);
		Collections.sort(files);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (File f : files) {
			String path = f.getAbsolutePath();
			if (!ids.containsKey(path))
				ids.put(path, (long) ids.size() + 1);
			File dir = f.getAbsoluteFile().getParentFile();
			rows.add(new Object[] {ids.get(path), path, (long) dir.getPath().toLowerCase(Locale.ROOT).hashCode(),
					dir.getName(), f.lastModified() / 1000});
		}
		return rows;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory())
				collect(f, files);
			else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)"))
				files.add(f);
		}
	}
}
