package com.privoza.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MyUtil {

	/**
	 * SD卡剩余空间, in MB.
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}

	/**
	 * 删除文件夹里的所有文件: everything inside folder goes, the folder itself stays.
	 */
	public static void delAllFile(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}
}
