package com.mirorix.vipre;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host shadow, in force for every run through robolectric.properties: as on Android, a result is
 * handed to the receiver's Handler when it has one (Robolectric's own shadow calls it on the
 * sending thread), and directly otherwise.
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiver {
	@RealObject
	private ResultReceiver receiver;

	@Implementation
	protected void send(final int resultCode, final Bundle resultData) {
		Runnable result = new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
						ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
			}
		};
		Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
		if (handler != null) {
			handler.post(result);
		} else {
			result.run();
		}
	}
}
