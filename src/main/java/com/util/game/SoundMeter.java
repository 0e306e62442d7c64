/*
 * Wraps one MediaRecorder that captures microphone audio to a file and reports its level. start
 * with a path and file name creates and starts a recorder only when none exists; stop releases it
 * and clears the field. A new file therefore needs stop to be called first. The isStop flag
 * follows start, stop and pause.
 */
package com.util.game;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {

	private static final double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	private boolean isStop = false;

	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Gives the new sample a weight of 0.6. Starting from 0 with a steady level of 1, the
		// average goes 0.6 and then 0.84.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	public boolean isStop() {
		return isStop;
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.stop();
			setStop(true);
		}
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public void start() {
		if (mRecorder != null) {
			mRecorder.start();
		}
	}

	/**
	 * If a recorder already exists, this call only clears the stop flag and starts nothing.
	 */
	public void start(String path, String fileName) {
		setStop(false);
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(path + "/" + fileName);
			try {
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				System.out.print(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			setStop(true);
		}
	}

}
