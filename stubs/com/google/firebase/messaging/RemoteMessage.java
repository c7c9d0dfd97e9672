package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: the data of one push message, its string entries.
 */
public class RemoteMessage {

	private final Map<String, String> data = new HashMap<>();

	public RemoteMessage(Bundle extras) {
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					data.put(key, (String) value);
				}
			}
		}
	}

	/** getData() */
	public Map<String, String> a() {
		return data;
	}
}
