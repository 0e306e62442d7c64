/*
 * Records microphone audio to AMR files and plays recorded files back, reporting start, finish and
 * playback completion to native code through static callbacks. All state is static, so there is at
 * most one recorder and one player at a time. Each start method first stops and releases the
 * current recorder or player. The async pair works through the volatile recordThreadStop flag:
 * startRecordAsync starts a worker that records until stopRecordAsync sets the flag, then stops
 * and notifies native code.
 */
package com.util.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VoiceRecordUtil
{
	/**
	 * Passed to setMaxDuration, which takes milliseconds, so this is 600000 ms, ten minutes.
	 */
	public static final int MAX_LENGTH = 1000 * 60 * 10;// 最大录音时长1000*60*10;

	static private Context sContext = null;
	static private MediaPlayer mediaPlayer = null;
	
	static private MediaRecorder mediaRecorder = null;
	
	private static volatile Boolean recordThreadStop = false;
	
	private static String saveVoicePath = null;
	
	static public void init(Context context) 
	{
		// Kept for callers, though no method in this class reads it.
		sContext = context;
		recordThreadStop = false;
	}
	
	//连回己的onRecordStart
	static private native void nativeOnRecordStart();	
	//连回己的nativeOnRecordDone
	static private native void nativeOnRecordDone();
	//连回己的 nativeOnPlayerRecordDone
	static private native void nativeOnPlayerRecordDone();
		
	
	
	//开始播放一段录音, 参数是要播放的录音的数据
	static public void playRecord(String filePath)
	{
		Log.i("xixihaha", "zou ni");
		// Releases any previous player, so starting a new clip cuts off the one still playing.
		stopPlayRecord();
		
		mediaPlayer = new MediaPlayer();
		try (FileInputStream fis = new FileInputStream(new File(filePath)))
		{
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mr) 
				{
					// Checking that the finished player is still the current one keeps a late
					// callback from a replaced player from releasing its successor.
					if (mediaPlayer != null && mediaPlayer.equals(mr))
					{
						try 
						{
							Log.i("xixihaha", "1.33 OnCompletion##" + (mediaPlayer != null) + "##" + Thread.currentThread().getId() );
							// Native code is told before the player is stopped and released.
							nativeOnPlayerRecordDone();
							mediaPlayer.stop();
							mediaPlayer.release();
						} 
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} 
						catch (SecurityException e) 
						{
							e.printStackTrace();
						} 
						catch (IllegalStateException e) 
						{
							e.printStackTrace();
						}
						mediaPlayer = null;
					}
				}
			});// 结束的回调
			mediaPlayer.prepare();
			mediaPlayer.start();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	//开始录音，参数表示保存音频的路径
	static public void startRecord(String saveVoicePath)
	{	
		// Clears the previous recorder, which is why the null check below normally passes.
		stopRecord();
		
			if(mediaRecorder == null)
			{		
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);		
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);		
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);	
				mediaRecorder.setOutputFile(saveVoicePath);				
				mediaRecorder.setMaxDuration(MAX_LENGTH); 
				try 
				{
					mediaRecorder.prepare();
					mediaRecorder.start();
				} 
				catch (IllegalStateException e) 
				{
					// On failure the recorder is released and nulled, so a later stopRecord does
					// nothing.
					System.out.print(e.getMessage());						
					mediaRecorder.release();
					mediaRecorder = null;
				} 
				catch (IOException e) 
				{
					System.out.print(e.getMessage());
					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
		
	}
	
	// 异步开始录音，参数表示保存音频的路径
	static public void startRecordAsync(final String saveVoicePath_) 
	{
		// The path goes through the static field, so a second async call before the worker reads
		// it changes which path that worker records to.
		saveVoicePath = saveVoicePath_;
		recordThreadStop = false;

		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				startRecord(saveVoicePath);	
				// This runs even when startRecord failed and left mediaRecorder null.
				nativeOnRecordStart();

				// Polls every millisecond until stopRecordAsync sets the flag.
				while (recordThreadStop == false) 
				{
					try 
					{
						Thread.sleep(1);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}

				// Clears the flag so the next async recording does not stop at once.
				recordThreadStop = false;

				stopRecord();
				nativeOnRecordDone();
			}
		}).start();

	}
	
	//停止录音
		static public void stopRecord()
		{
			if(mediaRecorder != null )
			{			
				Log.i("xixihaha", "0.44444 stopRecord ---- real##" + Thread.currentThread().getId());
				mediaRecorder.stop();	
				mediaRecorder.release();
				
				mediaRecorder = null;			
			}
		}		
		
		// 异步停止录音
		static public void stopRecordAsync() 
		{
			// Only signals the worker; the recorder is stopped on the worker thread, which then
			// calls nativeOnRecordDone.
			recordThreadStop = true;
		}
		
		static public void stopPlayRecord()
		{
			Log.i("xixihaha", "1.2 stopPlayRecord##" + Thread.currentThread().getId());
			if(mediaPlayer != null)
			{		
				try 
				{
					mediaPlayer.stop();
					mediaPlayer.release();
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (SecurityException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				}
				mediaPlayer = null;			
			}
		}
}
