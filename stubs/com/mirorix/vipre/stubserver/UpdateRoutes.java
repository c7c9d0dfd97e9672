package com.mirorix.vipre.stubserver;

import com.mirorix.vipre.stubserver.AccountServer.Reply;
import com.mirorix.vipre.stubserver.AccountServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app update and crash report routes of the stand-in account server (part of the stand-in,
 * see AccountServer). GET /update (the app's webservice_update) gives the manifest of the APK
 * last published: version, url, released_at, sha1 and size, taken from the file when it was
 * published (404 while none is); GET /update/{file} serves that file as it is on disk now.
 * POST /crash_reports keeps a crash report sent with basic auth (ACRA's JSON).
 */
public final class UpdateRoutes {
	private UpdateRoutes() {
	}

	static void register(AccountServer server) {
		server.route("GET", "/update", UpdateRoutes::manifest)
				.route("GET", "/update/{file}", UpdateRoutes::download)
				.route("POST", "/crash_reports", UpdateRoutes::keepCrashReport);
	}

	/**
	 * Offers the APK file as the app's update under the given version name.
	 */
	public static void publish(AccountServer server, File apk, String version) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			JSONObject update = new JSONObject().put("version", version).put("released_at", format.format(new Date()))
					.put("sha1", sha1(Files.readAllBytes(apk.toPath()))).put("size", apk.length())
					.put("path", apk.getAbsolutePath());
			synchronized (server.accounts) {
				server.accounts.putRecord("", "update", update);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply manifest(Request r) throws JSONException {
		JSONObject update = r.server.accounts.record("", "update");
		if (update == null) {
			return Reply.error(404, "No update is published.", "version", "is not set");
		}
		File apk = new File(update.getString("path"));
		JSONObject manifest = new JSONObject(update, new String[] { "version", "released_at", "sha1", "size" });
		return new Reply(200, manifest.put("url", "http://" + r.header("Host") + "/update/" + apk.getName()));
	}

	private static Reply download(Request r) throws JSONException {
		JSONObject update = r.server.accounts.record("", "update");
		File apk = update != null ? new File(update.getString("path")) : null;
		if (apk == null || !apk.getName().equals(r.param("file"))) {
			return Reply.error(404, "Not found.", "file", r.param("file"));
		}
		try {
			return Reply.file(Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
		} catch (IOException e) {
			return Reply.error(404, "Not found.", "file", e.getMessage());
		}
	}

	private static Reply keepCrashReport(Request r) throws JSONException {
		String auth = r.header("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return Reply.error(401, "Basic authentication is required.", "authorization", "is missing");
		}
		String number = r.server.accounts.nextId();
		r.server.accounts.list("", "crash_reports").add(r.body.put("report_number", number));
		return new Reply(201, new JSONObject().put("report_number", number));
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
