package com.mirorix.vipre.stubserver;

import com.mirorix.vipre.stubserver.AccountServer.Reply;
import com.mirorix.vipre.stubserver.AccountServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's routes (part of the stand-in, see AccountServer). Paths follow the app's
 * webservice_* strings: users, auth/token, devices with their replace call, and per device its
 * configuration, build_information and system_information (one record each) and its
 * phone_numbers, blocked_phrases, activities and locations (lists); products are server-wide.
 * Purchases has the subscription and a device's license. Replies are flat records, lists are
 * {"<name>": [...]}, errors are {"error": ..., "details": {...}}.
 */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(AccountServer server) {
		server.route("POST", "/users", AccountRoutes::signUp)
				.route("POST", "/auth/token", AccountRoutes::logIn)
				.route("GET", "/auth/token/{token}", AccountRoutes::logInByPurchase)
				.route("GET", "/users/{user}", r -> ownUser(r, false))
				.route("PUT", "/users/{user}", r -> ownUser(r, true))
				.route("POST", "/devices", AccountRoutes::addDevice)
				.route("GET", "/devices", AccountRoutes::listDevices)
				.route("GET", "/devices/{device}", r -> ownDevice(r, false))
				.route("PUT", "/devices/{device}", r -> ownDevice(r, true))
				.route("POST", "/devices/{device}/replace", r -> ownDevice(r, true))
				.route("GET", "/products", r -> listOf(r, "", "products"))
				.route("POST", "/products", r -> addTo(r, "", "products", "product_id"));
		for (String name : new String[] { "configuration", "build_information", "system_information" }) {
			server.route("GET", "/devices/{device}/" + name, r -> record(r, name, 0))
					.route("POST", "/devices/{device}/" + name, r -> record(r, name, 201))
					.route("PUT", "/devices/{device}/" + name, r -> record(r, name, 200));
		}
		String[][] lists = { { "phone_numbers", "phone_number_id" }, { "blocked_phrases", "blocked_phrase_id" },
				{ "activities", "activity_id" }, { "locations", "location_id" } };
		for (String[] list : lists) {
			String path = "/devices/{device}/" + list[0];
			server.route("GET", path, r -> r.server.accounts.device(r) == null ? noDevice(r) : listOf(r, r.param("device"), list[0]))
					.route("POST", path, r -> r.server.accounts.device(r) == null ? noDevice(r) : addTo(r, r.param("device"), list[0], list[1]))
					.route("DELETE", path + "/{id}", r -> removeFrom(r, list[0], list[1]));
		}
	}

	/**
	 * Signs up by email and password, or by a signup key with an optional name. A taken email is
	 * refused with 422.
	 */
	private static Reply signUp(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		JSONObject sent = r.record();
		String email = sent.optString("email", null);
		if (email == null && sent.optString("signup_key", null) == null) {
			return Reply.error(422, "An email or a signup key is required.", "email", "can't be blank");
		}
		if (email != null && findByEmail(accounts, email) != null) {
			return Reply.error(422, "Email has already been taken.", "email", "has already been taken");
		}
		String userId = accounts.nextId();
		JSONObject user = new JSONObject().put("user_id", userId).put("group_id", "g" + userId)
				.put("spurs_site_id", hash(userId).substring(0, 14));
		for (String key : new String[] { "email", "name", "receive_emails" }) {
			user.putOpt(key, sent.opt(key));
		}
		if (sent.has("password")) {
			user.put("encrypted_password", hash(sent.getString("password")));
		}
		accounts.users.put(userId, user);
		return new Reply(201, withToken(accounts, user));
	}

	private static Reply logIn(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		JSONObject sent = r.record();
		JSONObject user = findByEmail(accounts, sent.optString("email"));
		if (user == null || !hash(sent.optString("password")).equals(user.optString("encrypted_password"))) {
			return Reply.error(401, "Invalid email or password.", "password", "is invalid");
		}
		return new Reply(200, withToken(accounts, user));
	}

	private static Reply logInByPurchase(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		String userId = accounts.purchaseTokens.get(r.param("token"));
		if (userId == null) {
			return Reply.error(404, "No purchase has this token.", "token", "is unknown");
		}
		return new Reply(200, withToken(accounts, accounts.users.get(userId)));
	}

	private static Reply ownUser(Request r, boolean change) throws JSONException {
		JSONObject user = r.server.accounts.user(r);
		if (user == null || !user.getString("user_id").equals(r.param("user"))) {
			return noToken();
		}
		if (change) {
			user.putOpt("name", r.record().opt("name"));
		}
		return new Reply(200, user);
	}

	/**
	 * Adds a device to the token's user, with hourly location updates (the activity monitor's
	 * fallback, 60 minutes) as its configuration and a free license; one that
	 * doesn't push through Google gets the push server stand-in's host and port.
	 */
	private static Reply addDevice(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		JSONObject user = accounts.user(r);
		if (user == null) {
			return noToken();
		}
		String deviceId = accounts.nextId();
		JSONObject device = merge(new JSONObject(), r.record()).put("device_id", deviceId)
				.put("license_type", "free").put("active", true);
		if (!device.optBoolean("push_via_google")) {
			device.put("push_host_name", PushServer.HOST).put("push_host_port", PushServer.PORT);
		}
		accounts.devices.put(deviceId, device);
		accounts.deviceOwners.put(deviceId, user.getString("user_id"));
		accounts.putRecord(deviceId, "configuration", new JSONObject().put("gps_update_frequency", 60));
		return new Reply(201, device);
	}

	private static Reply listDevices(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		JSONObject user = accounts.user(r);
		if (user == null) {
			return noToken();
		}
		JSONArray list = new JSONArray();
		for (String deviceId : accounts.deviceOwners.keySet()) {
			if (user.getString("user_id").equals(accounts.deviceOwners.get(deviceId))) {
				list.put(accounts.devices.get(deviceId).put("license_type", Purchases.license(accounts, deviceId)));
			}
		}
		return new Reply(200, new JSONObject().put("devices", list));
	}

	private static Reply ownDevice(Request r, boolean change) throws JSONException {
		JSONObject device = r.server.accounts.device(r);
		if (device == null) {
			return noDevice(r);
		}
		if (change) {
			if (nameTaken(r.server.accounts, r.param("device"), r.record().optString("name", null))) {
				return Reply.error(422, "Name has already been taken.", "name", "has already been taken");
			}
			merge(device, r.record()).put("device_id", r.param("device"));
		}
		return new Reply(200, device.put("license_type", Purchases.license(r.server.accounts, r.param("device"))));
	}

	/**
	 * Whether another device of the same owner already has the name.
	 */
	private static boolean nameTaken(Accounts accounts, String deviceId, String name) throws JSONException {
		String owner = accounts.deviceOwners.get(deviceId);
		for (String otherId : accounts.deviceOwners.keySet()) {
			if (!otherId.equals(deviceId) && owner.equals(accounts.deviceOwners.get(otherId))
					&& accounts.devices.get(otherId).optString("name").equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * GET gives the device's record of that name (404 while it has none); POST (201) and PUT (200)
	 * store the sent fields into it.
	 */
	private static Reply record(Request r, String name, int status) throws JSONException {
		Accounts accounts = r.server.accounts;
		if (accounts.device(r) == null) {
			return noDevice(r);
		}
		JSONObject record = accounts.record(r.param("device"), name);
		if (status == 0) {
			return record != null ? new Reply(200, record) : Reply.error(404, "Not found.", name, "is not set");
		}
		record = merge(record != null ? record : new JSONObject(), r.record());
		accounts.putRecord(r.param("device"), name, record);
		return new Reply(status, record);
	}

	private static Reply listOf(Request r, String owner, String name) throws JSONException {
		return new Reply(200, new JSONObject().put(name, new JSONArray(r.server.accounts.list(owner, name))));
	}

	private static Reply addTo(Request r, String owner, String name, String idKey) throws JSONException {
		JSONObject item = merge(new JSONObject(), r.record()).put(idKey, r.server.accounts.nextId());
		r.server.accounts.list(owner, name).add(item);
		return new Reply(201, item);
	}

	static Reply removeFrom(Request r, String name, String idKey) throws JSONException {
		if (r.server.accounts.device(r) == null) {
			return noDevice(r);
		}
		List<JSONObject> list = r.server.accounts.list(r.param("device"), name);
		for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
			JSONObject item = it.next();
			if (r.param("id").equals(item.optString(idKey))) {
				it.remove();
				return new Reply(200, item);
			}
		}
		return Reply.error(404, "Not found.", idKey, "is unknown");
	}

	private static Reply noToken() {
		return Reply.error(401, "Access token is missing or invalid.", "access_token", "is invalid");
	}

	static Reply noDevice(Request r) {
		return Reply.error(404, "No such device for this access token.", "device", String.valueOf(r.param("device")));
	}

	private static JSONObject findByEmail(Accounts accounts, String email) {
		for (JSONObject user : accounts.users.values()) {
			if (email != null && email.equalsIgnoreCase(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The user with a new access token that expires in thirty days.
	 */
	private static JSONObject withToken(Accounts accounts, JSONObject user) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return user.put("access_token", accounts.newToken(user.getString("user_id")))
				.put("access_token_expires_at", format.format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
	}

	static JSONObject merge(JSONObject target, JSONObject sent) throws JSONException {
		for (Iterator<String> keys = sent.keys(); keys.hasNext();) {
			String key = keys.next();
			target.put(key, sent.get(key));
		}
		return target;
	}

	private static String hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
