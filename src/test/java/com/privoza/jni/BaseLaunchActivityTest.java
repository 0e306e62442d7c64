/*
 * Robolectric check of the launch screen's fallback when the intro video fails. The test fires the
 * video view's error listener by hand, then checks that the logo view got a bitmap scaled to 0.6
 * of its size and centred on the screen. It then polls in real time until the next activity is
 * started. The field helper reads MyView's private float coordinates by reflection.
 */
package com.privoza.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.fenvovio.xianmojue.ol.R;
import com.privoza.view.CommonVal;
import com.privoza.view.MyView;

import dormenix.androidclient.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class BaseLaunchActivityTest {
	@Test
	public void videoErrorShowsScaledCentredLogoThenChecksAfterTwoSeconds() throws Exception {
		// Prepares the simulated device with 500 MB free, which CheckEnvActivityTest shows is the
		// free-space figure the environment check reports; this is enough to pass it.
		TestDevice.prepare(500);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		VideoView video = main.findViewById(R.id.video);
		// The null player and what=1, extra=0 only need to reach the activity's error handler,
		// which swaps in the logo.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		long start = System.currentTimeMillis();

		MyView logo = main.findViewById(R.id.myview);
		assertSame(main.myView, logo);
		// raw/logo is 240x120, wider than 60% of the 320 px screen
		assertEquals(144, logo.open_bp.getWidth());
		assertEquals(72, logo.open_bp.getHeight());
		// Centring uses the scaled size, e.g. a 320 px wide screen gives x = (320 - 144) / 2 = 88.
		assertEquals((CommonVal.screenWidth - 144) / 2f, field(logo, "x"), 0);
		assertEquals((CommonVal.screenHeight - 72) / 2f, field(logo, "y"), 0);

		// Nothing may start straight after the error; the switch is delayed.
		assertNull(shadowOf(main).peekNextStartedActivity());
		Intent next;
		// Real-time polling for up to 4 s, because the delay runs on the wall clock that start was
		// taken from.
		while ((next = shadowOf(main).peekNextStartedActivity()) == null && System.currentTimeMillis() - start < 4000)
			Thread.sleep(20);
		// 1900 rather than 2000 leaves slack for the clock granularity around the two-second
		// delay.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(CheckEnvActivity.class.getName(), next.getComponent().getClassName());
		c.pause().stop();
	}

	/**
	 * Reads a private float field of MyView by reflection; getFloat fails if the field is not a
	 * float.
	 */
	private static float field(MyView v, String name) throws Exception {
		java.lang.reflect.Field f = MyView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(v);
	}
}
