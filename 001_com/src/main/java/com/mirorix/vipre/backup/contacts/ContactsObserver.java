/*
 * Schedules a contacts backup one minute after a content change, but only when the device
 * configuration has contact backup turned on. The backup service is started through a single
 * alarm.
 */
package com.mirorix.vipre.backup.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mirorix.vipre.BaseProviderObserver;
import com.mirorix.vipre.backup.service.BackupAndRestoreService;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;

public class ContactsObserver extends BaseProviderObserver {

  public ContactsObserver(Context context, Handler handler) {
    super(context, handler, "com.mirorix.vipre.backup.contacts.ContactsObserver");
  }

  @Override
  public final void onChange(boolean selfChange) {
    log("onChange() - enter: selfChange=" + selfChange);

    DeviceConfigurationProvider configuration = getDeviceConfigurationProvider();

    if (configuration.isBackupContacts()) {
      log("schedule a contacts backup");

      Intent backupIntent = new Intent(getContext(), BackupAndRestoreService.class)
              .setAction("com.caldabex.vipre.action.BACKUP");

      backupIntent.putExtra("com.caldabex.extra.BACKUP_MASK", 1);

      PendingIntent date = PendingIntent.getService(getContext().getApplicationContext(), 0, backupIntent, 0);

      // Schedule the alarm!
      AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
      // The matching pending alarm is cancelled before a new one is set, so a burst of changes
      // keeps moving one backup later instead of queuing several.
      am.cancel(date);
      // For example, a change at time T starts the backup service at T + 60000 ms, waking the
      // device if it is asleep.
      am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L, date);
    }

    log("onChange() - exit");
  }

}
