/*
 * A HandlerThread that is already running once built, so its looper can be taken at once; destroy
 * quits that looper.
 */
package com.jallenor.asset.utils;

import android.os.HandlerThread;

/**
 * A HandlerThread that starts when it is made; destroy() quits its looper.
 */
public class AssetThread extends HandlerThread {

	public AssetThread(String name) {
		super(name);
		start();
	}

	public void destroy() {
		quit();
	}
}
