package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.privoza.push.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/** Makes the Robolectric device what the app expects of a phone: SD card in, room, servers up. */
public final class TestDevice {
	public static final int BLOCK = 4096;

	/** SD card mounted with freeMb free, install-time permissions granted, the server stand-in up. */
	public static void prepare(int freeMb) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int blocks = freeMb * (1024 * 1024 / BLOCK);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StubServer.start();
	}

	/** Creates NotificationService as the system would, and hands its binder to whoever binds it. */
	public static NotificationService serveNotificationBinds() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, NotificationService.class);
		NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, NotificationService.class), service.onBind(intent));
		return service;
	}
}
