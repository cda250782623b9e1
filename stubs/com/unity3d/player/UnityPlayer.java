/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, part of the Unity engine that loads this
 * plug-in and can't run here. It holds Unity's current activity and delivers UnitySendMessage:
 * each message is kept in messages, where the example and the tests read it, and printed.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message Unity received, oldest first: { gameObject, method, message }. */
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	/**
	 * Runs at once on the caller's thread, whereas Unity queues the message for the engine thread.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
		System.out.println("Unity <- " + gameObject + "." + method + " " + message);
	}
}
