/*
 * Deletes the game's resource folder on external storage when it may be stale. init must set the
 * context and preferences first. On the first run, checkVersion clears a flag and deletes the
 * folder. On later runs, it compares two urls: the one in the bundled config/version.xml and the
 * one in the folder's own version.xml, found under the platform named in config/platform.xml. The
 * folder is deleted when both urls are non-empty and differ. The XML is read with pull parsers,
 * and reading the SD copy falls back to a plain line scan.
 */
package com.util.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileCheck {
	private static Context sContext;
	private static SharedPreferences sharedPreferences;

	public static void checkVersion() {
		if (sharedPreferences.getBoolean("is_first", true)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The flag is committed before deleting, so the first-run wipe runs only once even if
			// the deletion fails partway.
			editor.putBoolean("is_first", false);
			editor.commit();
			if (fileIsExists("rpgliaozhai")) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/rpgliaozhai");
				deleteAllFiles(file);
				deleteFolder(file);
			}
		} else {
			String platform_name = getPlatform_name();
			String version_url = getVersion_url();
			String xmlPath = "rpgliaozhai/" + platform_name + "/config/"
					+ "version.xml";
			if (fileIsExists("rpgliaozhai") && fileIsExists(xmlPath)) {
				String temp = getSD_Version_URL(xmlPath);
				// An empty url on either side, as returned by a failed read, leaves the folder
				// untouched.
				if (!version_url.equals("") && !temp.equals("")
						&& !temp.equals(version_url)) {
					File file = new File(Environment.getExternalStorageDirectory()
							+ "/rpgliaozhai");
					deleteAllFiles(file);
					deleteFolder(file);
				}
			}
		}
	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete cannot remove a
	 * non-empty directory. The root passed in is kept; deleteFolder removes it afterwards. For a
	 * plain file, the recursive call returns at once because listFiles gives null.
	 */
	public static void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	public static void deleteFolder(File file) {
		try {
			file.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * The path is relative to the external storage root, so "rpgliaozhai" checks the folder of
	 * that name at the top of external storage.
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(Environment.getExternalStorageDirectory() + "/"
					+ strFile);
			return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public static String getPlatform_name() {
		String platform_name = "";
		try {
			AssetManager am = sContext.getAssets();
			InputStream in = am.open("config/platform.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The text event right after the start tag is taken as the value; if the tag
					// appears more than once, the last one wins.
					if (parser.getName().equals("platform_name")) {
						eventType = parser.next();
						platform_name = parser.getText();
					}
					break;
				}
				eventType = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return platform_name;
	}

	public static String getSD_Version_URL(String xmlPath) {
		String url = "";
		// try-with-resources closes the file even when parsing throws.
		try (FileInputStream in = new FileInputStream(Environment
					.getExternalStorageDirectory().toString()
					+ "/" + xmlPath)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("url")) {
						eventType = parser.next();
						// Only a TEXT event is accepted, so an empty url element leaves url
						// unchanged.
						if (eventType == XmlPullParser.TEXT)
							url = parser.getText();
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The fallback runs when the parsed url is blank or shorter than 10 characters. It
			// strips every space from each line, and for a line starting with <url> it drops the
			// 5-character opening tag and the last 6 characters. For example, "<url>abc</url>"
			// becomes "abc". The last matching line wins.
			if (url.trim().equals("") || (url.length() < 10)) {
				FileInputStream in = new FileInputStream(Environment
						.getExternalStorageDirectory().toString()
						+ "/" + xmlPath);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.replace(" ", "");
					if (line.startsWith("<url>")) {
						line = line.substring(5);
						url = line.substring(0, line.length() - 6);
					}
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	public static String getVersion_url() {
		String version_url = "";
		try {
			AssetManager am = sContext.getAssets();
			InputStream in = am.open("config/version.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			// Uses the same scan as getPlatform_name, keeping the text that follows the last url
			// start tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("url")) {
						eventType = parser.next();
						version_url = parser.getText();
					}
					break;
				}
				eventType = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version_url;
	}

	public static void init(Context context) {
		sContext = context;
		// The same preference file holds the is_first flag used by checkVersion.
		sharedPreferences = context.getSharedPreferences("rpgliaozhai",
				Context.MODE_PRIVATE);
	}
}
