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
 * header and a JSON body, as the app's client requires. The app reaches it through the string
 * resource webserviceURI, which names PORT.
 *
 * Routes are kept in a table of method and path pattern ("{name}" matches one segment); the
 * account, device and record routes are in AccountRoutes, the app update and crash reports in
 * UpdateRoutes. A later stand-in adds its routes the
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
		UpdateRoutes.register(this);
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

	/**
	 * Takes an optional port, then optionally an APK file and its version name to offer as the
	 * app's update.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		AccountServer server = new AccountServer(port);
		if (args.length > 2) {
			UpdateRoutes.publish(server, new java.io.File(args[1]), args[2]);
		}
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
		byte[] body = reply.bytes != null ? reply.bytes : reply.body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("X-VipreMobile", "stand-in");
		exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : "application/json; charset=utf-8");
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
				Request request = new Request(this, exchange, params, readBody(exchange));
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

	private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
		try (InputStream in = exchange.getRequestBody()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			return text.isEmpty() ? new JSONObject() : (JSONObject) new JSONTokener(text).nextValue();
		}
	}

	/** One request: its path parameters, headers and JSON body. */
	public static final class Request {
		public final AccountServer server;
		private final HttpExchange exchange;
		private final Map<String, String> params;
		public final JSONObject body;

		Request(AccountServer server, HttpExchange exchange, Map<String, String> params, JSONObject body) {
			this.server = server;
			this.exchange = exchange;
			this.params = params;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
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

	/** An HTTP status and a JSON body, or bytes of another content type (a file). */
	public static final class Reply {
		final int status;
		final JSONObject body;
		final byte[] bytes;
		final String type;

		public Reply(int status, JSONObject body) {
			this.status = status;
			this.body = body;
			this.bytes = null;
			this.type = null;
		}

		public Reply(int status, byte[] bytes, String type) {
			this.status = status;
			this.body = null;
			this.bytes = bytes;
			this.type = type;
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
