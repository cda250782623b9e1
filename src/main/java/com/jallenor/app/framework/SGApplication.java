/*
 * Keeps the application context in a static field that onCreate sets, so static code can reach it
 * without an activity; getContext returns null until onCreate has run.
 */
package com.jallenor.app.framework;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the games: keeps the application context for the static callers.
 */
public class SGApplication extends Application {

	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
