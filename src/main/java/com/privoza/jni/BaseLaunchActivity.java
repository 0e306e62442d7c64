/*
 * Shows a splash video on launch and then hands over to the environment check screen. onCreate
 * stores the activity in the static instance and calls initMain, which records the screen size,
 * plays the bundled clip and moves on when playback completes. If playback fails, a logo layout is
 * shown and a background thread waits two seconds before moving on. Both paths end in forwardTo,
 * and onStop stops the logo view's thread and finishes the activity.
 */
package com.privoza.jni;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.VideoView;

import com.privoza.view.CommonVal;
import com.privoza.view.MyView;
import com.fenvovio.xianmojue.ol.R;

public class BaseLaunchActivity extends Activity {
	public static final String TAG = "huanxian";
	private VideoView videoView;
	public static BaseLaunchActivity instance;
	public MyView myView = null;
	/**
	 * Message code 1 reruns initMain through the static instance, which rebuilds the layout and
	 * restarts the video; other codes are ignored.
	 */
	public Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				instance.initMain();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on its own thread, started by the error listener, so the two-second sleep does not
	 * block the UI; an interrupt restores the flag and still forwards at once.
	 */
	Runnable logo = new Runnable() {
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
			
			forwardTo();
		}
	};

	/**
	 * Finishing after starting the next screen removes the splash from the back stack, so Back
	 * does not return to it.
	 */
	public void forwardTo() {
		Intent intent = new Intent(this, CheckEnvActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Maps 1 to the update progress layout and 2 to its progress bar id; any other code yields 0.
	 */
	public int getGenId(int id) {
		int value = 0;

		switch (id) {
		case 1:
			value = R.layout.softupdate_progress;
			break;
		case 2:
			value = R.id.update_progress;
			break;
		}

		return value;
	}

	/**
	 * Maps numeric codes to localized strings; codes without a case return null.
	 */
	public String getStringValues(int value) {
		String str = null;

		switch (value) {
		case 1:
			str = getString(R.string.downurl);
			break;
		case 2:
			str = getString(R.string.updateurl);
			break;
		case 3:
			str = getString(R.string.soft_update_title);
			break;
		case 4:
			str = getString(R.string.soft_update_info);
			break;
		case 5:
			str = getString(R.string.soft_update_updatebtn);
			break;
		case 6:
			str = getString(R.string.soft_update_later);
			break;
		case 7:
			str = getString(R.string.soft_net_title);
			break;
		case 8:
			str = getString(R.string.soft_net_info);
			break;
		case 9:
			str = getString(R.string.soft_version_info);
			break;
		case 10:
			str = getString(R.string.soft_updating);
			break;
		case 11:
			str = getString(R.layout.softupdate_progress);
			break;
		case 12:
			str = getString(R.string.soft_update_cancel);
			break;
		case 16:
			str = getString(R.string.up_info);
			break;
		}

		return str;
	}

	/**
	 * 界面初始化
	 */
	public void initMain() {

		// 屏幕尺寸获取
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size goes into shared static fields read elsewhere, so it is stored before the
		// layout is inflated.
		CommonVal.screenWidth = dm.widthPixels;
		CommonVal.screenHeight = dm.heightPixels;
		setContentView(R.layout.main);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		videoView = (VideoView) findViewById(R.id.video);
		// Builds an android.resource URI from the package name and raw resource id so VideoView
		// can play the bundled clip.
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.open_480x320;
		videoView.setVideoURI(Uri.parse(uri));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				forwardTo();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				setContentView(R.layout.logo);
				myView = (MyView) findViewById(R.id.myview);
				new Thread(logo).start();
				// Returning true marks the error as handled, so the player shows no error dialog
				// of its own and does not call the completion listener.
				return true;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.instance.initMain();
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	protected void onStop() {
		super.onStop();
		// myView is set only on the error path, hence the null check; finishing here means leaving
		// the splash ends it rather than pausing it.
		if (null != myView)
			myView.stopThread();
		finish();
	};
}
