/*
 * Hosts the native game engine and bridges it to platform services. Native libraries load when the
 * class loads. onCreate then sets up file checks, device and voice helpers, analytics, the JniUtil
 * download helper and a third-party platform object loaded by class name through reflection, and
 * finally starts and binds a notification service. The static methods work through the static
 * instance set in onCreate, mostly forwarding account, payment and community calls to thirdPlat.
 * Lifecycle callbacks are forwarded to thirdPlat the same way, with analytics pause and resume
 * alongside.
 */
package com.privoza.jni;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.privoza.push.INotificationService;
import com.privoza.push.NotificationService;
import com.privoza.thirdplat.IThirdPlat;
import com.privoza.util.GlobleDefine;
import com.umeng.analytics.game.UMGameAgent;
import com.util.game.DeviceUtil;
import com.util.game.FileCheck;
import com.util.game.VoiceRecordUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	protected static final String TAG = "huanxian";
	/** JniUtil's downloads report here: 6 a resource zip finished, 7 a config file finished. */
	public Handler innerhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				JniUtil ju = JniUtil.instance;
				ju.saveDownId();
				if (ju.nowDownid >= ju.nowMaxid) {
					ju.uzipRes();
					ju.clearRes();
					ju.initOk();
				}
			}
		}
	};
	/**
	 * Null until the service connection delivers the binder, which is why every call through it
	 * first checks for null.
	 */
	private INotificationService iNotificationService;
	protected static GameActivity instance;
	/**
	 * Holds the same object as instance, typed as Context for getContext; it is set before the
	 * helpers initialised in onCreate.
	 */
	public static Context STATIC_REF = null;
	public IThirdPlat thirdPlat;

	static {
		// The support libraries are loaded before the game library, in this order, when the class
		// is first used.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("iconv");
		System.loadLibrary("liaozhai_client");
	}

	/**
	 * This and the other static platform calls go through instance.thirdPlat, so they rely on
	 * onCreate having set instance and loaded the platform object.
	 */
	public static void Logout() {
		instance.thirdPlat.Logout();
	};

	public static void clearAuthCode() {
		instance.thirdPlat.clearAuthCode();
	};

	public static void doLogin() {
		instance.thirdPlat.doLogin();
	};

	public static void exit() {
		instance.thirdPlat.exit();
	};

	public static String getAuthCode() {
		return instance.thirdPlat.getToken();
	};

	public static Context getContext() {
		return GameActivity.STATIC_REF;
	}

	public static String getDid() {
		return instance.getDeviceId_2();
	};

	public static boolean getIsNeedExit() {
		return instance.thirdPlat.getIsNeedExit();
	}

	public static int getMarkLogout() {
		return instance.thirdPlat.getMarkLogout();
	}

	public static int getMid() {
		return instance.thirdPlat.getUid();
	}

	/**
	 * Returns the absolute external storage path, or an empty string when storage is not mounted;
	 * one trailing slash is removed, so "/mnt/sdcard/" becomes "/mnt/sdcard".
	 */
	public static String getSDPath() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdPath = "";
		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// 去掉最后一个斜杆，以免fopen使用路径时出错
		return sdPath.endsWith("/") ? sdPath.substring(0, sdPath.length() - 1) : sdPath;
	}

	public static void getUserInfo(String userName, String serverName, String regTime, int level, int serverId) {
		// The level goes to analytics first; the platform object then receives the same details in
		// a different argument order.
		UMGameAgent.setPlayerLevel(level);
		instance.thirdPlat.getUserInfo(userName, level, serverId, serverName, regTime);
	};

	public static void getVip(int vip) {
		instance.thirdPlat.setVip(vip);
	};

	public static void goBBS(String url, String token) {
		instance.thirdPlat.goBBS(url, token);
	}

	public static void goPay(int money, int serverId, int type) {
		instance.thirdPlat.goPay(money, serverId, type);
	}

	public static void goPay(String url) {
		instance.thirdPlat.goPay(url);
	}

	public static void goShequ(String url, String token) {
		instance.thirdPlat.goShequ(url, token);
	}

	public static void goUserTick(String url, String token) {
		instance.thirdPlat.goUserTick(url, token);
	}

	@SuppressLint("NewApi")
	private void hideNavigationBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			// 沉浸式全屏，隐藏导航栏和状态栏
			this.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide
																	 // nav
																	 // bar
							View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void print(String content) {
		// Logs only when the debug flag is on, so messages from requestHttp and openFile appear
		// only then.
		if (GlobleDefine.isDebug) {
			Log.i(TAG, content);
		}
	}

	/**
	 * Issues a default GET and returns the body with each line ended by a carriage return, so a
	 * two-line reply "a\nb" becomes "a\rb\r". Because ret is set only after the whole body is
	 * read, any exception is printed and an empty string is returned.
	 */
	public static String requestHttp(String url) {
		String ret = "";

		try {
			print("url:" + url);
			URL aurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer contentBuffer = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				contentBuffer.append(line);
				contentBuffer.append("\r");
			}
			in.close();
			ret = contentBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static void sTplatFormPay(int _iRmbPrice, String _sOrderID) {
	}

	public static void setMarkLogout() {
		instance.thirdPlat.setMarkLogout();
	}

	public static void setTokenAndUid(String token, String uid) {
		instance.thirdPlat.setTokenAndUid(token, uid);
	}

	public static void shareToWeibo(String string) {
		instance.showShare(false, "SinaWeibo");
	}

	private void showShare(boolean silent, String platform) {
	}

	/**
	 * Forwards a message to the bound service when connected; before binding completes the call
	 * does nothing, and any failure is only logged.
	 */
	public void addNotificationMessage(String title, String url, int id, boolean refresh) {
		if (iNotificationService != null) {
			Log.v("lz", "invoke add message");
			try {
				this.iNotificationService.invokeAddMessage(title, url, id, refresh);
			} catch (Exception e) {
				Log.v("lz", "interface is null");
			}
		}
	}

	/**
	 * Falls back to a generated id when the telephony service reports none: a 9-digit positive
	 * random number followed by the first 6 digits of the current millisecond time, 15 digits in
	 * all. Math.abs of Integer.MIN_VALUE stays negative, and numbers that are too short or too
	 * long fail the length test, so the loop draws again until it has exactly nine digits. The id
	 * is not stored, so each such call produces a new one.
	 */
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();

		if (deviceId == null) {
			Random random = new Random(System.currentTimeMillis());
			long currentTime = System.currentTimeMillis();
			String timeStr = currentTime + "";
			String randomString;
			do {
				randomString = random.nextInt() + "";
				randomString = Math.abs(Integer.parseInt(randomString)) + ""; // 取正数
			} while (randomString.length() != 9);

			deviceId = randomString + timeStr.substring(0, 6);
			Log.i(TAG, "deviceId:" + deviceId);
		}

		Log.i(TAG, "deviceId:" + deviceId);

		return deviceId;
	}

	/**
	 * Uses the same codes as the launch activity's version, but resolves them by name at run time
	 * through getResourceId.
	 */
	public int getGenId(int id) {
		int value = 0;

		switch (id) {
		case 1:
			value = this.getResourceId(3, "softupdate_progress");
			break;
		case 2:
			value = this.getResourceId(2, "update_progress");
			break;
		}

		return value;
	}

	/**
	 * Chooses the resource type from the code: 0 string, 1 drawable, 2 id, 3 layout, and drawable
	 * for anything else. getIdentifier returns 0 when no resource of that name and type exists.
	 */
	public int getResourceId(int id, String name) {
		String type = "drawable";

		switch (id) {
		case 0:
			type = "string";
			break;
		case 1:
			type = "drawable";
			break;
		case 2:
			type = "id";
			break;
		case 3:
			type = "layout";
			break;
		}

		return getResources().getIdentifier(name, type, this.getPackageName());
	}

	public int getResourceId(String name) {
		return getResources().getIdentifier(name, "string", this.getPackageName());
	}

	/**
	 * Builds the share payload: notification icon and title, plus text joined from the share
	 * title, app name and share body strings; platform is added only when non-null.
	 */
	protected Intent getShareIntent(boolean silent, String platform) {
		Intent intent = new Intent();
		intent.putExtra("notif_icon", this.getResourceId(1, "ic_launcher"));
		intent.putExtra("notif_title", getString(this.getResourceId("app_name")));
		intent.putExtra("text", getString(this.getResourceId("share_title")) + getString(this.getResourceId("app_name")) + getString(this.getResourceId("share_body")));

		if (platform != null) {
			intent.putExtra("platform", platform);
		}

		intent.putExtra("silent", silent);
		return intent;
	}

	/**
	 * Codes 1 to 16 map to resources looked up by name; codes without a case return null.
	 */
	public String getStringValues(int value) {
		String str = null;

		switch (value) {
		case 1:
			str = getString(this.getResourceId("downurl"));
			break;
		case 2:
			str = getString(this.getResourceId("updateurl"));
			break;
		case 3:
			str = getString(this.getResourceId("soft_update_title"));
			break;
		case 4:
			str = getString(this.getResourceId("soft_update_info"));
			break;
		case 5:
			str = getString(this.getResourceId("soft_update_updatebtn"));
			break;
		case 6:
			str = getString(this.getResourceId("soft_update_later"));
			break;
		case 7:
			str = getString(this.getResourceId("soft_net_title"));
			break;
		case 8:
			str = getString(this.getResourceId("soft_net_info"));
			break;
		case 9:
			str = getString(this.getResourceId("soft_version_info"));
			break;
		case 10:
			str = getString(this.getResourceId("soft_updating"));
			break;
		case 11:
			str = getString(this.getResourceId(3, "softupdate_progress"));
			break;
		case 12:
			str = getString(this.getResourceId("soft_update_cancel"));
			break;
		case 13:
			str = getString(this.getResourceId("zipurl"));
			break;
		case 14:
			str = getString(this.getResourceId("resurl"));
			break;
		case 15:
			str = getString(this.getResourceId("freeError"));
			break;
		case 16:
			str = getString(this.getResourceId("up_info"));
			break;
		}

		return str;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result reaches the platform object after the engine's own handling.
		thirdPlat.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.instance.thirdPlat.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("xixihaha", "GameActivity" + this.toString());

		FileCheck.init(this);
		FileCheck.checkVersion();

		GameActivity.STATIC_REF = this;
		DeviceUtil.init(this);
		VoiceRecordUtil.init(this);

		// Umeng统计
		UMGameAgent.init(this);

		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// instance is set before JniUtil is created and before the platform constructor receives
		// it, so both see this activity.
		instance = this;
		new JniUtil(this);
		try {
			// The platform implementation is found by class name and built through its
			// GameActivity constructor. If loading fails, thirdPlat stays null and only the
			// exception message is logged.
			Class<?> c = Class.forName("dormenix.androidclient.ThirdPlatImpl");
			Constructor con = c.getConstructor(new Class[] { GameActivity.class });
			this.thirdPlat = (IThirdPlat) con.newInstance(new Object[] { instance });
		} catch (Exception e) {
			Log.i("huanxian", e.getMessage());
		}

		// Starting the service before binding keeps it running after unbindService in onDestroy;
		// BIND_AUTO_CREATE creates it if it is not already running.
		Intent service = new Intent(this, NotificationService.class);
		this.getApplicationContext().startService(service);
		this.getApplicationContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.instance.thirdPlat.onDestroy();
		// Unbinds through the application context, the same context used to bind.
		this.getApplicationContext().unbindService(serviceConnection);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed by returning true, so the default handling that would finish the
			// activity never runs.
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.thirdPlat.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.thirdPlat.onPause();
		UMGameAgent.onPause(this);
	}

	protected void onRestart() {
		super.onRestart();
		this.thirdPlat.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

		this.thirdPlat.onResume();
		UMGameAgent.onResume(this);
	}

	protected void onStart() {
		super.onStart();
		this.thirdPlat.onStart();
	}

	protected void onStop() {
		super.onStop();
		this.thirdPlat.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 跳转安装apk
	 * 
	 * @param file
	 */
	public void openFile(File file) {
		print(file.getName());
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in the service's interface proxy; this is the only
			// place iNotificationService is assigned.
			iNotificationService = INotificationService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	// 开启定时推送
	public void startNotificationService() {
		// Does nothing until the service connects; a RemoteException is printed and ignored, as in
		// stopNotificationService.
		if (iNotificationService != null) {
			Log.v("lz", "invoke start service");
			try {
				this.iNotificationService.invokeStartNotificationService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 关闭定时推送
	public void stopNotificationService() {
		if (iNotificationService != null) {
			Log.v("lz", "invoke stop service");
			try {
				this.iNotificationService.invokeStopNotificationService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 写配置文件bak.properties,保存写偏好的数据
	public void writePre() {
		// Copies every entry of the Cocos2dx preferences into bak.properties under the external
		// storage path, one key=value line each, using the value's string form, so an int 3 stored
		// under k is written as k=3. Any I/O error is printed and the backup abandoned.
		try {
			final String TEXT_BAK_FILE = "bak.properties";
			File bakdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rpgliaozhai/bak/");
			if (!bakdir.exists() && !bakdir.isDirectory()) {// 判断文件目录是否存在
				bakdir.mkdirs();
			}
			File file = new File(bakdir.getPath() + File.separator + TEXT_BAK_FILE);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Append is false, so each backup replaces the previous file's content instead of
			// adding to it.
			FileOutputStream fout = new FileOutputStream(file, false);
			OutputStreamWriter fwriter = new OutputStreamWriter(fout, "utf-8");

			SharedPreferences pre = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			if (pre != null) {
				Map<String, ?> all = pre.getAll();
				for (String str : all.keySet()) {
					String text = str + "=" + all.get(str);
					fwriter.write(text);
					fwriter.write("\n");
					fwriter.flush();
				}
			}
			fwriter.close();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
