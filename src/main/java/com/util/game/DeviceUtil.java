/*
 * Provides static Android helpers for device identity, external storage paths, the app version,
 * installing an APK and appending to a log file. Every helper that reads the shared Context needs
 * init to have run first; otherwise it throws NullPointerException.
 */
package com.util.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * 设备通用
 */
public class DeviceUtil {

	private static Context sContext;

	/**
	 * 获取安装包路径
	 */

	public static String getAPKPath() {
		return sContext.getApplicationInfo().sourceDir;

	}

	/**
	 * 获取设备身份IMIE，如果没有IMIE卡的设备，获取机器ID，并附加随机UUID
	 */
	public static String getDeviceId() {
		// The id comes from a fallback chain: first the telephony id, then ANDROID_ID, then
		// "NoDevice". A fresh random UUID is appended on every call, so two calls never return the
		// same string; a device with no id gives "NoDevice" followed by a 36-character UUID.
		String imie = null;
		try {
			TelephonyManager tm = (TelephonyManager) sContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			imie = tm.getDeviceId();
		} catch (Throwable throwable) {
		}
		if (imie == null || imie.equals("")) {
			imie = Settings.System.getString(sContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (imie == null || imie.equals(""))
			imie = "NoDevice";
		return imie + UUID.randomUUID().toString();
	}

	/**
	 * 获取设备身份IMIE，获取不到时生成随机编号
	 */
	public static String getDeviceId_czy() {
		String imie = null;

		try {
			TelephonyManager tm = (TelephonyManager) sContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			imie = tm.getDeviceId();
		} catch (Throwable t) {
		}

		// Only null triggers the fallback here, so an empty telephony id is returned as is, unlike
		// in getDeviceId.
		if (imie == null) {
			Random random = new Random(System.currentTimeMillis());
			long millis = System.currentTimeMillis();
			String tempTime = millis + "";
			String tempRandom = "";
			// Draws until the absolute value has exactly 9 digits. Integer.MIN_VALUE stays
			// negative under Math.abs and its 11 characters are rejected too. The 9 digits plus
			// the first 6 digits of the current millis give a 15-character id.
			do {
				tempRandom = String.valueOf(Math.abs(random.nextInt()));
			} while (tempRandom.length() != 9);
			imie = tempRandom + tempTime.substring(0, 6);
		}

		return imie;
	}

	/**
	 * 获得SD卡目录
	 */
	public static String getSDPath() {
		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Falls back to a fixed path when external storage is not mounted; a single trailing slash
		// is removed from the real path.
		if (path == null) {
			path = "/storage/emulated/0";
		} else if (path.substring(path.length() - 1).equals("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public static int getVersionCode() {
		// Returns 1 if the package lookup fails.
		int ver = 1;
		ApplicationInfo app = sContext.getApplicationInfo();
		try {
			PackageManager pmd = sContext.getPackageManager();
			ver = pmd.getPackageInfo(app.packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	public static String getVersionName() {
		// Returns an empty string if the package lookup fails.
		String vs = "";
		try {
			vs = sContext.getPackageManager().getPackageInfo(
					sContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vs;
	}

	public static void init(Context context) {
		sContext = context;
	}

	private static void installApk(String Path) {
		// Does nothing if the file is missing. Otherwise it opens the package installer on a file
		// URI and then ends this app's own process.
		File file = new File(Path);
		if (!file.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + Path),
				"application/vnd.android.package-archive");
		sContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Appends one line to a fixed log file in this order: the timestamp, five spaces, msg, a run
	 * of equals signs, msg2, and a newline. writeBytes keeps only the low byte of each char of the
	 * time and msg, while msg2 is written with the platform default charset.
	 */
	public static void writeFileToSD(String msg, String msg2) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile",
					"SD card is not avaiable/writeable right now."); // 判断手机状态
			return;
		}

		try {
			String pathName = "/sdcard/"; // 路径
			String fileName = "liaozhai.log"; // 文件名
			File path = new File(pathName); // 创建File对象path
			File file = new File(pathName + fileName); // 创建File对象file

			if (!path.exists()) { // 若path对象中描述的路径不存在
				Log.d("TestFile", "Create the path:" + pathName); // 显示提示信息“创建路径”
				path.mkdir(); // 创建创建以path命名的文件夹或目录
			}
			if (!file.exists()) { // 若file对象中描述的文件不存在
				Log.d("TestFile", "Create the file:" + fileName); // 显示提示信息“创建文件”
				file.createNewFile(); // 创建以file命名的文件
			}

			RandomAccessFile randomFile = new RandomAccessFile(file, "rw"); // 创建随机访问文件对象
			randomFile.seek(file.length()); // 从文件尾写入
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()); // 获得当前系统时间
			randomFile.writeBytes(time + "     "); // 写入时间
			randomFile.writeBytes(msg + "============"); // 写入提示信息
			randomFile.write(msg2.getBytes()); // 写入数据
			randomFile.writeBytes("\n");
			randomFile.close(); // 关闭文件访问对象
		} catch (Exception e) {
			Log.e("TestFile", "Error on writeFilToSD.");
		} // 写入异常

	}
}
