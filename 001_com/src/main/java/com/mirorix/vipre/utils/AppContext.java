/*
 * Application subclass that, on creation, publishes itself as a process-wide static context and
 * records whether the current process is the app's main process. The static getters return null
 * and false until onCreate has run.
 */
package com.mirorix.vipre.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.github.droidfu.DroidFuApplication;

public class AppContext extends DroidFuApplication {

	private static Context appContext = null;
	private static boolean mainProcess = false;
	
	private final String packageName = "com.mirorix.vipre";
	
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        mainProcess = checkMainProcess();
    }

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isMainProcess() {
		return mainProcess;
	}
	
	// true when this process is the application's main process
	private boolean checkMainProcess() {
		boolean result = false;
		
		ActivityManager aman = (ActivityManager)appContext.getSystemService(
				Context.ACTIVITY_SERVICE);
		
		// A process counts as main only when its name equals the package name and its pid is this
		// process's pid, so secondary processes of the same app answer false.
		for(ActivityManager.RunningAppProcessInfo process : aman.getRunningAppProcesses()) {
			if(process.processName.equals(packageName) && 
					android.os.Process.myPid() == process.pid) {
				result = true;
				break;
				
			}
		}
		
		return result;
	}
}
