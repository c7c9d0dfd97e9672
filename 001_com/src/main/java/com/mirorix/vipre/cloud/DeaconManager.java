package com.mirorix.vipre.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.push.C2DMessageTask;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own push client, used when the device record says not to push through Google. It
 * keeps a connection to the device's push server (push_host_name:push_host_port), names the
 * device on it with the line "REGISTER <device_id>", and hands each message that comes back, one
 * JSON object of strings a line, to C2DMessageTask. A lost connection is made again after
 * RECONNECT_SECONDS.
 */
public class DeaconManager {
	private static final String TAG = DeaconManager.class.getName();
	static final int RECONNECT_SECONDS = 60;

	private final Context context;

	public DeaconManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerReceiver(final DeviceProvider device) {
		final String host = device.getPushHostName();
		final int port = device.getPushHostPort();
		final String deviceId = device.getDeviceId();
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receive(host, port, deviceId);
			}
		}, TAG);
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive(String host, int port, String deviceId) {
		while (true) {
			try (Socket socket = new Socket(host, port)) {
				OutputStream out = socket.getOutputStream();
				out.write(("REGISTER " + deviceId + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					handleMessage(line);
				}
			} catch (IOException e) {
				Log.w(TAG, "receive() - " + host + ":" + port + ": " + e);
			}
			try {
				Thread.sleep(RECONNECT_SECONDS * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void handleMessage(String line) {
		try {
			JSONObject message = new JSONObject(line);
			Bundle extras = new Bundle();
			for (Iterator<String> keys = message.keys(); keys.hasNext();) {
				String key = keys.next();
				extras.putString(key, message.getString(key));
			}
			if (!extras.isEmpty()) {
				ComponentName adminName = new ComponentName(context, DeviceAdmin.class);
				new C2DMessageTask(context, extras, adminName).execute2();
			}
		} catch (JSONException e) {
			Log.w(TAG, "handleMessage() - not a message: " + line);
		}
	}
}
