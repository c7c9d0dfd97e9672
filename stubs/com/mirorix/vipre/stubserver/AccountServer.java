package com.mirorix.vipre.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the app's account server, which can't be had: a small in-memory HTTP server on
 * loopback that keeps what it is sent and answers from it. Every reply carries the X-VipreMobile
 * header and a JSON body, as the app's client requires (the definitions update address, in
 * DefinitionRoutes, answers a zip). The app reaches it through the string
 * resource webserviceURI, which names PORT.
 *
 * Routes are kept in a table of method and path pattern ("{name}" matches one segment); the
 * account, device and record routes are in AccountRoutes. A later stand-in adds its routes the
 * same way: a class with a static register(AccountServer) that calls route(...), listed in the
 * constructor below.
 *
 * Start it from a test with AccountServer.start() (and stop()), or from the command line with
 * main, which takes an optional port.
 */
public final class AccountServer {
	/** The port webserviceURI names. */
	public static final int PORT = 28765;

	/** Answers one request. */
	public interface Handler {
		Reply handle(Request request) throws JSONException;
	}

	private static AccountServer running;

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<String[]> patterns = new ArrayList<String[]>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	public final Accounts accounts = new Accounts();

	private AccountServer(int port) throws IOException {
		http = bind(port);
		AccountRoutes.register(this);
		BackupRoutes.register(this);
		Purchases.register(this);
		DefinitionRoutes.register(this);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
		http.start();
	}

	/**
	 * Starts the server on PORT with no data, unless it is already running here. A port still held
	 * by another process (e.g. a test run in another worktree) is waited for, up to two minutes.
	 */
	public static synchronized AccountServer start() throws IOException {
		if (running == null) {
			running = new AccountServer(PORT);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new AccountServer(port);
		System.out.println("Account server stand-in listening on http://127.0.0.1:" + port);
	}

	/**
	 * Adds a route, e.g. route("GET", "/devices/{device}", handler).
	 */
	public AccountServer route(String method, String pattern, Handler handler) {
		patterns.add(new String[] { method, pattern });
		handlers.add(handler);
		return this;
	}

	private static HttpServer bind(int port) throws IOException {
		long giveUp = System.currentTimeMillis() + 120000L;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > giveUp) {
					throw e;
				}
				try {
					Thread.sleep(500L);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(exchange);
		} catch (JSONException e) {
			reply = Reply.error(400, "The request could not be read.", "body", e.getMessage());
		}
		byte[] body = reply.data != null ? reply.data : reply.body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("X-VipreMobile", "stand-in");
		// Tests stop and start the server between classes: closing each connection keeps the app's
		// pooled client from sending its next request on one to a server that has gone.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.getResponseHeaders().set("Content-Type",
				reply.data != null ? reply.dataType : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Reply dispatch(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String[] segments = path.split("/");
		for (int i = 0; i < patterns.size(); i++) {
			String[] route = patterns.get(i);
			Map<String, String> params = match(route[1].split("/"), segments);
			if (route[0].equals(exchange.getRequestMethod()) && params != null) {
				byte[] data;
				try (InputStream in = exchange.getRequestBody()) {
					data = in.readAllBytes();
				}
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				JSONObject body = type != null && type.contains("json") ? readBody(data) : new JSONObject();
				Request request = new Request(this, exchange, params, body, data);
				synchronized (accounts) {
					return handlers.get(i).handle(request);
				}
			}
		}
		return Reply.error(404, "Not found.", "path", path);
	}

	private static Map<String, String> match(String[] pattern, String[] segments) {
		if (pattern.length != segments.length) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].startsWith("{")) {
				params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
			} else if (!pattern[i].equals(segments[i])) {
				return null;
			}
		}
		return params;
	}

	private static JSONObject readBody(byte[] data) throws JSONException {
		String text = new String(data, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JSONObject() : (JSONObject) new JSONTokener(text).nextValue();
	}

	/** One request: its path parameters, headers, JSON body (when sent as JSON) and raw bytes. */
	public static final class Request {
		public final AccountServer server;
		private final HttpExchange exchange;
		private final Map<String, String> params;
		public final JSONObject body;
		public final byte[] data;

		Request(AccountServer server, HttpExchange exchange, Map<String, String> params, JSONObject body, byte[] data) {
			this.server = server;
			this.exchange = exchange;
			this.params = params;
			this.body = body;
			this.data = data;
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The query parameter of that name, or null. */
		public String query(String name) {
			String query = exchange.getRequestURI().getQuery();
			for (String pair : query != null ? query.split("&") : new String[0]) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
			return null;
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/**
		 * The record the body carries: the app wraps it, e.g. {"user":{...}}, so a body of one
		 * object gives that object; any other body is taken as the record itself.
		 */
		public JSONObject record() {
			if (body.length() == 1) {
				Object inner = body.opt(body.keys().next());
				if (inner instanceof JSONObject) {
					return (JSONObject) inner;
				}
			}
			return body;
		}
	}

	/** An HTTP status and a JSON body, or raw bytes. */
	public static final class Reply {
		final int status;
		final JSONObject body;
		final byte[] data;
		String dataType = "application/octet-stream";

		public Reply(int status, JSONObject body) {
			this.status = status;
			this.body = body;
			this.data = null;
		}

		public Reply(int status, byte[] data) {
			this.status = status;
			this.body = null;
			this.data = data;
		}

		/** 200 with these bytes of the given content type as the body. */
		public static Reply file(byte[] file, String fileType) {
			Reply reply = new Reply(200, file);
			reply.dataType = fileType;
			return reply;
		}

		/**
		 * The error shape the app reads: {"error": message, "details": {field: [detail]}}.
		 */
		public static Reply error(int status, String message, String field, String detail) {
			try {
				JSONObject details = new JSONObject().put(field, new org.json.JSONArray().put(detail));
				return new Reply(status, new JSONObject().put("error", message).put("details", details));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
