package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for Firebase's FirebaseMessagingService: the push service delivers a message with the
 * intent com.google.firebase.MESSAGING_EVENT, whose string extras are the message's data; it is
 * handed to the app's a(RemoteMessage) (the obfuscated onMessageReceived()).
 */
public class FirebaseMessagingService extends IntentService {

	public FirebaseMessagingService() {
		super("FirebaseMessagingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
			a(new RemoteMessage(intent.getExtras()));
		}
	}

	/** onMessageReceived(message) */
	public void a(RemoteMessage message) {
	}
}
