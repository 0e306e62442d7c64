/*
 * Checks SplashActivity's timing on Robolectric's paused main looper. The content shows a white
 * view, and the game opens exactly 2000 ms after the activity was built, not earlier. The splash
 * then finishes itself.
 */
package dormenix.androidclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.privoza.jni.GameActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void whiteSplashOpensGameAfterTwoSeconds() throws Exception {
		TestDevice.prepare(500);
		// Taken before setup, so the 2 s delay is measured from creation; time used by setup is
		// subtracted from the first idle.
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		// If setup took 5 ms of uptime, this idles 1994 ms, ending 1 ms short of the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The final millisecond reaches 2000 ms, so the delayed start runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
