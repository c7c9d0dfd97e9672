/*
 * Content observer callback for the activity-monitoring screen: every change notification,
 * self-caused or not, redraws the owner's preferences through getDeviceConfigUri.
 */
package com.mirorix.vipre.ui.monitor;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class ActivityMonitorListener implements ContentChangeListener {

    final ActivityMonitorHelper owner;

    ActivityMonitorListener(ActivityMonitorHelper owner) {
        this.owner = owner;
    }


    /** Called when the content changes. */
    @Override
    public void onContentChanged(boolean selfChange) {
        owner.getDeviceConfigUri();
    }

}
