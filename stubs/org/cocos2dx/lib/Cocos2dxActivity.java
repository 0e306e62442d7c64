/*
 * Stand-in for the Cocos2d-x engine's Java side, which this project does not have. The real class
 * hosts the native game's GL view; this one is a plain Activity that only says the engine started.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("cocos2dx", "engine started: " + getClass().getName());
	}
}
