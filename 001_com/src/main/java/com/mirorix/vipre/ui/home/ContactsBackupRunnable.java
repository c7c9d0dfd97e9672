package com.mirorix.vipre.ui.home;

import com.mirorix.vipre.backup.contacts.ContactsHelper.ContactsRestorer;

/**
 * Debug tool: imports every contact of the device once more, which leaves each one duplicated.
 */
class ContactsBackupRunnable implements Runnable {
    final HomeFragmentActivity activity;

    ContactsBackupRunnable(HomeFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactsRestorer restorer = new ContactsRestorer(activity.getApplicationContext());
        int count = restorer.restorePersons(restorer.getPersonList());
        activity.logMessage(HomeFragmentActivity.class.getName(), "duplicated contacts: " + count);
    }
}
