package com.mirorix.vipre.stubserver;

import com.mirorix.vipre.stubserver.AccountServer.Reply;
import com.mirorix.vipre.stubserver.AccountServer.Request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's backup routes (part of the stand-in, see AccountServer). Per device it
 * keeps the metadata of backed-up contacts, pictures, dictionary words and bookmarks, and the
 * files the contacts and pictures are uploaded as, each stored under its SHA-256 digest. A digest
 * lookup answers 200 with the metadata, 409 when only the file is stored, or 404 with the address to
 * upload it to. Lists are read page by page, PAGE_SIZE items each, and a page past the last one
 * answers 404.
 */
final class BackupRoutes {
	static final int PAGE_SIZE = 2;

	private BackupRoutes() {
	}

	static void register(AccountServer server) {
		// path, id key, list key of a page, whether the items are files kept under their digest
		String[][] kinds = { { "contacts", "person_id", "people", "file" }, { "pictures", "media_id", "pictures", "file" },
				{ "dictionary", "dictionary_id", "words", "" }, { "bookmarks", "bookmark_id", "bookmarks", "" } };
		for (String[] kind : kinds) {
			String path = "/devices/{device}/" + kind[0];
			server.route("GET", path, r -> page(r, kind))
					.route("POST", path, r -> add(r, kind))
					.route("GET", path + "/{id}", r -> find(r, kind))
					.route("PUT", path + "/{id}", r -> change(r, kind))
					.route("DELETE", path + "/{id}", r -> AccountRoutes.removeFrom(r, kind[0], kind[1]));
		}
		server.route("PUT", "/files/{device}/{kind}/{digest}", BackupRoutes::upload)
				.route("GET", "/files/{device}/{kind}/{digest}", BackupRoutes::download);
	}

	/**
	 * The whole list without a page number; else that page, or 404 past the last one.
	 */
	private static Reply page(Request r, String[] kind) throws JSONException {
		if (r.server.accounts.device(r) == null) {
			return AccountRoutes.noDevice(r);
		}
		List<JSONObject> list = r.server.accounts.list(r.param("device"), kind[0]);
		String page = r.query("page");
		int from = page != null ? (Integer.parseInt(page) - 1) * PAGE_SIZE : 0;
		int to = page != null ? Math.min(from + PAGE_SIZE, list.size()) : list.size();
		if (page != null && from >= list.size()) {
			return Reply.error(404, "Not found.", "page", "is past the last page");
		}
		return new Reply(200, new JSONObject().put(kind[2], new JSONArray(list.subList(from, to))));
	}

	private static Reply add(Request r, String[] kind) throws JSONException {
		if (r.server.accounts.device(r) == null) {
			return AccountRoutes.noDevice(r);
		}
		JSONObject item = AccountRoutes.merge(new JSONObject(), r.record()).put(kind[1], r.server.accounts.nextId());
		r.server.accounts.list(r.param("device"), kind[0]).add(withFileUrl(r, kind, item));
		return new Reply(201, item);
	}

	/**
	 * An item by its id or, for files, by its digest: 200 with the metadata, 409 when the file is
	 * stored without any, else 404 (with the upload address for files).
	 */
	private static Reply find(Request r, String[] kind) throws JSONException {
		if (r.server.accounts.device(r) == null) {
			return AccountRoutes.noDevice(r);
		}
		String key = r.param("id");
		for (JSONObject item : r.server.accounts.list(r.param("device"), kind[0])) {
			if (key.equals(item.optString(kind[1])) || key.equals(item.optString("digest"))) {
				return new Reply(200, item);
			}
		}
		if (kind[3].isEmpty()) {
			return Reply.error(404, "Not found.", kind[1], "is unknown");
		}
		if (r.server.accounts.files.containsKey(filePath(r, kind[0], key))) {
			return Reply.error(409, "The file is stored but has no details.", "digest", key);
		}
		return new Reply(404, new JSONObject().put("url", fileUrl(r, kind[0], key)));
	}

	private static Reply change(Request r, String[] kind) throws JSONException {
		if (r.server.accounts.device(r) == null) {
			return AccountRoutes.noDevice(r);
		}
		for (JSONObject item : r.server.accounts.list(r.param("device"), kind[0])) {
			if (r.param("id").equals(item.optString(kind[1]))) {
				AccountRoutes.merge(item, r.record()).put(kind[1], r.param("id"));
				return new Reply(200, withFileUrl(r, kind, item));
			}
		}
		return Reply.error(404, "Not found.", kind[1], "is unknown");
	}

	private static JSONObject withFileUrl(Request r, String[] kind, JSONObject item) throws JSONException {
		if (!kind[3].isEmpty() && item.has("digest")) {
			item.put("url", fileUrl(r, kind[0], item.getString("digest")));
		}
		return item;
	}

	private static Reply upload(Request r) throws JSONException {
		if (!r.server.accounts.storageAvailable) {
			return Reply.error(503, "The storage is unavailable.", "file", "was not stored");
		}
		r.server.accounts.files.put(filePath(r, r.param("kind"), r.param("digest")), r.data);
		return new Reply(200, new JSONObject());
	}

	private static Reply download(Request r) {
		byte[] data = r.server.accounts.files.get(filePath(r, r.param("kind"), r.param("digest")));
		return data != null ? new Reply(200, data) : Reply.error(404, "Not found.", "file", "is unknown");
	}

	private static String filePath(Request r, String kind, String digest) {
		return String.format("/files/%s/%s/%s", r.param("device"), kind, digest);
	}

	private static String fileUrl(Request r, String kind, String digest) {
		return "http://" + r.header("Host") + filePath(r, kind, digest);
	}
}
