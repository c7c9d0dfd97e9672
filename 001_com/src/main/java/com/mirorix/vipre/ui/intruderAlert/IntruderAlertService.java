package com.mirorix.vipre.ui.intruderAlert;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.ReceiverCallback;
import com.mirorix.vipre.task.PostActivityTask;
import com.mirorix.vipre.utils.ActivityRecord;

/**
 * Intruder alert: while it runs and the alert is on, DeviceAdmin counts the failed unlocks and,
 * at the set threshold, this service shows IntruderAlertActivity and reports an intruder_alert
 * activity to the account server. The Lost Device screen switches it with configure(); at start
 * it takes the screen's stored settings.
 */
public class IntruderAlertService extends Service implements ReceiverCallback {
	private static final String TAG = IntruderAlertService.class.getName();
	private static final String CHANNEL = "intruder_alert";
	private static final int NOTIFICATION_ID = 1;

	private static IntruderAlertService instance = null;
	private static boolean enabled = false;
	private static int threshold = 3;

	/**
	 * The running service, or null.
	 */
	public static IntruderAlertService getInstance() {
		return instance;
	}

	/**
	 * PASSWORD_QUALITY_SOMETHING while the screen has a secure lock, else
	 * PASSWORD_QUALITY_UNSPECIFIED.
	 */
	public static int getPasswordQuality(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager != null && keyguardManager.isKeyguardSecure()
				? DevicePolicyManager.PASSWORD_QUALITY_SOMETHING : DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
	}

	/**
	 * Turns the alert on or off and sets the number of failed unlocks that raises it.
	 */
	public static synchronized void configure(boolean enable, int failedPasswordThreshold) {
		enabled = enable;
		threshold = failedPasswordThreshold;
		if (instance != null) {
			DeviceAdmin.setListener(instance, enabled, threshold);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.intruder_alert_title), NotificationManager.IMPORTANCE_LOW));
			startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL)
					.setSmallIcon(android.R.drawable.ic_lock_lock)
					.setContentTitle(getString(R.string.intruder_alert_title)).build());
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		synchronized (IntruderAlertService.class) {
			instance = this;
			configure(preferences.getBoolean("lost_device_intruder_alert_enable_key", false) && DeviceAdmin.isAdminActive2(this),
					Integer.parseInt(preferences.getString("lost_device_intruder_alert_failed_password_threshold_key", "3")));
		}
	}

	@Override
	public void onDestroy() {
		synchronized (IntruderAlertService.class) {
			DeviceAdmin.setListener(this, false);
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart() - one failed unlock before the alert");
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "onCancel()");
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "onFinish() - failed unlocks reached " + threshold);
	}

	/**
	 * The threshold was reached: shows the alert and reports it.
	 */
	@Override
	public void onResult(boolean success) {
		if (success) {
			startActivity(new Intent(this, IntruderAlertActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			ActivityRecord record = new ActivityRecord(this, "intruder_alert");
			record.addDetail("failed_attempts", threshold);
			PostActivityTask.post(this, record.toJson());
		}
	}
}
