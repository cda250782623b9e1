/*
 * Looks up UnityPlayer by name on every call, then reads its static currentActivity field or
 * invokes its static UnitySendMessage method. Any failure, such as the class not being there, is
 * logged and swallowed: GetUnityActivity then returns null, and the message is dropped.
 */
package com.jallenor.framework.unity;

import android.app.Activity;
import android.util.Log;

/**
 * Reaches Unity's UnityPlayer by reflection, so that only SGUnityActivity is tied to Unity's
 * classes at compile time.
 */
public class UnityReflection {
	static final String TAG = UnityReflection.class.getName();

	private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

	public static Activity GetUnityActivity() {
		try {
			// The null receivers in get and invoke work because the field and the method are
			// static.
			return (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
		} catch (Exception e) {
			Log.e(TAG, "couldn't read UnityPlayer.currentActivity", e);
			return null;
		}
	}

	static void UnitySendMessage(String gameObject, String method, String message) {
		try {
			Class.forName(UNITY_PLAYER).getMethod("UnitySendMessage", String.class, String.class, String.class)
					.invoke(null, gameObject, method, message);
		} catch (Exception e) {
			Log.e(TAG, "couldn't send " + method + " to Unity", e);
		}
	}
}
