/*
 * Checks FileCheck's version check against rpgliaozhai/android/config/version.xml. The version.xml
 * file stands in for cached data: it survives only when its URL matches the one stored on an
 * earlier run, or when the URL is blank or empty. A first run, or a changed URL, deletes it.
 */
package com.util.game;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class FileCheckTest {
	private static final String URL = "http://res.game.example/update/version-1.0";

	@Test
	public void firstRunWipesThenOnlyAChangedUrlWipes() throws Exception {
		TestDevice.prepare(500);
		FileCheck.init(RuntimeEnvironment.getApplication());
		// Nothing stored yet, so the first check wipes even a valid URL.
		assertFalse("first run", keptWith(URL));
		assertTrue("same url", keptWith(URL));
		// A blank or empty URL never wipes, and it does not replace the stored URL, as the wipe on
		// the changed URL afterwards shows.
		assertTrue("empty url", keptWith(" "));
		assertTrue("no url", keptWith(""));
		assertFalse("other url", keptWith(URL + "1"));
	}

	/**
	 * Writes a version.xml with the given URL, runs the check and reports whether the file
	 * survived.
	 */
	private static boolean keptWith(String url) throws Exception {
		File xml = new File(Environment.getExternalStorageDirectory(), "rpgliaozhai/android/config/version.xml");
		xml.getParentFile().mkdirs();
		Files.writeString(xml.toPath(), "<version>\n<url>" + url + "</url>\n</version>\n");
		FileCheck.checkVersion();
		return xml.exists();
	}
}
