/*
 * Runs the normal launch chain end to end. MainActivity plays the 480x320 intro video, and its
 * completion opens CheckEnvActivity. With 500 MB free, the check goes straight on to GameActivity,
 * which builds a ThirdPlatImpl. Each started intent is passed to the next activity.
 */
package dormenix.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.fenvovio.xianmojue.ol.R;
import com.privoza.jni.CheckEnvActivity;
import com.privoza.jni.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void videoEndLeadsThroughTheCheckToTheGame() throws Exception {
		TestDevice.prepare(500);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoView video = main.findViewById(R.id.video);
		// A resource video URI ends in the raw resource's numeric ID.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.open_480x320));
		// Calling the completion listener directly replaces actual playback.
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckEnvActivity.class.getName(), check.getComponent().getClassName());
		CheckEnvActivity env = Robolectric.buildActivity(CheckEnvActivity.class, check).setup().get();
		// With 500 MB free no dialog is shown; the check starts the game during setup.
		Intent game = shadowOf(env).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		assertTrue(activity.thirdPlat instanceof ThirdPlatImpl);
	}
}
