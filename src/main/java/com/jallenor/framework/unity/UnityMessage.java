/*
 * put collects pairs into a JSON object, and send passes that object's string form through
 * UnityReflection to the named method.
 */
package com.jallenor.framework.unity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to Unity's SGCross.KINGSKY_UNITY_OBJECT: the method named, with the values put as
 * one JSON object.
 */
public class UnityMessage {

	private final String method;
	private final JSONObject values = new JSONObject();

	public UnityMessage(String method) {
		this.method = method;
	}

	public void put(String key, Object value) {
		try {
			values.put(key, value);
		} catch (JSONException e) {
			// JSONObject.put rejects a null key or a non-finite number, and this rethrows that as
			// unchecked so that callers need no try.
			throw new IllegalArgumentException("couldn't put " + key + " into " + method, e);
		}
	}

	public void send() {
		UnityReflection.UnitySendMessage(SGCross.KINGSKY_UNITY_OBJECT, method, values.toString());
	}
}
