/*
 * Content observer that, on every change notification, logs the selfChange flag and has
 * ErrorReports report the user read through the content resolver.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.os.Handler;

import com.mirorix.vipre.utils.ErrorReports;

public class UserChangeObserver extends BaseProviderObserver {

    public UserChangeObserver(Context context, Handler handler) {
        super(context, handler, "com.mirorix.vipre.UserObserver");
    }

    @Override
    public final void onChange(boolean selfChange) {
        log("onChange() - selfChange=" + selfChange);
        ErrorReports.reportUserFromResolver(this.context.getContentResolver());
    }
}
