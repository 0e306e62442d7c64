/*
 * Shows the SDK splash screen on white. When it ends, it starts GameActivity and finishes itself
 * so Back does not return here.
 */
package dormenix.androidclient;

import android.content.Intent;
import android.graphics.Color;

import com.privoza.jni.GameActivity;
import com.belsanex.cn.ganga.helper.SFOnlineSplashActivity;

public class SplashActivity extends SFOnlineSplashActivity {

	@Override
	public int getBackgroundColor() 
	{
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() 
	{
		Intent intent = new Intent(this,GameActivity.class);
		startActivity(intent);
		finish();
	}

}
