package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), under the names
 * the app calls (a() and d() are the obfuscated getInstance() and getToken()). No push service is
 * reachable here, so the token is one it makes up: random, and the same for a sender and scope for
 * as long as the process lives.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final Map<String, String> tokens = new HashMap<>();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/** getInstance() */
	public static FirebaseInstanceId a() {
		return instance;
	}

	/** getToken(): the token of the app's own project. */
	public String d() {
		return getToken("", "*");
	}

	public synchronized String getToken(String senderId, String scope) {
		String key = senderId + "/" + scope;
		String token = tokens.get(key);
		if (token == null) {
			token = UUID.randomUUID().toString();
			tokens.put(key, token);
		}
		return token;
	}
}
