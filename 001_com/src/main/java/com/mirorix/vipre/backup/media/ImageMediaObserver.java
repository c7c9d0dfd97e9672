/*
 * Content observer that, on any change notification, reads the picture backup setting and, if it
 * is on, enqueues a backup action with mask 2 on BackupAndRestoreService.
 */
package com.mirorix.vipre.backup.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mirorix.vipre.BaseProviderObserver;
import com.mirorix.vipre.backup.service.BackupAndRestoreService;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;

public class ImageMediaObserver extends BaseProviderObserver {
	public ImageMediaObserver(Context context, Handler handler) {
		super(context, handler, "com.mirorix.vipre.backup.media.ImageMediaObserver");
	}

	@Override
	public final void onChange(boolean selfChange) {
		log("onChange() - enter: selfChange=" + selfChange);
		DeviceConfigurationProvider deviceConfigurationProvider = getDeviceConfigurationProvider();
		// selfChange is only logged; every notification is treated the same way.
		if (deviceConfigurationProvider.isBackupPictures()) {
			log("starting a media backup");
			Intent intent = new Intent(getContext(), BackupAndRestoreService.class)
					.setAction("com.caldabex.vipre.action.BACKUP")
					.putExtra("com.caldabex.extra.BACKUP_MASK", 2);

			BackupAndRestoreService.enqueue(getContext(), intent);
		}

		log("onChange() - exit");
	}
}
