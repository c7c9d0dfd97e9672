package com.mirorix.vipre.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.StringIds;
import com.mirorix.vipre.task.LocationTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.task.TaskEvent;
import com.mirorix.vipre.task.TaskListener;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.LogEvent;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.resources.BoolResources;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background service that runs tasks on a thread pool, handles the
 * foreground, background and location commands sent to it, and forwards
 * task events to bound clients through its handler.
 */
public class VipreService
extends Service
implements SharedPreferences.OnSharedPreferenceChangeListener,TaskListener,TaskCallbacks {

/** Contains set of all task currently being run by service.*/
private final Set taskSet = new HashSet();

/** Main thread pool for all service tasks*/
private final ExecutorService executor = Executors.newFixedThreadPool(2);

private Messenger messenger= null;

private ServiceHandler serviceHandler = null;

private DatabaseHelper database = null;

private SharedPreferences preferences = null;

private Notification notification = null;

private boolean debugEnabled = false;


/**
 * {@inheritDoc} 
 * <br>
 */
@Override
public final IBinder onBind(final Intent intent) { 
	logDebug("onBind()");
	// The messenger is created in onCreate, which runs before any bind.
	return messenger.getBinder();
}	// onBind(Intent)

/**
 * {@inheritDoc}
 */
@Override
public final boolean onUnbind(final Intent intent) {
	logDebug("onUnbind() - enter");
	logDebug("onUnbind() - exit");
	return true;
}	// onUnbind(Intent)

/**
 * Compatibility wrapper for {@link Service#stopForeground(boolean)}.
 * 
 * <ul>
 * 	<li>Returns the service to the background state and removes its notification.
 * </ul><br>
 * 
 */
private void stopForegroundCompat() {
	logDebug("stopForgroundCompat() - enter");

    // Passing true also removes the notification.
    stopForeground(true);
	
	logDebug("stopForgroundCompat() - fallback exit");
}	// stopForgroundCompat()


/**
 * {@inheritDoc}
 * <br>
 * Created when service is started (i.e first interaction with service), will be called.
 */
@Override
public final void onCreate() {
	logDebug("onCreate() - enter");
	
	// Until this line debugEnabled is false, so the enter message logged just above is never
	// written.
	debugEnabled = getApplicationContext().getResources().getBoolean(BoolResources.debug);
	
	// Save Database Instance
	database = DatabaseHelper.getInstance(getApplicationContext());

	// Save preferences for object
	preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
	// Will provide notification to other services, application about changes to the preferences
	preferences.registerOnSharedPreferenceChangeListener(this);
	
	// Task callbacks post through this handler, so it must exist before any task is added or
	// executed.
	serviceHandler = new ServiceHandler(getApplicationContext(), this);
	messenger = new Messenger(serviceHandler);
	
	// Schedule the baseline system alarms
	VipreAlarmReceiver.scheduleAlarms(getApplicationContext());
	// Alarms are scheduled on every creation, including when the system recreates the sticky
	// service.
	VipreAlarmReceiver.scheduleLocationAlarms(getApplicationContext());
	
	super.onCreate();

	logDebug("onCreate() - exit");
	}	// onCreate()

/**
 * Decodes the intent command comming from the broadcast and Vipre Alarm receivers
 * 
 * @param intent  the intent  command from the receiver 
 */
private void handleCommand2(final Intent intent) {
   	final String action = intent.getAction();
   	logDebug("handleCommand() - enter");
	logDebug("handleCommand() - ACTION = " + action);
	
	// An intent without an action does nothing.
	if (null != action) {
		// FOREGROUND only logs; nothing here puts the service into the foreground.
		if ("com.caldabex.vipre.FOREGROUND".equals(action)) {
			logDebug("startForgroundCompat() - enter");
		} else if ("com.caldabex.vipre.BACKGROUND".equals(action)) {
		  	stopForegroundCompat();
		} else {
			// Both location actions submit a new LocationTask straight to the executor. It is not
			// added to taskSet and has no listener, so its events never reach clients.
			if ("com.caldabex.vipre.location_update_action".equals(action)) {
				final LocationTask task = LocationTask.create(this.getApplicationContext());
				executor.submit(task);
			} else if ("com.caldabex.vipre.location_update_motion".equals(action)) {
				final LocationTask task = LocationTask.create(this.getApplicationContext());
				executor.submit(task);
			} else {
				logDebug("handleCommand() -  unhandled action: " + action);
			} 
			
			// This exit message is logged only for actions other than FOREGROUND and BACKGROUND.
			logDebug("handleCommand() -  exit");
		}
	}
  }	// handleCommand2(Intent)
  
/**
 * Returns the service to the background state before it is destroyed.
 * 
 * <p style="padding:2px"></p>
 * 
  * {@inheritDoc}
  */
@Override
public final void onDestroy() {
	logDebug("onDestroy() - enter");

   // Call to put the service into a normal state.
  	stopForegroundCompat();
  	
  	preferences.unregisterOnSharedPreferenceChangeListener(this);
  	executor.shutdown();
  	
  	super.onDestroy();
  	
  	logDebug("onDestroy() - exit");
}	// onDestroy()

/**
 * 
 * <p style="padding:2px"></p>
 * {@inheritDoc}
 * <br>
 * 
 * @param intent command to perform
 * @param startId service identifier of which service
 */
@Override
public final void onStart(final Intent intent, final int startId) {
	// This is the legacy entry point. It hands the intent on without the null check that
	// onStartCommand makes.
	handleCommand2(intent);
  }	// onStart(Intent, int)

/**
 * Called after a call to Context.startService(Intent); handles the delivered command.
 * 
 * <p style="padding:2px"></p>
 * 
 * {@inheritDoc}
 * <br>
 * 
 */
@Override
public final int onStartCommand(final Intent intent, final int flags, final int startId) {
	logDebug("onStartCommand() - enter");

	// Process the command if one was delivered
	if (null != intent) {
		handleCommand2(intent);
	}
	
	// This calls the base Service.onStart, not the override above, so the command is not handled a
	// second time.
	super.onStart(intent, startId);
	
	logDebug("onStartCommand() - exit");
	return START_STICKY;
}	// onStartCommand(Intent, int, int)


/**
 * <p>
 * Monitors preferences and responds to any changes accordingly 
 * </p>
 * 
 * <p style="padding:2px"></p>
 * 
 * {@inheritDoc}
 */
@Override
public final void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
	logDebug("onSharedPreferenceChanged() - enter: " + key);

	 getString(StringIds.PREFERENCE_KEY);
	
	logDebug("onSharedPreferenceChanged() - exit");
}	// onSharedPreferenceChanged(SharedPreferences, String)


/**
 * <p>
 * Monitors tasks and handles them emitting results back to the UI
 * </p> 
 * <p style="padding:2px"></p>
 * {@inheritDoc}
 * <br><br>
 */
@Override
public final void onTaskUpdate(TaskEvent event) {
	// The what codes are 8 for update, 5 for finished, 7 for paused and 4 for started. Each
	// callback must keep its own code.
	Message msg = Message.obtain(null, 8);
	msg.obj = event;
	serviceHandler.postMessage(msg);
}

/**
 * {@inheritDoc}
 */
@Override
public final void onTaskFinished(final Task task) {
	// The finished message is posted before the task leaves taskSet and stops reporting to this
	// service.
	Message msg = Message.obtain(null, 5);
	msg.obj = task;
	serviceHandler.postMessage(msg);
	
	taskSet.remove(task);
	task.removeListener(this);
}

/**
 * {@inheritDoc}
 */
@Override
public final void onTaskPaused(final Task task) {
	Message msg = Message.obtain(null, 7);
	msg.obj = task;
	// A paused task stays in taskSet but no longer reports here, so later updates or completion do
	// not reach clients.
	task.removeListener(this);
	serviceHandler.postMessage(msg);
}

/**
 * {@inheritDoc}
 */
@Override
public final void onTaskStarted(final Task task) {
	Message msg = Message.obtain(null, 4);
	msg.obj = task;
	serviceHandler.postMessage(msg);
}

/**
 * {@inheritDoc}
 */
@Override
public final void removeTask(final Task task) {
	// The task is dropped from the set before it is cancelled. Its listener registration is left
	// in place.
	taskSet.remove(task);
	task.cancel();
}

/**
 * {@inheritDoc}
 */
@Override
public final void saveLogEvent(final LogEvent logEvent) {
	// Only event types marked for persistence are stored; the rest are discarded.
	if (logEvent.getType().shouldPersist()) {
		database.save(logEvent);
	}
}

/**
 * {@inheritDoc}
 */
@Override
public final void executeTask(final Task task) {
	// Unlike addTask, this neither tracks the task in taskSet nor checks for duplicates. At most
	// two submitted tasks run at once, and the rest wait.
	task.addListener(this);
	executor.submit(task);
}


/**
 * {@inheritDoc}
 */
@Override
public final void onStartBackupTask2() {
	logDebug("onStartBackupTask() - enter");


	logDebug("onStartBackupTask() - exit");
}	// onStartBackupTask2()


/**
 * {@inheritDoc}
 */
@Override
public final void addTask(final Task task) {
	// Null and already tracked tasks are ignored, so a tracked task starts only once. This depends
	// on the task's equals and hashCode.
	if ((null != task) && !taskSet.contains(task)) {
		taskSet.add(task);
		task.addListener(this);
		task.execute2(); 
	}
}

/**
 * {@inheritDoc}
 */
@Override
public final String toString() {
	final StringBuilder strBld = new StringBuilder();
	
	strBld.append("VipreService");
	strBld.append("{messenger=").append(messenger);
	strBld.append(", db=").append(database);
	strBld.append(", preferences=").append(preferences);
	strBld.append(", notification=").append(notification);
	strBld.append(", taskSet=").append(taskSet);
	strBld.append('}');
	return strBld.toString();
}

/**
 * Writes message to the Logcat.
 * 
 * @param message that will be written to Logcat
 */
private VipreService logDebug(String message) {
	if (debugEnabled) {
		Log.d("com.mirorix.vipre.service.VipreService", message);
	}
	
	return this;
}	// logDebug(String)
}
