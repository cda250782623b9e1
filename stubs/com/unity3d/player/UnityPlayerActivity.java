/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity, the activity of the Unity engine
 * that loads this plug-in and can't run here: it only makes itself Unity's current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
