/*
 * Starts the shared WebSocket server singleton on a background thread, printing any exception
 * thrown at startup.
 */
package com.fennetia.pixall_free.datalayer;

import android.os.AsyncTask;

import com.fennetia.pixall_free.util.MyWebSocketServer;

public class AsyncTaskStartServer extends AsyncTask<String, Void, String> {

	private static final String LOG_TAG = "photoviewer.AsyncTaskStartServer";

	@Override
	protected String doInBackground(String... arg0) {
		try {
			MyWebSocketServer.getInstance().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns null; callers get no result.
		return null;
	}
}
