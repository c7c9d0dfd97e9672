package com.mirorix.vipre.ui.utils;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds Messenger messages that carry one named value in their data bundle.
 */
public class MessageFactory {

	public static Message create(String key, boolean value) {
		Bundle data = new Bundle();
		data.putBoolean(key, value);
		Message message = Message.obtain();
		message.setData(data);
		return message;
	}
}
