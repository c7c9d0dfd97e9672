package com.mirorix.vipre.push;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.GpsListenerTask;
import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.task.RunningService;
import com.mirorix.vipre.task.Task;

/**
 * Carries out one push message, whichever way it came (FCM, GCM, C2DM or Deacon). The message's
 * data holds the command under COMMAND:
 * <ul>
 * <li>locate: posts a location fix to the server (GpsListenerTask);</li>
 * <li>lock: locks the screen through the device admin's policy;</li>
 * <li>alarm: sounds the alarm at full volume for ALARM_SECONDS, until the user unlocks the
 * device (the screen receivers cancel RunningService.ALARM);</li>
 * <li>wipe: erases the device through the device admin's policy;</li>
 * <li>heartbeat: HeartbeatTask;</li>
 * <li>sync: fetches the device record and its configuration, changed on the server.</li>
 * </ul>
 * Lock and wipe need the device admin to be active. Any other command changes nothing.
 */
public class C2DMessageTask extends AbstractTask {
	public static final String COMMAND = "command";
	public static final String LOCATE = "locate";
	public static final String LOCK = "lock";
	public static final String ALARM = "alarm";
	public static final String WIPE = "wipe";
	public static final String HEARTBEAT = "heartbeat";
	public static final String SYNC = "sync";

	static final int ALARM_SECONDS = 120;

	private final Bundle extras;
	private final ComponentName adminName;

	public C2DMessageTask(Context context, Bundle extras, ComponentName adminName) {
		super(context, C2DMessageTask.class.getName());
		this.extras = extras;
		this.adminName = adminName;
	}

	@Override
	public Task runTask() {
		String command = extras.getString(COMMAND);
		logDebug("runTask() - command = " + command);
		Context context = getContext();
		DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean admin = policyManager.isAdminActive(adminName);

		if (LOCATE.equals(command)) {
			GpsListenerTask.create(context).execute2();
		} else if (LOCK.equals(command) && admin) {
			policyManager.lockNow();
		} else if (WIPE.equals(command) && admin) {
			policyManager.wipeData(0);
		} else if (ALARM.equals(command)) {
			soundAlarm();
		} else if (HEARTBEAT.equals(command)) {
			new HeartbeatTask(context).execute2();
		} else if (SYNC.equals(command)) {
			ContentResolver resolver = context.getContentResolver();
			DeviceProvider.fetchDevice(resolver, DeviceProvider.getDevice(resolver));
			DeviceConfigurationProvider.fetchConfiguration(resolver, DeviceConfigurationProvider.load(resolver));
		} else {
			logDebug("runTask() - not carried out: " + command);
		}
		return this;
	}

	/**
	 * Sounds a siren on the alarm stream at its full volume until the task is cancelled or
	 * ALARM_SECONDS have passed, then puts the volume back.
	 */
	private void soundAlarm() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		ToneGenerator siren = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		RunningService.ALARM.setTask(this);
		try {
			siren.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
			for (int second = 0; second < ALARM_SECONDS && !isCanceled(); second++) {
				Thread.sleep(1000L);
			}
		} catch (InterruptedException e) {
			logError("soundAlarm() - interrupted", e);
		} finally {
			siren.stopTone();
			siren.release();
			RunningService.ALARM.setTask(null);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
		}
	}
}
