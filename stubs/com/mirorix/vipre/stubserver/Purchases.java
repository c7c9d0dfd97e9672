package com.mirorix.vipre.stubserver;

import com.mirorix.vipre.stubserver.AccountServer.Reply;
import com.mirorix.vipre.stubserver.AccountServer.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The account server's purchases (part of the stand-in, see AccountServer). A store transaction
 * posted to /accounts/purchase is kept for the device its payload names ({"device_id": ...}) when
 * that device is the token user's and the server sells the product (a /products entry whose
 * vendor_sku is the product_id); a later post of the same purchase token replaces it. A purchase is
 * in force while it is bought (state PURCHASED) and its end, the purchase time plus the product's
 * duration_months, has not passed. Only then is the device's license_type "premium" and its
 * subscription active; a subscription product renews every duration_months, any other product
 * ends at expires_at (duration_months 0). Without one, the subscription is the record the server
 * holds for the device (e.g. a trial it granted), or inactive.
 */
final class Purchases {
	private Purchases() {
	}

	static void register(AccountServer server) {
		server.route("POST", "/accounts/purchase", Purchases::record)
				.route("GET", "/devices/{device}/subscription", Purchases::subscription);
	}

	private static Reply record(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		JSONObject user = accounts.user(r);
		if (user == null) {
			return Reply.error(401, "Access token is missing or invalid.", "access_token", "is invalid");
		}
		JSONObject sent = r.record();
		Object payload = new JSONTokener(sent.optString("payload", "{}")).nextValue();
		String deviceId = payload instanceof JSONObject ? ((JSONObject) payload).optString("device_id", null) : null;
		if (deviceId == null || !user.getString("user_id").equals(accounts.deviceOwners.get(deviceId))) {
			return Reply.error(422, "The purchase names no device of this user.", "payload", "is invalid");
		}
		if (product(accounts, sent.optString("product_id")) == null) {
			return Reply.error(422, "No product has this id.", "product_id", "is unknown");
		}
		String token = sent.optString("purchase_token");
		if (token.isEmpty()) {
			return Reply.error(422, "The purchase has no token.", "purchase_token", "can't be blank");
		}
		JSONObject purchase = new JSONObject().put("purchase_token", token).put("order_id", sent.opt("order_id"))
				.put("product_id", sent.getString("product_id")).put("purchase_state", sent.optString("purchase_state"))
				.put("purchase_time", sent.optLong("purchase_time"));
		List<JSONObject> purchases = accounts.list(deviceId, "purchases");
		for (Iterator<JSONObject> it = purchases.iterator(); it.hasNext();) {
			if (token.equals(it.next().getString("purchase_token"))) {
				it.remove();
			}
		}
		purchases.add(purchase);
		accounts.purchaseTokens.put(token, user.getString("user_id"));
		return new Reply(201, purchase);
	}

	private static Reply subscription(Request r) throws JSONException {
		Accounts accounts = r.server.accounts;
		if (accounts.device(r) == null) {
			return Reply.error(404, "No such device for this access token.", "device", String.valueOf(r.param("device")));
		}
		String deviceId = r.param("device");
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		JSONObject product = inForce(accounts, deviceId, end);
		if (product == null) {
			JSONObject held = accounts.record(deviceId, "subscription");
			return new Reply(200, held != null ? held : new JSONObject().put("active", false).put("trial", false));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(end.getTimeZone());
		int months = "subscription".equals(product.optString("type")) ? product.optInt("duration_months") : 0;
		return new Reply(200, new JSONObject().put("active", true).put("trial", false)
				.put("expires_at", format.format(end.getTime())).put("duration_months", months));
	}

	/**
	 * "premium" while one of the device's purchases is in force, else "free".
	 */
	static String license(Accounts accounts, String deviceId) throws JSONException {
		return inForce(accounts, deviceId, Calendar.getInstance()) != null ? "premium" : "free";
	}

	/**
	 * The product of the device's purchase in force that ends last, with its end put into end; null
	 * when none is in force.
	 */
	private static JSONObject inForce(Accounts accounts, String deviceId, Calendar end) throws JSONException {
		JSONObject found = null;
		long now = System.currentTimeMillis();
		long last = now;
		for (JSONObject purchase : accounts.list(deviceId, "purchases")) {
			JSONObject product = product(accounts, purchase.getString("product_id"));
			end.setTimeInMillis(purchase.getLong("purchase_time"));
			end.add(Calendar.MONTH, product.optInt("duration_months"));
			if ("PURCHASED".equals(purchase.getString("purchase_state")) && end.getTimeInMillis() > last) {
				found = product;
				last = end.getTimeInMillis();
			}
		}
		end.setTimeInMillis(last);
		return found;
	}

	private static JSONObject product(Accounts accounts, String vendorSku) {
		for (JSONObject product : accounts.list("", "products")) {
			if (vendorSku.equals(product.optString("vendor_sku"))) {
				return product;
			}
		}
		return null;
	}
}
