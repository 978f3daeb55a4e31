package com.bravovio.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object's text, one key at a time.
 */
public class ParamsBuilder {

	private final JSONObject json = new JSONObject();

	public static ParamsBuilder create() {
		return new ParamsBuilder();
	}

	/** A JSONObject, String or number value; a null value leaves the key out. */
	public ParamsBuilder put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public ParamsBuilder putInt(String key, int value) {
		return put(key, value);
	}

	public String build() {
		return json.toString();
	}
}
