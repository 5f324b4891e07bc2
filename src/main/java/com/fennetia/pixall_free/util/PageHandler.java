/*
 * Serves files over HTTP from a "WEBSOCKET" folder under the app's external files directory. Each
 * request URI is mapped to a file beneath that folder, with the root mapping to echo.html. An
 * existing file inside the folder is sent as a FileEntity with a content type guessed from its
 * name; anything else gets an empty text/html body.
 */
package com.fennetia.pixall_free.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class PageHandler implements HttpRequestHandler {
	/**
	 * Static, so the first request handled by any instance resolves it and every later request
	 * reuses it.
	 */
	private static String mBaseDirPath = null;

	private Context context = null;

	public PageHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		String contentType = "text/html";
		if (null == mBaseDirPath) {
			File file = new File(this.context.getExternalFilesDir(null)
					.getAbsolutePath(), "WEBSOCKET");
			mBaseDirPath = file.getAbsolutePath();
		}
		String index = request.getRequestLine().getUri();
		Log.d("Duo", "get index file url = " + index);
		String filepath = null;

		// Any URI other than the root is appended as a relative path, e.g. "/img/a.png" becomes
		// base + "/img/a.png".
		if (index.equalsIgnoreCase("/") || index.length() <= 0) {
			filepath = mBaseDirPath + "/" + "echo.html";

		} else {
			filepath = mBaseDirPath + index;

		}

		File file = new File(filepath);
		HttpEntity body = null;
		// Only serve files that lie inside the base directory
		boolean insideBaseDir = file.getCanonicalPath().startsWith(
				new File(mBaseDirPath).getCanonicalPath() + File.separator);
		// Canonical paths collapse ".." segments, so "/../x" lands beside the base folder and
		// fails. The trailing separator stops a sibling such as "WEBSOCKET2" from matching by
		// prefix.
		if (insideBaseDir && file.exists()) {
			contentType = URLConnection.guessContentTypeFromName(file
					.getAbsolutePath());
			body = new FileEntity(file, contentType);
			response.setHeader("Content-Type", contentType);
		} else {
			EntityTemplate et = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("");
					writer.flush();
				}
			});
			et.setContentType(contentType);
			body = et;

		}
		response.setEntity(body);
	}
}
