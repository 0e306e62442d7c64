/*
 * Covers NotificationService through GameActivity and through system broadcasts. A message thread
 * wakes every 60 s and posts the queued messages whose date matches the current minute. Stopping
 * and restarting does not post a message again. Screen on and off broadcasts start and bind the
 * service. onDestroy ends the thread, starts a new service and stops the old one hearing
 * broadcasts. The thread is reached by reflection so the test can interrupt its sleep.
 */
package com.privoza.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.privoza.jni.GameActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private static Thread messageThread(NotificationService svc) throws Exception {
		// The private thread is read by reflection so the test can interrupt its sleep.
		Field f = NotificationService.class.getDeclaredField("messageThread");
		f.setAccessible(true);
		return (Thread) f.get(svc);
	}

	@Test
	public void messageForThisMinuteIsPostedUntilStopped() throws Exception {
		TestDevice.prepare(500);
		// Returns the bound service instance, so its own thread and notification manager can be
		// checked.
		NotificationService svc = TestDevice.serveNotificationBinds();
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Thread t = messageThread(svc);
		ShadowNotificationManager nm = shadowOf(svc.getSystemService(NotificationManager.class));
		// the device's clock, which the service's Time reads
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ShadowSystem.currentTimeMillis()));
		// Only the third message matches: "soon" does not parse as a date, and the year 2999
		// differs even though the rest of the time matches.
		a.addNotificationMessage("soon", "bad date", 0, false);
		a.addNotificationMessage("2999" + now.substring(4), "same minute, later year", 0, false);
		a.addNotificationMessage(now, "msg", 0, false);
		a.startNotificationService();
		t.interrupt(); // wakes the 60 s sleep
		// One 5 s budget covers this wait, and end + 5000 extends it for the second phase.
		long end = System.currentTimeMillis() + 5000;
		while (nm.size() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Exactly one post shows that the bad-date and wrong-year messages were skipped.
		assertEquals(1, nm.size());
		assertEquals("msg", nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		a.stopNotificationService();
		// Stop then start, and force a pass; the thread logging under "lz   " proves it checked
		// again.
		a.startNotificationService();
		int looks = ShadowLog.getLogsForTag("lz   ").size();
		t.interrupt();
		// Both conditions are waited for: new log lines alone could still leave the pass
		// unfinished, and TIMED_WAITING means the thread is back asleep.
		while ((ShadowLog.getLogsForTag("lz   ").size() == looks || t.getState() != Thread.State.TIMED_WAITING)
				&& System.currentTimeMillis() < end + 5000)
			Thread.sleep(20);
		assertTrue(ShadowLog.getLogsForTag("lz   ").size() > looks);
		// Still one notification, so the message already shown is not posted again after the
		// restart.
		assertEquals(1, nm.size());
	}

	@Test
	public void screenOffAndOnStartAndBindTheService() throws Exception {
		TestDevice.prepare(500);
		NotificationService svc = TestDevice.serveNotificationBinds();
		Application app = RuntimeEnvironment.getApplication();
		// Both screen events must restart and rebind the service.
		for (String action : new String[] { Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON }) {
			int bound = shadowOf(app).getBoundServiceConnections().size();
			app.sendBroadcast(new Intent(action));
			ShadowLooper.idleMainLooper();
			// Each broadcast leaves two started-service entries, one from the explicit start and
			// one from the bind.
			for (int i = 0; i < 2; i++) // the start, then the bind's own entry
				assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertNull(shadowOf(app).getNextStartedService());
			// Each broadcast adds exactly one bound connection.
			assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
		}
		// destroyed (it restarts itself), the old service hears no more and its thread ends
		Thread t = messageThread(svc);
		svc.onDestroy();
		t.join(5000);
		// onDestroy must end the message thread within 5 s.
		assertFalse(t.isAlive());
		// onDestroy restarts the service itself.
		assertNotNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		// After onDestroy a screen-off broadcast starts nothing, so the old receiver is gone.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
