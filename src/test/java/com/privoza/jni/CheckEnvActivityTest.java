/*
 * Covers CheckEnvActivity's free-space dialog with 30 MB free. With the card removed, the dialog
 * offers only the exit button and starts nothing. With the card mounted, it reports the 30 MB left
 * and offers exit or continue. Clicking continue opens GameActivity.
 */
package com.privoza.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class CheckEnvActivityTest {
	@Test
	public void noCardOffersOnlyExitAndLowRoomOffersExitOrContinue() throws Exception {
		// 30 MB is low enough to trigger the low-room dialog and is the figure the message must
		// quote.
		TestDevice.prepare(30);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CheckEnvActivity env = Robolectric.buildActivity(CheckEnvActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button exists but is hidden, so the user's only choice is to exit.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertNull(shadowOf(env).getNextStartedActivity());

		// A new activity is built after the state change, because the check runs during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		env = Robolectric.buildActivity(CheckEnvActivity.class).setup().get();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("剩余30MB"));
		assertEquals("退出游戏", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertNull(shadowOf(env).getNextStartedActivity());
		// The negative button is the continue choice on the low-room dialog.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs whatever the click posted to the main looper before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.class.getName(), shadowOf(env).getNextStartedActivity().getComponent().getClassName());
	}
}
