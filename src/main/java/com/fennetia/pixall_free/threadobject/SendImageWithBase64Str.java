/*
 * Reads a whole image file into memory, wraps it with its title in a small JSON text and pushes it
 * through the shared websocket server to every connected projector page. The file is read in
 * 4096-byte chunks until end of stream, and it is closed even when reading throws. A missing file
 * throws out of runTask before anything is sent. page_no is passed through unchanged, so the
 * receiver can tell which page the success belongs to.
 */
package com.fennetia.pixall_free.threadobject;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.MyWebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Sends one photo file to every browser on the projector page as the text
 * {"title": file_title, "image": base64 of the file}, then reports 1041 with page_no.
 */
public class SendImageWithBase64Str extends BasicThreadObject{
	public static final String LOG_TAG = "photoviewer.SendImageWithBase64Str";
	private Context context = null;
	private int page_no = 0;
	private String file_title = null;
	private String album_id = null;
	private String file_path = null;

	public SendImageWithBase64Str(Handler hnd, Context contxt, int page_no, String file_title, String album_id, String file_path)
	{
		super(hnd);
		this.context = contxt;
		this.page_no = page_no;
		this.file_title = file_title;
		this.album_id = album_id;
		this.file_path = file_path;
	}
	@Override
	public void runTask() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream is = new FileInputStream(file_path);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1)
				bytes.write(buffer, 0, count);
		} finally {
			is.close();
		}

		JSONObject json = new JSONObject();
		// A null title is sent as an empty string, so the page always gets a title field.
		json.put("title", file_title == null ? "" : file_title);
		// NO_WRAP keeps the base64 text on one line without inserted line breaks.
		json.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		// Only browsers connected at this moment receive the text, and the success is reported
		// whether or not any were connected.
		MyWebSocketServer.getInstance().broadcast(json.toString());

		handleSuccess(Constant.MSG_SEND_IMAGE_WITH_BASE64_STRING, Integer.valueOf(page_no));
	}
}
