package com.privoza.view;

/**
 * 屏幕尺寸, set by BaseLaunchActivity.initMain before any MyView is made.
 */
public class CommonVal {
	public static int screenWidth;
	public static int screenHeight;
}
