package com.privoza.util;

import android.os.Environment;
import android.os.StatFs;

import com.util.game.FileCheck;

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
		FileCheck.deleteAllFiles(new File(folder));
	}
}
