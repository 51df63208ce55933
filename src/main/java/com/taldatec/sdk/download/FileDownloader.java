/*
 * Downloads one URL into a file using several threads, each fetching its own byte range, and keeps
 * per-thread progress in the database so a later call can resume. download() probes the size and
 * picks the file name. It then either reloads the logged progress or resets it and preallocates
 * the file, starts the DownloadThreads and polls them every 500 ms. The threads and the poller
 * share mData through synchronized helpers, and share mStop and mError through volatile fields. A
 * stop, or an error in any thread, ends every thread's read loop.
 */
package com.taldatec.sdk.download;

import android.content.Context;
import android.util.Log;

import com.taldatec.sdk.db.DBManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程断点下载：文件按线程数分段，用Range请求各自下载，进度记在filedownlog表中
 */
public class FileDownloader {
	private static final String TAG = "lksdk/download";
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_DONE = 2;

	private Context mContext;
	private String mDownloadUrl;
	private File mSaveDir;
	private File mSaveFile;
	private int mThreadCount;
	private int mFileSize = 0;
	/**
	 * Bytes per thread, rounded up, so the last thread may get fewer.
	 */
	private int mBlock;
	/** 每条线程(1起)已下载的长度 */
	private Map<Integer, Integer> mData = new HashMap<Integer, Integer>();
	private volatile boolean mStop = false;
	/**
	 * The last IOException raised by a download thread; the poller stops the others and rethrows
	 * it.
	 */
	private volatile IOException mError;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadCount) {
		mContext = context;
		mDownloadUrl = downloadUrl;
		mSaveDir = saveDir;
		mThreadCount = threadCount;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public File getFile() {
		return mSaveFile;
	}

	public void stopThread() {
		mStop = true;
	}

	public void download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response " + conn.getResponseCode());
			}
			// getContentLength() gives -1 when the server sends no length, and the check below
			// turns that into an error.
			mFileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (mFileSize <= 0) {
			throw new IOException("unknown file size");
		}
		// The file name is the last path segment without the query, so "a/b/game.apk?v=2" gives
		// "game.apk"; a URL ending in '/' falls back to download.apk.
		String name = mDownloadUrl;
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "download.apk";
		}
		if (!mSaveDir.exists()) {
			mSaveDir.mkdirs();
		}
		mSaveFile = new File(mSaveDir, name);
		// Ceiling division: 10 bytes over 3 threads gives a block of 4, so the ranges are 0-3, 4-7
		// and 8-9.
		mBlock = (mFileSize + mThreadCount - 1) / mThreadCount;

		DBManager dbManager = new DBManager(mContext);
		try {
			Map<Integer, Integer> logged = dbManager.getData(mDownloadUrl);
			// Resumes only if a length is logged for every thread and the file on disk already has
			// the full size. Otherwise the log is cleared, every thread restarts at 0 and the file
			// is recreated.
			if (logged.size() == mThreadCount && mSaveFile.length() == mFileSize) {
				mData.putAll(logged);
			} else {
				dbManager.delete(mDownloadUrl);
				for (int i = 1; i <= mThreadCount; i++) {
					mData.put(i, 0);
				}
				dbManager.save(mDownloadUrl, mData, String.valueOf(STATE_DOWNLOADING));
				RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
				// Preallocating to the full size lets each thread seek straight to its own offset,
				// and it is the length that the resume check above compares against.
				file.setLength(mFileSize);
				file.close();
			}

			DownloadThread[] threads = new DownloadThread[mThreadCount];
			for (int i = 1; i <= mThreadCount; i++) {
				threads[i - 1] = new DownloadThread(i);
				threads[i - 1].start();
			}

			boolean finished = false;
			// Each pass saves a snapshot of progress, so a stopped download keeps its last logged
			// lengths for a resume.
			while (!finished && !mStop && mError == null) {
				Thread.sleep(500);
				finished = true;
				for (DownloadThread thread : threads) {
					if (thread.isAlive()) {
						finished = false;
					}
				}
				dbManager.update(mDownloadUrl, snapshot());
				// Progress is reported only while threads are running; completion gets a single
				// STATE_DONE call below.
				if (listener != null && !finished) {
					listener.onDownloadSize(getDownloadSize(), STATE_DOWNLOADING);
				}
			}
			if (mError != null) {
				// Stopping makes the remaining threads leave their read loops before the error is
				// rethrown.
				mStop = true;
				throw mError;
			}
			// When stopped by stopThread(), neither branch runs: download() returns normally and
			// the logged progress stays for the next call.
			if (finished) {
				// All threads ended but the sum is short, so some range came back incomplete.
				if (getDownloadSize() != mFileSize) {
					throw new IOException("incomplete download");
				}
				dbManager.delete(mDownloadUrl);
				Log.i(TAG, "download done: " + mSaveFile);
				if (listener != null) {
					listener.onDownloadSize(getDownloadSize(), STATE_DONE);
				}
			}
		} finally {
			dbManager.closeDB();
		}
	}

	/**
	 * The copy is taken under the lock, so the database write never iterates the map while threads
	 * update it.
	 */
	private synchronized Map<Integer, Integer> snapshot() {
		return new HashMap<Integer, Integer>(mData);
	}

	private synchronized int getDownloadSize() {
		int size = 0;
		for (int length : mData.values()) {
			size += length;
		}
		return size;
	}

	private synchronized int getThreadLength(int threadId) {
		return mData.get(threadId);
	}

	private synchronized void addThreadLength(int threadId, int length) {
		mData.put(threadId, mData.get(threadId) + length);
	}

	private class DownloadThread extends Thread {
		private int mThreadId;

		DownloadThread(int threadId) {
			mThreadId = threadId;
		}

		@Override
		public void run() {
			// Starts after the bytes this thread already has: with a block of 4 and 2 bytes
			// logged, thread 2 resumes at offset 6. The range ends at its block end or at the last
			// byte of the file.
			int start = mBlock * (mThreadId - 1) + getThreadLength(mThreadId);
			int end = Math.min(mBlock * mThreadId, mFileSize) - 1;
			// Nothing is left in this range. That happens for a segment finished before a resume,
			// or for a thread past the file: 2 bytes over 3 threads gives block 1, and thread 3
			// gets start 2, end 1.
			if (start > end) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile file = null;
			try {
				conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Only a 206 partial response is accepted; a server that ignores Range and answers
				// 200 counts as a failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range not served: " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				file = new RandomAccessFile(mSaveFile, "rw");
				file.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				// Checked before each read, so stopThread() or another thread's error takes effect
				// within one buffer.
				while (!mStop && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					addThreadLength(mThreadId, len);
				}
				in.close();
			} catch (IOException e) {
				Log.i(TAG, "thread " + mThreadId + " failed: " + e);
				// Only the latest failure is kept, and the poller sees it on its next pass.
				mError = e;
			} finally {
				try {
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
