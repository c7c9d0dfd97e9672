package com.mirorix.vipre.backup.sms;

import android.content.Context;
import android.os.Handler;

import com.mirorix.vipre.BaseProviderObserver;

/**
 * Observer of the text messages. The application keeps a field for it and unregisters it with the
 * premium services; nothing registers it yet, so it reacts to nothing.
 */
public class SmsContentObserver extends BaseProviderObserver {
	public SmsContentObserver(Context context, Handler handler) {
		super(context, handler, SmsContentObserver.class.getName());
	}
}
