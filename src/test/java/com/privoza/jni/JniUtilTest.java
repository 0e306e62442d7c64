/*
 * Exercises JniUtil's background file work from GameActivity. On a fresh device it copies assets,
 * counts the install and unzips the resource pack. A copy failure must not be marked done, and
 * downloading a missing file must show the network dialog. Its helpers poll conditions while
 * pumping the main looper, and detect running JniUtil worker threads from live stack traces. They
 * also compare files byte for byte against assets or the stub web root.
 */
package com.privoza.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class JniUtilTest {
	/**
	 * Like Supplier but allowed to throw, so conditions can read files.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Polls for up to 10 s, idling the main looper each round so callbacks posted by workers run;
	 * it fails with "timed out" once the deadline passes.
	 */
	private static void await(Cond c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.ok()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	// a JniUtil worker thread still runs
	private static boolean busy() {
		// A frame in any class named JniUtil$... means a nested or anonymous JniUtil class, such
		// as a worker Runnable, is on some thread's stack.
		for (StackTraceElement[] s : Thread.getAllStackTraces().values())
			for (StackTraceElement e : s)
				if (e.getClassName().startsWith(JniUtil.class.getName() + "$"))
					return true;
		return false;
	}

	private static boolean same(File f, byte[] b) throws Exception {
		// A missing path or a directory counts as not equal instead of throwing.
		return f.isFile() && Arrays.equals(Files.readAllBytes(f.toPath()), b);
	}

	private static byte[] www(String n) throws Exception {
		// Expected content of the downloaded files, read from the stubs/www directory.
		return Files.readAllBytes(new File("stubs/www", n).toPath());
	}

	@Test
	public void firstRunCopiesAssetsCountsInstallThenUnzipsResourceZip() throws Exception {
		TestDevice.prepare(500); // a fresh device: no isOk saved
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class);
		// A new ID per run, so the install count for this ID starts clean.
		String id = "a2" + System.nanoTime();
		// Set before setup so onCreate already sees this ID when it reports the install.
		shadowOf(c.get().getSystemService(TelephonyManager.class)).setDeviceId(id);
		GameActivity a = c.setup().get();
		JniUtil ju = JniUtil.instance;
		// kaobeiOK=1 marks the asset copy as done; waiting for no busy worker also lets the
		// install report finish.
		await(() -> ju.spf.getInt("kaobeiOK", 0) == 1 && !busy());
		File hx = new File(Environment.getExternalStorageDirectory(), "huanxian");
		for (String n : new String[] { "DownLoadCfg.ini", "Servercfg.ini", "res.zpk", "ThirdPlatCfg.txt" })
			assertTrue(n, same(new File(hx, "res/" + n), a.getAssets().open(n).readAllBytes()));
		URL count = new URL("http://stats.example/index.php/Install/count/device_id/" + id);
		// The stats endpoint must answer "2" for this device ID after the first run.
		assertEquals("2", new String(count.openStream().readAllBytes()));

		// initFile is called by hand here; it sets isOk once the zip is unpacked into res and the
		// downloaded zip is removed.
		ju.initFile();
		await(() -> ju.spf.getInt("isOk", 0) == 1);
		try (ZipFile z = new ZipFile("stubs/www/1.zip")) {
			assertTrue(same(new File(hx, "res/ui/version1.txt"), z.getInputStream(z.getEntry("ui/version1.txt")).readAllBytes()));
		}
		assertFalse(new File(hx, "1.zip").exists());
	}

	@Test
	public void failedCopyIsNotMarkedDone() throws Exception {
		TestDevice.prepare(500);
		File res = new File(Environment.getExternalStorageDirectory(), "huanxian/res");
		res.getParentFile().mkdirs();
		// A plain file where the res directory belongs makes every copy fail.
		assertTrue(res.createNewFile()); // a file where the res folder goes: every copy fails
		Robolectric.buildActivity(GameActivity.class).setup();
		JniUtil ju = JniUtil.instance;
		// myflag=1 is set once the copy attempt ends either way; kaobeiOK must then still be 0.
		await(() -> ju.spf.getInt("myflag", 0) == 1 && !busy());
		assertEquals(0, ju.spf.getInt("kaobeiOK", 0));
	}

	@Test
	public void configFilesDownloadAndAMissingFileShowsTheNetworkDialog() throws Exception {
		TestDevice.prepare(500);
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		File bak = new File(Environment.getExternalStorageDirectory(), "huanxian/bak");
		// getStringValues(1) is the base URL the config files are fetched from into huanxian/bak.
		JniUtil.instance.downCfg(a.getStringValues(1));
		await(() -> !busy() && same(new File(bak, "DownLoadCfg.ini"), www("DownLoadCfg.ini"))
				&& same(new File(bak, "Servercfg.ini"), www("Servercfg.ini")));
		ShadowLooper.idleMainLooper();
		// A successful download leaves no dialog behind.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The file is absent from the web root, so the failure reaches the UI as the
		// connection-failed dialog.
		JniUtil.instance.download(a.getStringValues(1) + "missing.ini", bak, 2, 0);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络连接失败,请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
