package com.mirorix.vipre.backup.calls;

import android.content.Context;
import android.os.Handler;

import com.mirorix.vipre.BaseProviderObserver;

/**
 * Observer of the call log. The application keeps a field for it and unregisters it with the
 * premium services; nothing registers it yet, so it reacts to nothing.
 */
public class CallLogObserver extends BaseProviderObserver {
	public CallLogObserver(Context context, Handler handler) {
		super(context, handler, CallLogObserver.class.getName());
	}
}
