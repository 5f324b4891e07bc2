/*
 * Starts an embedded HTTP server that serves the projector page to browsers on the same network.
 * startThread builds and starts the server on a new thread and returns at once. The resulting
 * HttpServer is stored in a field written from that thread. Each call builds a new server on the
 * same port, and the field keeps the last one.
 */
package com.fennetia.pixall_free.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

/**
 * The projector's page server: answers every request on SETTING_WEB_SERVER_PORT, on all
 * interfaces, through PageHandler. It runs in a background (daemon) thread; when the port cannot
 * be bound, for example because an earlier start still holds it, the failure is only logged.
 */
public class MyWebServer {
	private static final String LOG_TAG = "photoviewer.MyWebServer";

	private Context context = null;
	private Handler handler = null;
	/**
	 * Written by the start thread, not by the caller, and null until that thread has run.
	 */
	private HttpServer server = null;

	public MyWebServer(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void startThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// No local address is set, so the socket listens on every interface.
				server = ServerBootstrap.bootstrap()
						.setListenerPort(Constant.SETTING_WEB_SERVER_PORT)
						// a restart can bind while the last run's connections wait to close
						.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
						.setServerInfo("PhotoViewer/1.0")
						.registerHandler("*", new PageHandler(context))
						.create();
				// The "*" pattern above sends every request path to PageHandler, and
				// "PhotoViewer/1.0" is sent as each response's Server header.
				try {
					server.start();
					Log.d(LOG_TAG, "web server started on port "
							+ Constant.SETTING_WEB_SERVER_PORT);
				} catch (IOException e) {
					Log.e(LOG_TAG, "web server could not start on port "
							+ Constant.SETTING_WEB_SERVER_PORT, e);
				}
			}
		}, "MyWebServer");
		// The listener and worker threads created from this thread are daemons too.
		t.setDaemon(true);
		// Returns at once; the server starts, or fails to, later on the new thread.
		t.start();
	}
}
