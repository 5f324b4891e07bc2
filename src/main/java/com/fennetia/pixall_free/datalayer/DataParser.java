/*
 * Queues requests tagged with a source id and sends them from one low-priority background thread.
 * addData pushes onto a shared stack and wakes the loader, which pops the newest entry first, so
 * requests run in LIFO order. The first addData call starts the loader thread, which then waits on
 * the stack's monitor whenever the stack is empty. Only entries whose source id matches the
 * Facebook constant are sent, by passing their url to the network controller; entries with any
 * other id are popped and dropped.
 */
package com.fennetia.pixall_free.datalayer;

import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.NetworkController;

import java.util.Stack;

public class DataParser {

	private static final String LOG_TAG = "photoviewer.DataParser";

	FileLoader loaderThread;
	FilePool filePool;

	private static DataParser _instance;

	public DataParser() {
		loaderThread = new FileLoader();
		filePool = new FilePool();
		loaderThread.setPriority(Thread.MIN_PRIORITY);
	}

	public static synchronized DataParser getInstance() {
		if (_instance == null) {
			_instance = new DataParser();
		}
		return _instance;
	}

	public void addData(int source_id, String user_id, String album_id,
			String url) {
		synchronized (filePool.pool) {
			filePool.pool.push(new FileInfo(source_id, user_id, album_id, url));
			filePool.pool.notifyAll();
		}
		// Starts the loader only once; a second start on the same thread would throw
		// IllegalThreadStateException.
		if (loaderThread.getState() == Thread.State.NEW)
			loaderThread.start(); // start thread
	}

	private class FileInfo {
		public int source_id;
		public String user_id;
		public String album_id;
		public String url;

		public FileInfo(int source_id, String user_id, String album_id,
				String url) {
			this.source_id = source_id;
			this.user_id = user_id;
			this.album_id = album_id;
			this.url = url;
		}
	}

	class FilePool {
		private Stack<FileInfo> pool = new Stack<FileInfo>();
	}

	class FileLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {

					// thread waits until there are entries in the
					// queue to be retrieved
					synchronized (filePool.pool) {
						if (filePool.pool.size() == 0)
							filePool.pool.wait();
					}

					// The loop ends only when the thread is interrupted, either while waiting or
					// at the check at the bottom.
					if (filePool.pool.size() != 0) {
						FileInfo latestfile = null;
						synchronized (filePool.pool) {
							try {
								latestfile = filePool.pool.pop();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (latestfile != null) {
							
							switch (latestfile.source_id) {
							case Constant.SOURCE_ID_FACEBOOK:
								NetworkController.send_request(latestfile.url);
								break;
							}
						}
					}

					// allows thread to exit

					if (Thread.interrupted())
						throw new InterruptedException();
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
