/*
 * The constructor asks the server for the file's length; download preallocates the file to that
 * length, splits it into threadNum byte ranges and fetches each range on its own thread with an
 * HTTP Range request, writing at the range's offset. The threads share downloadSize under a lock
 * on this downloader, while each fills only its own slot of parts. A failure is kept for the
 * calling thread to rethrow once every thread has joined, and only then are the full size and the
 * per-part counts reported.
 */
package com.privoza.network;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载: saves the file at url in saveDir under the url's last path segment, fetched in
 * threadNum parts by HTTP ranges.
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private int fileSize = 0;
	private int downloadSize = 0;

	/**
	 * Asks the server for the file's size, 0 when it cannot say; download then fails.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, int type) {
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		this.threadNum = threadNum;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the length is unknown; clamping it to 0 makes
				// download refuse.
				fileSize = Math.max(conn.getContentLength(), 0);
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.i(TAG, downloadUrl + ": " + e.getMessage());
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Downloads the parts on threads of their own and waits for them, reporting the running
	 * total; throws when the file cannot be had or a part fails.
	 */
	public void download(final DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			throw new IOException("cannot download " + downloadUrl);
		}
		saveFile.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		// Ceiling division: 10 bytes over 3 threads gives 4-byte parts 0-3, 4-7 and 8-9.
		final int block = (fileSize + threadNum - 1) / threadNum;
		final int[] parts = new int[threadNum];
		final Exception[] failure = new Exception[1];
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int part = i;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadPart(part * block, Math.min(fileSize, (part + 1) * block) - 1, parts, part, listener);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		listener.onDownloadSize(downloadSize);
		listener.onDownloadSize(parts);
	}

	private void downloadPart(int start, int end, int[] parts, int part, DownloadProgressListener listener) throws IOException {
		// More threads than bytes leaves trailing parts empty: 2 bytes over 3 threads gives part 2
		// the range 2-1.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// Only 206 is accepted; a server that ignores Range and answers 200 fails the part.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException(downloadUrl + " answered " + conn.getResponseCode() + " to a range");
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			file.seek(start);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				file.write(buf, 0, n);
				parts[part] += n;
				synchronized (this) {
					downloadSize += n;
					// Reaching the full size is not reported here; download reports it once, after
					// the join.
					if (downloadSize < fileSize) {
						listener.onDownloadSize(downloadSize);
					}
				}
			}
		} finally {
			file.close();
			in.close();
			conn.disconnect();
		}
		// A part must bring its whole range, end - start + 1 bytes, for example 4 bytes for 0-3.
		if (parts[part] != end - start + 1) {
			throw new IOException(downloadUrl + ": part " + part + " came short");
		}
	}
}
