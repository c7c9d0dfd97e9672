/*
 * Cancels the task held by RunningService.ALARM when it exists and is running. This happens for
 * any broadcast this receiver gets, since the action is not checked.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.task.RunningService;
import com.mirorix.vipre.task.Task;

/**
 * Broadcast Receiver listens for intent ACTION_USER_PRESENT
 */
public final class UserPresentActionReceiver extends BroadcastReceiver {

	private static final String TAG = UserPresentActionReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive - enter");
			
			Task task = RunningService.ALARM.getTask();
			
			if (task != null && RunningService.ALARM.isRunning()) {
				task.cancel();
			}
			
			Log.d(TAG, "onReceive - exit");
	}

}
