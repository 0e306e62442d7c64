/*
 * Extracts every entry of a zip under a destination folder, copying through one buffer of the
 * given size that all entries reuse.
 */
package com.privoza.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	private final int bufferSize;

	public ZipUtil(Context context, int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * 解压: every entry of the zip goes under destDir, folders made as needed. An error ends the
	 * extraction.
	 */
	public void unZip(String zipPath, String destDir) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				byte[] buf = new byte[bufferSize];
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					File out = new File(destDir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// A file may come before its folder's entry, or have none, so its parents are
					// made here too.
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					for (int n; (n = in.read(buf)) > 0;) {
						os.write(buf, 0, n);
					}
					os.close();
					in.close();
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
