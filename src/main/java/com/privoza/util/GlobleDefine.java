package com.privoza.util;

public class GlobleDefine {
	/** GameActivity.print logs only while this is set. */
	public static boolean isDebug = false;
}
