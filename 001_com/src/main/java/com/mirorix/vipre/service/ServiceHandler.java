package com.mirorix.vipre.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.mirorix.vipre.task.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VipreService's messenger handler. A client registers with what 1 and unregisters with what 2
 * (its messenger in replyTo); what 3 hands the service a task (obj) to run. postMessage relays a
 * task event to every registered client.
 */
class ServiceHandler extends Handler {
	private final Context context;
	private final TaskCallbacks callbacks;
	private final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();

	ServiceHandler(Context context, TaskCallbacks callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				clients.add(msg.replyTo);
				break;
			case 2:
				clients.remove(msg.replyTo);
				break;
			case 3:
				callbacks.addTask((Task) msg.obj);
				break;
			default:
				super.handleMessage(msg);
		}
	}

	/**
	 * A client that can no longer be reached is dropped.
	 */
	void postMessage(Message msg) {
		for (Messenger client : clients) {
			try {
				client.send(Message.obtain(msg));
			} catch (RemoteException e) {
				Log.d(context.getPackageName(), "postMessage() - client gone", e);
				clients.remove(client);
			}
		}
	}
}
