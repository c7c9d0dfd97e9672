package com.mirorix.vipre.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the device's own push server (the app's cloud.DeaconManager talks to it; the real
 * one can't be had): on loopback at PORT, each connection names its device with the line
 * "REGISTER <device_id>", and send(...) writes a message to that device as one JSON line. The
 * account server hands devices that don't push through Google this host and port.
 */
public final class PushServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 28766;

	private static PushServer running;

	private final ServerSocket server;
	private final Map<String, Socket> devices = new HashMap<String, Socket>();

	private PushServer() throws IOException {
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "PushServer");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized PushServer start() throws IOException {
		if (running == null) {
			running = new PushServer();
		}
		return running;
	}

	public static synchronized void stop() throws IOException {
		if (running != null) {
			running.server.close();
			synchronized (running.devices) {
				for (Socket socket : running.devices.values()) {
					socket.close();
				}
			}
			running = null;
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = server.accept();
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (line != null && line.startsWith("REGISTER ")) {
					synchronized (devices) {
						devices.put(line.substring("REGISTER ".length()), socket);
						devices.notifyAll();
					}
				} else {
					socket.close();
				}
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	/**
	 * Sends the message's entries to the device once it has connected (waiting up to ten seconds);
	 * false if it never did.
	 */
	public boolean send(String deviceId, Map<String, String> message) throws IOException, InterruptedException {
		Socket socket;
		synchronized (devices) {
			long giveUp = System.currentTimeMillis() + 10000L;
			while ((socket = devices.get(deviceId)) == null && System.currentTimeMillis() < giveUp) {
				devices.wait(100L);
			}
		}
		if (socket == null) {
			return false;
		}
		OutputStream out = socket.getOutputStream();
		out.write((new JSONObject(message).toString() + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		return true;
	}
}
