/*
 * Records voice clips into numbered .amr files in a fixed folder on external storage through a
 * shared SoundMeter, and plays them back by number. init must run first: it creates the meter and
 * empties the folder, so clips from an earlier run are removed. startRecord names each clip by a
 * counter that starts at 0, so the first clip is 0.amr and playRecord(0) plays it.
 */
package com.util.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.privoza.util.MyUtil;

import java.io.File;
import java.io.IOException;

public class RecordUtil {
	private static SoundMeter mSensor;
	private static final String savePath = "/huanxian/record/";
	private static Context sContext;
	private static int tempStep;
	private static boolean isShosrt = false;
	private static MediaPlayer mediaPlayer;
	private static String voiceName;

	private static void clearRecordCache() {
		String rootPath = Environment.getExternalStorageDirectory() + savePath;
		MyUtil.delAllFile(rootPath);
	}

	/**
	 * Uses external storage when it is mounted and the system root directory otherwise, creating
	 * the folder if needed; playRecord always reads from external storage.
	 */
	private static String getRoute() {
		String base = "";
		String route;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			base = Environment.getExternalStorageDirectory().getPath();
		else
			base = Environment.getRootDirectory().getPath();
		route = base + savePath;

		File file = new File(route);
		if (!file.exists()) {
			file.mkdirs();
		}
		return route;
	}

	public static String getSDPath() {
		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		if (path != null && path.substring(path.length() - 1).equals("/")) {
			return path.substring(0, path.length() - 1);
		}
		return path;
	}

	public static void init(Context context) {
		sContext = context;
		mSensor = new SoundMeter();
		clearRecordCache();
	}

	public static void playRecord(int num) {
		Log.i("xixihaha", "playRecord");
		// Any previous player is released before a new one is made, so only one clip plays at a
		// time; playback errors are only printed.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(Environment
					.getExternalStorageDirectory() + savePath + num + ".amr");
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void recordStop() {
		Log.i("xixihaha", "recordStop");
		// Stop is skipped when the meter already reports stopped.
		if (!mSensor.isStop()) {
			mSensor.stop();
		}
	}

	private static void start(String fileName) {
		mSensor.start(getRoute(), fileName);
	}

	public static void startRecord() {
		Log.i("xixihaha", "startRecord");
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(sContext, "No SDCard", Toast.LENGTH_LONG).show();
			return;
		}
		// The name is taken before the counter increments, so the sequence runs 0.amr, 1.amr, and
		// so on.
		voiceName = tempStep + ".amr";
		tempStep++;
		start(voiceName);
	}
}
