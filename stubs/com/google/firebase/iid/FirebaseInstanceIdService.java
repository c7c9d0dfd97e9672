package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the push service tells it of a new token with
 * the intent com.google.firebase.INSTANCE_ID_EVENT, which it hands to the app's a() (the obfuscated
 * onTokenRefresh()).
 */
public class FirebaseInstanceIdService extends IntentService {

	public FirebaseInstanceIdService() {
		super("FirebaseInstanceIdService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
			a();
		}
	}

	/** onTokenRefresh() */
	public void a() {
	}
}
