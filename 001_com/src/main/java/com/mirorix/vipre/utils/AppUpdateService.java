/*
 * Background service that checks for, downloads and installs app updates, driven by start intents
 * or by messages from bound clients. Each start is recorded in the static pendingActions list and
 * handled on its own thread by ServiceStartTask and processIntent. When that work ends,
 * actionCompleted2 decides which startId to pass to stopSelf. Bound clients register a reply
 * Messenger through IncomingHandler, and results go to every registered client through
 * sendToClients.
 */
package com.mirorix.vipre.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.resources.BoolResources;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateService extends Service {
    /**
     * Codes 1, 2 and 7 to 9 arrive from clients; codes 3 to 6 are replies sent back to them.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_UPDATE_AVAILABLE = 3;
    static final int MSG_UPDATE_NOT_AVAILABLE = 4;
    static final int MSG_UPDATE_DOWNLOADED = 5;
    static final int MSG_UPDATE_DOWNLOAD_FAILED = 6;
    static final int MSG_CHECK_UPDATE_AVAILABLE = 7;
    static final int MSG_DOWNLOAD_UPDATE = 8;
    static final int MSG_UPDATE = 9;

    private final static String TAG = "com.mirorix.vipre.utils.AppUpdateService";
    
	/**
	 * Both lists are static, so they outlive a single service instance within the process;
	 * copy-on-write lets a loop walk a snapshot while other threads add or remove entries.
	 */
	private static final List pendingActions = new CopyOnWriteArrayList();
    static final List clients = new CopyOnWriteArrayList();
	
    private boolean debugLogging;
    
    private File updateFile = null;
    private Messenger messenger = null;
	
	@Override
	public void onCreate() {
        super.onCreate();
        this.debugLogging = this.getApplicationContext().getResources().getBoolean(BoolResources.debug);
        log("onCreate()");
	}

	@Override
	public void onDestroy() {
        log("onDestroy()");
		super.onDestroy();
        log("_actionInfo.size() = " + pendingActions.size());
        log("_clients.size() = " + clients.size());
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		log("onBind() - enter");
		// One Messenger is created lazily and shared by all bindings; its handler runs on the
		// thread that first calls onBind, normally the main thread.
		if(messenger == null) {
			log("onBind() - create messenger");
			messenger = new Messenger(new IncomingHandler(this));
		}
		
		log("onBind() - exit");
		return messenger.getBinder();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		ActionInfo action = new ActionInfo(this, startId);
		
		// Because ActionInfo equality is by startId, a repeated startId is moved to the end of the
		// list rather than stored twice.
		if(pendingActions.contains(action)) {
			pendingActions.remove(action);
		}
		
		pendingActions.add(action);
		log("onStartCommand() - add startId=" + startId);
		
		// A null intent starts no task, so this startId is marked completed here.
		if(intent != null) {
			new Thread(new ServiceStartTask(this, intent, flags, startId)).start();
		} else {
			actionCompleted2(startId);
		}
		
		// START_STICKY asks the system to restart the service after it is killed, which can
		// deliver the null intent handled above.
		int done = START_STICKY;
		return done;
	}

	final void processMessage(final int what) {
		new Thread(new MessageTask(this, what)).start();
	}
	
	/**
	 * Runs on a worker thread and must reach actionCompleted2 on every path, unknown actions
	 * included; otherwise this startId stays pending and blocks stopSelf for every later start.
	 */
	final void processIntent(final Intent intent, final int flags, final int startId) {
		final String action = intent.getAction();

        log("onStartCommandProcessing() - startId=" + startId + ", thread id=" + Thread.currentThread().getId() +
            ", action=" + (action == null ? "null" : action));

		Message message = null;
		
		if("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE".equals(action)) {
			if(checkForUpdate()) {
				message = Message.obtain(null, MSG_UPDATE_AVAILABLE);
			} else {
				message =  Message.obtain(null, MSG_UPDATE_NOT_AVAILABLE);
			}
		} else if("com.caldabex.vipre.ACTION_DOWNLOAD_UPDATE".equals(action)) {
			if(prepareDownload()) {
				message = Message.obtain(null, MSG_UPDATE_DOWNLOADED);
			} else {
				message = Message.obtain(null, MSG_UPDATE_DOWNLOAD_FAILED);
			}
		} else if("com.caldabex.vipre.ACTION_UPDATE".equals(action)) {
			performUpdate();
		} else {
            log("unknown action(): " + action);
		}

        if(message != null) {
            sendToClients(message);
        }

		actionCompleted2(startId);
	}
	
	final boolean checkForUpdate() {
		final Context context = this.getApplicationContext();
		final AppUpdater updater = new AppUpdater(context);
		boolean result = false;
		
		try {
			// An update counts as available exactly when checkForUpdate returns a manifest; the
			// flag is also saved in the default shared preferences.
			result = updater.checkForUpdate() != null;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String key = "com.caldabex.vipre.UPDATE_AVAILABLE";
            
			if(prefs.edit().putBoolean(key, result).commit()) {
	            log("successful, update of preference key: " +
	                    key + "=" + (result ? "available" : "not available"));
            } else {
	            log("failed update of preference key: " + key);
            }
		} catch(UpdateException2 err) {
            logError("error getting update manifest", err);
            
            // On failure the preference is left unchanged and a retry is scheduled: an alarm below
            // Android 8.0, otherwise a job delayed by 300000 ms, which is five minutes.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            	VipreAlarmReceiver.scheduleUpdateRetry(this.getApplicationContext());
            } else {
            	VipreJobReceiver.scheduleCheckApplicationUpdateJobWithDelay(this.getApplicationContext(), 300000L);
            }
		}
		
		return result;
	}

	final boolean prepareDownload() {
		final Context context = this.getApplicationContext();
		final AppUpdater updater = new AppUpdater(context);
		UpdateManifest manifest;
		boolean result = false;

		try {
			manifest = updater.checkForUpdate();

			if(manifest != null) {
				// The downloaded file is kept for performUpdate; a null manifest leaves the result
				// false without touching updateFile.
				updateFile = updater.downloadUpdate2(manifest);
				result = true;
			}
		} catch(UpdateException2 err) {
            logError("error getting update manifest", err);
            
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            	VipreAlarmReceiver.scheduleUpdateRetry(this.getApplicationContext());
            } else {
            	VipreJobReceiver.scheduleCheckApplicationUpdateJobWithDelay(this.getApplicationContext(), 300000L);
            }
		}

		return result;
	}

	final void performUpdate() {
		final Context context = this.getApplicationContext();
		final AppUpdater updater = new AppUpdater(context);

		// The store listing is used when the update_from_market resource is true and
		// DeviceUtils.isGcmAvailable holds; otherwise only a file already downloaded by
		// prepareDownload on this instance is installed, and with none nothing happens.
		if(getResources().getBoolean(BoolResources.update_from_market) && DeviceUtils.isGcmAvailable(this)) {
			updater.openMarketListing();
		} else if (updateFile != null) {
			updater.installFromFile(context, updateFile);
		}
	}

	/**
	 * Each client is sent its own copy of the Message.
	 */
	void sendToClients(final Message message) {
		for(Object client : clients) {
			// A failed send drops that client; removing it inside the loop is allowed because the
			// copy-on-write iterator walks a snapshot.
			try {
				((Messenger) client).send(Message.obtain(message));
			} catch(RemoteException err) {
				// client is gone
				clients.remove(client);
			}
		}
	}

	// stops the service up to the last action of the leading run of completed actions
	private synchronized void actionCompleted2(final int startId) {
		// Example: with pending [3 done, 5, 7 done], completing 5 makes all three completed, so
		// completedIndex ends at 2, stopSelf(7) runs and the list empties. If instead only 3
		// completes, stopSelf(3) runs, which Android ignores while a newer start exists, and only
		// 3 is removed.
		int completedIndex = -1;
		boolean lastCompleted = true;
		ActionInfo info;

		log("actionCompleted() - startId=" + startId);

		// completedIndex stops advancing at the first action still pending, so later completed
		// actions stay listed until that gap is filled.
		for(int i = 0; i < pendingActions.size(); i++) {
			info = (ActionInfo)pendingActions.get(i);

			if(info.startId == startId) {
				info.completed = true;
			}

			if(info.completed && lastCompleted) {
				completedIndex = i;
			} else if(!info.completed) {
				lastCompleted = false;
			}

			log("actionCompleted() - startId=" + info.startId + ", completed=" + info.completed);
		}

		if(completedIndex >= 0) {
			// The last entry of the run is removed first, then the loop removes the earlier ones
			// from the highest index down so the remaining indices stay valid.
			info = (ActionInfo)this.pendingActions.remove(completedIndex);
			log("actionCompleted() - stopSelf(" + info.startId + ")");
			this.stopSelf(info.startId);

			while(--completedIndex >= 0) {
				this.pendingActions.remove(completedIndex);
			}
		}

		log("actionCompleted() - actions remaining=" + pendingActions.size());
	}

	void log(final String value) {
		if(this.debugLogging) {
			Log.d(TAG, value);
		}
	}

	private void logError(final String value, final Exception err) {
		if(this.debugLogging) {
			Log.d(TAG, value, err);
		}
	}
	
}
