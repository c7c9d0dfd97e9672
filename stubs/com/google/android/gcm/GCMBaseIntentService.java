package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService, under the names the app overrides
 * (obfuscated: a(Context) getSenderIds, a(Context, Intent) onMessage, b onError, c onRegistered,
 * d onUnregistered). It takes the intents the push service sends: RECEIVE hands a message on;
 * REGISTRATION hands on an error, an unregistration or a registration id, and one that carries
 * none of them registers the app's senders: no push service is reachable here, so the id is a
 * token of the FirebaseInstanceId stand-in.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			a(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			String registrationId = intent.getStringExtra("registration_id");
			if (error != null) {
				b(this, error);
			} else if (unregistered != null) {
				d(this, unregistered);
			} else {
				c(this, registrationId != null ? registrationId : FirebaseInstanceId.getInstance().getToken(TextUtils.join(",", a(this)), "GCM"));
			}
		}
	}

	/** getSenderIds(context) */
	protected abstract String[] a(Context context);

	/** onMessage(context, intent) */
	protected abstract void a(Context context, Intent intent);

	/** onError(context, errorId) */
	protected abstract void b(Context context, String errorId);

	/** onRegistered(context, registrationId) */
	protected abstract void c(Context context, String registrationId);

	/** onUnregistered(context, registrationId) */
	protected abstract void d(Context context, String registrationId);
}
