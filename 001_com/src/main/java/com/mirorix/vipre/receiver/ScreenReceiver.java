/*
 * On screen-on, or on screen-off while this app is not device admin, cancels the running alarm
 * task unless the keyguard is in restricted input mode.
 */
package com.mirorix.vipre.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.task.RunningService;
import com.mirorix.vipre.task.Task;

public class ScreenReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean restartTasks = false;
		
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && !DeviceAdmin.isAdminActive2(context)) {
			restartTasks = true;
		}
		
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || restartTasks) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			
			// A missing KeyguardManager counts as unlocked, so the cancel can still happen.
			boolean keyguardLocked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode() ?true :false;
			
			if (!keyguardLocked) {
				Task task = RunningService.ALARM.getTask();
				
				if (task != null && RunningService.ALARM.isRunning()) {
					task.cancel();
				}
			}
		}
	}
}
