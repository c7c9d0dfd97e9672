/*
 * Change callback for the subscription table: every notification, whatever selfChange says,
 * refills the owner's account summaries through getDeviceConfigUri.
 */
package com.mirorix.vipre.ui.myaccount;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class AccountChangeListener implements ContentChangeListener {

    final MyAccountHelper owner;

    AccountChangeListener(MyAccountHelper owner) {
        this.owner = owner;
    }


    /** Called when the content changes. */
    @Override
    public void onContentChanged(boolean selfChange) {
        
        owner.getDeviceConfigUri();
    }
}
