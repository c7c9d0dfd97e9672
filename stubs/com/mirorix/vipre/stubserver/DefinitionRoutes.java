package com.mirorix.vipre.stubserver;

import com.mirorix.vipre.stubserver.AccountServer.Reply;
import com.mirorix.vipre.stubserver.AccountServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The definitions update address (part of the account server stand-in, see AccountServer): GET
 * /engine/{arch} answers a zip of the definition files published last, the same files for every
 * processor (bdcore_url_arm and bdcore_url_x86 name arm and x86). Nothing is published when the
 * server starts, and then there is no update (404).
 */
public final class DefinitionRoutes {
	private static final Map<String, byte[]> published = new TreeMap<String, byte[]>();

	private DefinitionRoutes() {
	}

	static void register(AccountServer server) {
		publish(new TreeMap<String, byte[]>());
		server.route("GET", "/engine/{arch}", DefinitionRoutes::definitions);
	}

	/** Replaces the published definitions: file name to content. */
	public static void publish(Map<String, byte[]> files) {
		synchronized (published) {
			published.clear();
			published.putAll(files);
		}
	}

	private static Reply definitions(Request request) {
		synchronized (published) {
			if (published.isEmpty()) {
				return Reply.error(404, "No definitions published.", "arch", request.param("arch"));
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				for (Map.Entry<String, byte[]> file : published.entrySet()) {
					out.putNextEntry(new ZipEntry(file.getKey()));
					out.write(file.getValue());
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return Reply.file(zip.toByteArray(), "application/zip");
		}
	}
}
