/*
 * Gives one random UUID string per install. The first getInstance reads it from a private
 * SharedPreferences file, or makes and stores one if none is there, and every later call returns
 * that same object and id.
 */
package com.jallenor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID for this install, made once and kept in SharedPreferences.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private static DeviceUuidFactory instance = null;
	private final String deviceId;

	public static synchronized DeviceUuidFactory getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUuidFactory(context);
		}
		return instance;
	}

	private DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before the constructor returns and
			// the next start of the app reads the same value.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		deviceId = id;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
