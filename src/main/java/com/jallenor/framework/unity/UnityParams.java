/*
 * Wraps the JSON object that Unity sends as a call's argument. parse turns the text into an
 * instance or throws an unchecked IllegalArgumentException, and the getters read leniently, giving
 * defaults where a key is missing or holds another type.
 */
package com.jallenor.framework.unity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The JSON object of params that Unity sends with a call.
 */
public class UnityParams {

	private final JSONObject params;

	private UnityParams(JSONObject params) {
		this.params = params;
	}

	public static UnityParams parse(String json) {
		return parse(json, "couldn't parse params: " + json);
	}

	/** Text that is not a JSON object fails with errorMessage. */
	public static UnityParams parse(String json, String errorMessage) {
		try {
			return new UnityParams(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(errorMessage, e);
		}
	}

	public boolean has(String key) {
		return params.has(key);
	}

	public String getString(String key) {
		// optString gives "" rather than null for a missing key, and the text of any other value,
		// so 5 comes back as "5".
		return params.optString(key);
	}

	public boolean getBoolean(String key) {
		// optBoolean gives false for a missing key and also accepts the strings "true" and
		// "false".
		return params.optBoolean(key);
	}

	/** A JSON array of strings; null when the key is absent. */
	public ArrayList<String> getList(String key) {
		JSONArray array = params.optJSONArray(key);
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is turned into text, so a number in the array comes back in its string
			// form.
			list.add(array.optString(i));
		}
		return list;
	}

	/**
	 * The object under key, sent nested or as a string that holds one; null when the key is
	 * absent.
	 */
	public UnityParams getParamsObjectFromString(String key) {
		Object value = params.opt(key);
		if (value instanceof JSONObject) {
			return new UnityParams((JSONObject) value);
		}
		if (value instanceof String) {
			// A string that is not JSON object text throws through parse, with the key and the
			// value in the message.
			return parse((String) value, "couldn't parse " + key + ": " + value);
		}
		return null;
	}
}
