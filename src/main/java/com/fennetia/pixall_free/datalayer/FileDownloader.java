/*
 * Holds a download queue served by three low-priority worker threads that share one stack. addFile
 * and pushFile enqueue only while auto-download is enabled in the shared settings, and otherwise
 * drop the request. pushFile puts the entry on top so it is taken next, while addFile inserts it
 * at index 0, the bottom, so it is taken after everything already queued. The first enqueue starts
 * all three workers, which wait on the stack's monitor when it is empty and each pop the top
 * entry.
 */
package com.fennetia.pixall_free.datalayer;

import com.fennetia.pixall_free.util.SharedData;

import java.util.Stack;

public class FileDownloader {

	private static final String LOG_TAG = "photoviewer.FileDownloader";

	FileLoader loaderThread;
	FileLoader loaderThread2;
	FileLoader loaderThread3;
	FilePool filePool;

	private static FileDownloader _instance;

	public FileDownloader() {
		loaderThread = new FileLoader();
		loaderThread2 = new FileLoader();
		loaderThread3 = new FileLoader();
		filePool = new FilePool();
		loaderThread.setPriority(Thread.MIN_PRIORITY);
		loaderThread2.setPriority(Thread.MIN_PRIORITY);
		loaderThread3.setPriority(Thread.MIN_PRIORITY);
	}

	public static synchronized FileDownloader getInstance() {
		if (_instance == null) {
			_instance = new FileDownloader();
		}
		return _instance;
	}

	public synchronized void addFile(int source_id, String photo_id, String user_id,
			String album_id, String url, int media_type) {
		if (SharedData.isAutoDownload()) {
			synchronized (filePool.pool) {
				// Index 0 is the stack's bottom: with A then B pushed, adding C gives C, A, B, and
				// the workers pop B, then A, then C.
				filePool.pool.add(0, new FileInfo(source_id, photo_id, user_id,
						album_id, url, media_type));
				// notifyAll wakes every waiting worker; any worker that finds the stack already
				// drained falls through and loops back to wait.
				filePool.pool.notifyAll();
			}
			// Only the first thread's state is checked; the three threads are always started
			// together, so this one check covers all of them.
			if (loaderThread.getState() == Thread.State.NEW) {
				loaderThread.start(); // start thread
				loaderThread2.start();
				loaderThread3.start();
			}
		}
	}
	
	public synchronized void pushFile(int source_id, String photo_id, String user_id,
			String album_id, String url, int media_type) {
		if (SharedData.isAutoDownload()) {
			synchronized (filePool.pool) {
				filePool.pool.push(new FileInfo(source_id, photo_id, user_id,
						album_id, url, media_type));
				filePool.pool.notifyAll();
			}
			if (loaderThread.getState() == Thread.State.NEW) {
				loaderThread.start(); // start thread
				loaderThread2.start();
				loaderThread3.start();
			}
		}
	}

	private class FileInfo {
		public int source_id;
		public String photo_id;
		public String user_id;
		public String album_id;
		public String url;
		public int media_type;

		public FileInfo(int source_id, String photo_id, String user_id,
				String album_id, String url, int media_type) {
			this.source_id = source_id;
			this.photo_id = photo_id;
			this.user_id = user_id;
			this.album_id = album_id;
			this.url = url;
			this.media_type = media_type;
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

					// thread waits until there are files in the
					// queue to be retrieved
					synchronized (filePool.pool) {
						if (filePool.pool.size() == 0)
							filePool.pool.wait();
					}

					// Workers exit only when interrupted while waiting or at the interrupt check
					// below.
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
							int media_type = latestfile.media_type;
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
