/*
 * Drives the app's screens under Robolectric, starting from the activity chosen by the program
 * property and following each activity's next started intent until none remains. For each screen
 * it finishes any video by firing its completion listener, idles the main looper so delayed and
 * posted work runs, then prints the latest showing dialog and its visible buttons. For a
 * GameActivity it also reports the platform object and the started and bound service.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvovio.xianmojue.ol.R;
import com.privoza.jni.GameActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start, not a test: runs the program named by -Dprogram (MainActivity,
 * SplashActivity or hx_client) under Robolectric as a device would, and prints each screen it
 * reaches. The video and the splash are let run to their end.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Gives the SD card 1024 MB free and starts the stub server, so it has to run before any
		// activity is built.
		TestDevice.prepare(1024);
		ShadowLog.stream = System.out;
		String program = System.getProperty("program", "MainActivity");
		// Any value but hx_client names a class under dormenix.androidclient, so SplashActivity
		// becomes dormenix.androidclient.SplashActivity.
		String name = program.equals("hx_client") ? "com.fenvovio.hx_client.hx_client" : "dormenix.androidclient." + program;
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		while (next != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			if (type == GameActivity.class) {
				// Registered before the activity is built so that a bind made during its setup
				// gets the service's binder.
				TestDevice.serveNotificationBinds();
			}
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("== screen: " + type.getName());
			VideoView video = activity.findViewById(R.id.video);
			if (video != null) {
				System.out.println("   video playing: " + shadowOf(video).getVideoURIString() + "; it ends");
				// Calling the listener by hand is what ends the video, since Robolectric plays
				// nothing.
				shadowOf(video).getOnCompletionListener().onCompletion(null);
			}
			// Two seconds covers the splash's 2000 ms delay and main-handler posts such as the
			// login answer.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button b = dialog.getButton(which);
					if (b != null && b.getVisibility() == TextView.VISIBLE) {
						System.out.println("   button: " + b.getText());
					}
				}
			}
			if (activity instanceof GameActivity) {
				GameActivity game = (GameActivity) activity;
				Application app = RuntimeEnvironment.getApplication();
				System.out.println("   platform: " + game.thirdPlat.getClass().getName());
				System.out.println("   service started: " + shadowOf(app).peekNextStartedService().getComponent().getClassName()
						+ "; bound: " + !shadowOf(app).getBoundServiceConnections().isEmpty());
			}
			// Null when this activity started nothing, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
