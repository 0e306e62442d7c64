/*
 * Runs the base launch activity's setup, then logs the current hour and minute, with an extra log
 * only at exactly 12:00.
 */
package dormenix.androidclient;

import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.privoza.jni.BaseLaunchActivity;

public class MainActivity extends BaseLaunchActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Time t=new Time();
		t.setToNow();
		int hour=t.hour;
		int minute=t.minute;
		Log.i("pet_game", hour + "<>" + minute);
		if(hour == 12 && minute == 0)
		{
			Log.i("yangshao", hour + "<>" + minute);
		}
	}
	
}
