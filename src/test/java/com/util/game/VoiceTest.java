/*
 * Robolectric checks of the voice recorders and player. A shadowed microphone that fails to
 * prepare must leave VoiceRecordUtil and SoundMeter with a released recorder and a null field. A
 * full async record, stop, play cycle reaches the right states on the right threads. RecordUtil
 * numbers each clip in huanxian/record from 0.
 */
package com.util.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;

import com.privoza.jni.GameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Reads a private field by reflection; a null object reads a static field.
	 */
	private static Object get(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// a microphone another app holds: prepare fails
	@Implements(MediaRecorder.class)
	public static class BusyMic extends ShadowMediaRecorder {
		static BusyMic last;

		@Implementation
		protected void prepare() {
			last = this;
			throw new IllegalStateException("busy");
		}
	}

	@Test
	@Config(shadows = BusyMic.class)
	public void aRecorderThatFailsToPrepareIsReleasedAndDropped() throws Exception {
		// This test skips TestDevice.prepare; only the recorder shadow matters here.
		VoiceRecordUtil.startRecord(new File(Environment.getExternalStorageDirectory(), "v.amr").getPath());
		// After a failed prepare the static recorder must be dropped, not kept half set up.
		assertNull(get(VoiceRecordUtil.class, null, "mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMic.last.getState());
		SoundMeter meter = new SoundMeter();
		meter.start(Environment.getExternalStorageDirectory().getPath(), "m.amr");
		assertNull(get(SoundMeter.class, meter, "mRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMic.last.getState());
	}

	@Test
	public void recordAndPlaybackReachTheNativeCallbacksAndClipsAreNumbered() throws Exception {
		TestDevice.prepare(500);
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		File sd = Environment.getExternalStorageDirectory();
		String path = new File(sd, "v.amr").getPath();
		Throwable[] err = new Throwable[1];
		// the record thread joins this group: its end and any uncaught error show here
		ThreadGroup g = new ThreadGroup("voice") {
			public void uncaughtException(Thread t, Throwable e) {
				err[0] = e;
			}
		};
		Thread starter = new Thread(g, () -> VoiceRecordUtil.startRecordAsync(path));
		starter.start();
		starter.join();
		long end = System.currentTimeMillis() + 5000;
		MediaRecorder rec;
		// Busy-wait for the recorder to be assigned and reach RECORDING, bounded by the 5 s
		// deadline.
		while ((rec = (MediaRecorder) get(VoiceRecordUtil.class, null, "mediaRecorder")) == null
				|| shadowOf(rec).getState() != ShadowMediaRecorder.STATE_RECORDING)
			assertTrue(System.currentTimeMillis() < end);
		assertEquals(path, shadowOf(rec).getOutputPath());
		VoiceRecordUtil.stopRecordAsync();
		// activeCount reaching 0 means the record thread has ended after the stop.
		while (g.activeCount() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(0, g.activeCount());
		assertNull(err[0]);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());

		// An 8-byte file is enough for the player to open; the shadow supplies the duration.
		Files.write(new File(path).toPath(), new byte[8]);
		// Every source reports 100 ms of length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, s) -> player[0] = s);
		VoiceRecordUtil.playRecord(path);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// 200 ms of idling passes the 100 ms length, so completion runs and the player ends up
		// released.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

		RecordUtil.init(a);
		// Two rounds show clips are numbered 0.amr then 1.amr.
		for (int i = 0; i < 2; i++) {
			RecordUtil.startRecord();
			// The recorder belongs to the SoundMeter held in RecordUtil's static mSensor field.
			rec = (MediaRecorder) get(SoundMeter.class, get(RecordUtil.class, null, "mSensor"), "mRecorder");
			assertEquals(new File(sd, "huanxian/record/" + i + ".amr"), new File(shadowOf(rec).getOutputPath()));
			RecordUtil.recordStop();
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		}
	}
}
