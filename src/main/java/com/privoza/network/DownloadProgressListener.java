package com.privoza.network;

public interface DownloadProgressListener {
	/** The bytes downloaded so far; the file's full size is reported once, when it is complete. */
	void onDownloadSize(int size);

	/** The bytes each part brought, once the download is complete. */
	void onDownloadSize(int[] size);
}
