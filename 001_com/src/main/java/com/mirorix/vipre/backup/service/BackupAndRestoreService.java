package com.mirorix.vipre.backup.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirorix.vipre.backup.contacts.ContactsBackupTask;
import com.mirorix.vipre.backup.contacts.RestoreContactsTask;
import com.mirorix.vipre.backup.dictionary.RestoreDictionaryTask;
import com.mirorix.vipre.backup.dictionary.UserDictionaryBackupTask;
import com.mirorix.vipre.backup.media.BackupPicturesTask;
import com.mirorix.vipre.backup.media.RestorePicturesTask;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;

/**
 * Runs the backup and restore tasks one intent at a time, off the main thread. BACKUP runs the
 * kinds its mask names (all without one) that the device configuration has switched on: 1
 * contacts, 2 pictures, 8 the user dictionary. RESTORE runs the restores still pending after a
 * device replace. Pictures and the dictionary are backed up on a premium device only.
 */
public class BackupAndRestoreService extends IntentService {
	public static final String ACTION_BACKUP = "com.caldabex.vipre.action.BACKUP";
	public static final String ACTION_RESTORE = "com.caldabex.vipre.action.RESTORE";
	public static final String EXTRA_BACKUP_MASK = "com.caldabex.extra.BACKUP_MASK";

	public BackupAndRestoreService() {
		super("BackupAndRestoreService");
	}

	public static void enqueue(Context context, Intent intent) {
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_BACKUP.equals(intent.getAction())) {
			int mask = intent.getIntExtra(EXTRA_BACKUP_MASK, -1);
			DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getContentResolver());
			boolean premium = DeviceProvider.getDevice(getContentResolver()).isPremium();
			if ((mask & 1) != 0 && config.isBackupContacts()) {
				new ContactsBackupTask(this).run();
			}
			if ((mask & 2) != 0 && premium && config.isBackupPictures()) {
				new BackupPicturesTask(this).run();
			}
			if ((mask & 8) != 0 && premium && config.isDictionaryBackupEnabled()) {
				new UserDictionaryBackupTask(this).run();
			}
		} else if (ACTION_RESTORE.equals(intent.getAction())) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("restore_pending_contacts", false)) {
				new RestoreContactsTask(this).run();
			}
			if (prefs.getBoolean("restore_pending_pictures", false)) {
				new RestorePicturesTask(this).run();
			}
			if (prefs.getBoolean("restore_pending_dictionary", false)) {
				new RestoreDictionaryTask(this).run();
			}
		}
	}
}
