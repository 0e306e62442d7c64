/*
 * Robolectric checks of GameActivity's startup and of the static helpers it exposes. The first
 * test covers onCreate on a device already marked set up. It checks the JniUtil hook, the
 * keep-screen-on flag, the platform object, the notification service start and bind, back-key
 * handling and copying the channel config. The second test covers the device-ID helpers, SD path
 * lookup, HTTP fetching, the preference backup and log-file output. It also covers resource
 * lookups by index.
 */
package com.privoza.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lz.shanguizhuan.R;
import com.privoza.push.NotificationService;
import com.privoza.util.LogUtil;
import com.util.game.DeviceUtil;

import dormenix.androidclient.ThirdPlatImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void onCreateStartsTheGame() throws Exception {
		TestDevice.prepare(500);
		// Lets binds to NotificationService succeed, so the activity's iNotificationService field
		// is filled in.
		TestDevice.serveNotificationBinds();
		// isOk=1 in the fileinit preferences marks first-run setup as done, which takes onCreate
		// down the path that only copies the channel config.
		RuntimeEnvironment.getApplication().getSharedPreferences("fileinit", 0).edit().putInt("isOk", 1).commit();
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		assertSame(a, JniUtil.instance.gameInstance);
		// FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is masked out rather than
		// compared.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ThirdPlatImpl.class, a.thirdPlat.getClass());
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Field f = GameActivity.class.getDeclaredField("iNotificationService");
		f.setAccessible(true);
		assertNotNull(f.get(a));
		// A true return means the activity consumes the back key instead of letting the default
		// close the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// a set-up device (isOk saved) without the res folder gets the channel config copied into it
		File cfg = new File(Environment.getExternalStorageDirectory(), "huanxian/res/ThirdPlatCfg.txt");
		assertArrayEquals(a.getAssets().open("ThirdPlatCfg.txt").readAllBytes(), Files.readAllBytes(cfg.toPath()));
	}

	@Test
	public void deviceFactsForTheNativeGame() throws Exception {
		TestDevice.prepare(500);
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ID is changed after setup, so getDid and DeviceUtil must read the telephony service
		// on each call instead of caching.
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", GameActivity.getDid());
		assertEquals("860000000000001", DeviceUtil.getDeviceId_czy());
		// getDeviceId appends a 36-character hyphenated hex suffix to the base ID.
		assertTrue(DeviceUtil.getDeviceId().matches("860000000000001[-0-9a-f]{36}"));
		shadowOf(tm).setDeviceId(null);
		// Without a telephony ID both helpers still yield 15 digits, while getDeviceId's base
		// becomes NoDevice until an android_id exists.
		assertTrue(GameActivity.getDid().matches("\\d{15}"));
		assertTrue(DeviceUtil.getDeviceId_czy().matches("\\d{15}"));
		assertTrue(DeviceUtil.getDeviceId().matches("NoDevice[-0-9a-f]{36}"));
		// Android reads android_id through Settings.System from the secure table; Robolectric does not
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertTrue(DeviceUtil.getDeviceId().matches("a1b2c3[-0-9a-f]{36}"));

		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd, GameActivity.getSDPath());
		// A storage root of "/" counts as no SD card and gives an empty path.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
		assertEquals("", GameActivity.getSDPath());
		assertEquals("", DeviceUtil.getSDPath());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(sd));
		// An unmounted card also gives an empty path; the state is restored afterwards so later
		// steps can write to the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", GameActivity.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Response lines are joined with \r, each ending in one, e.g.
		// "1|host|8001\r2|host|8002\r"; an unreachable host yields "" rather than an exception.
		assertTrue(GameActivity.requestHttp("http://res.game.example/serverlist.txt").matches("1\\|[^\r]+\\|8001\r2\\|[^\r]+\\|8002\r"));
		assertEquals("", GameActivity.requestHttp("http://nohost.example/serverlist.txt"));

		a.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("name", "x").putInt("level", 5).commit();
		// writePre dumps every Cocos2dx preference as key=value lines; the order is not fixed, so
		// the lines are compared as sets.
		a.writePre();
		List<String> lines = Files.readAllLines(new File(sd, "rpgliaozhai/bak/bak.properties").toPath());
		assertEquals(new HashSet<>(List.of("name=x", "level=5")), new HashSet<>(lines));

		// nanoTime makes the message unique, so a line left by an earlier run in the shared log
		// file cannot match.
		String msg = "m" + System.nanoTime();
		LogUtil.i("tag", msg);
		assertTrue(Files.readAllLines(Paths.get("/sdcard/huanxian/log.txt")).stream()
				.anyMatch(l -> l.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d>tag:" + msg)));

		// Index 13 of the string table, index 0 of the resource lookup and indexes 1 and 2 of
		// getGenId are pinned to the resources they must return.
		assertEquals("http://res.game.example/", a.getStringValues(13));
		assertEquals(R.string.app_name, a.getResourceId(0, "app_name"));
		assertEquals(R.layout.softupdate_progress, a.getGenId(1));
		assertEquals(R.id.update_progress, a.getGenId(2));
	}
}
