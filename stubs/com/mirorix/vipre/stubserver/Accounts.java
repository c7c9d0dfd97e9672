package com.mirorix.vipre.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * What the stand-in account server keeps (part of the stand-in, see AccountServer): users and
 * their tokens, devices and their owners, one record per device and name (its configuration,
 * build and system information, subscription) and lists per device or server-wide (phone
 * numbers, blocked phrases, activities, products, backed-up contacts, pictures, dictionary
 * words and bookmarks) and the uploaded backup files. Routes use it under the server's lock.
 */
public final class Accounts {
	private int lastId = 0;
	public final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	final Map<String, String> tokens = new HashMap<String, String>();
	/** Purchase token to the user who bought with it, for the login by purchase (purchase routes fill it). */
	public final Map<String, String> purchaseTokens = new HashMap<String, String>();
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	public final Map<String, String> deviceOwners = new HashMap<String, String>();
	private final Map<String, JSONObject> records = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();
	/** Uploaded backup files by their storage path; BackupRoutes fills it. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** While false the file storage refuses uploads, as a storage outage would. */
	public volatile boolean storageAvailable = true;

	String nextId() {
		return Integer.toString(++lastId);
	}

	String newToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/**
	 * The user whose access token the request carries, or null.
	 */
	public JSONObject user(AccountServer.Request request) {
		String token = request.header("X-Vipremobile-Access-Token");
		if (token == null) {
			token = request.header("API-Token");
		}
		String userId = token != null ? tokens.get(token) : null;
		return userId != null ? users.get(userId) : null;
	}

	/**
	 * The device the path's {device} names, if it belongs to the request's user; else null.
	 */
	public JSONObject device(AccountServer.Request request) {
		JSONObject user = user(request);
		String deviceId = request.param("device");
		if (user == null || deviceId == null || !user.optString("user_id").equals(deviceOwners.get(deviceId))) {
			return null;
		}
		return devices.get(deviceId);
	}

	/**
	 * The record kept under the owner (a device id) and name, or null.
	 */
	public JSONObject record(String owner, String name) {
		return records.get(owner + "/" + name);
	}

	public void putRecord(String owner, String name, JSONObject record) {
		records.put(owner + "/" + name, record);
	}

	/**
	 * The list kept under the owner (a device id, or "" for the server) and name; never null.
	 */
	public List<JSONObject> list(String owner, String name) {
		String key = owner + "/" + name;
		List<JSONObject> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			lists.put(key, list);
		}
		return list;
	}
}
