/*
 * Starts a user dictionary backup when the observed content changes and dictionary backup is
 * enabled in the device configuration, by enqueuing a BACKUP intent with a mask extra to
 * BackupAndRestoreService.
 */
package com.mirorix.vipre.backup.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mirorix.vipre.BaseProviderObserver;
import com.mirorix.vipre.backup.service.BackupAndRestoreService;

public class UserDictionaryObserver extends BaseProviderObserver {
	public UserDictionaryObserver(final Context context, final Handler handler) {
		super(context, handler, UserDictionaryObserver.class.getName());
	}

	@Override
	public final void onChange(boolean selfChange) {
		// selfChange is only logged, so every change notification, self-caused or not, can enqueue
		// a backup request.
		log("onChange() - enter: selfChange=" + selfChange);
		if (getDeviceConfigurationProvider().isDictionaryBackupEnabled()) {
            log("starting a user dictionary backup");
            Intent i = new Intent(getContext(), BackupAndRestoreService.class)
                .setAction("com.caldabex.vipre.action.BACKUP")
                .putExtra("com.caldabex.extra.BACKUP_MASK", 8);
            BackupAndRestoreService.enqueue(getContext(), i);
		}
		log("onChange() - exit");
	}
}
