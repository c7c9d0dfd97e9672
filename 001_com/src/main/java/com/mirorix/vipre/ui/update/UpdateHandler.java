/*
 * Turns the service's reply codes into UI steps on the activity. An available update swaps the
 * checking dialog for the confirm dialog, and no update closes the activity. The two other known
 * codes run doUpdate2 or show the failure dialog.
 */
package com.mirorix.vipre.ui.update;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
    final UpdateActivity activity;

    UpdateHandler(final UpdateActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case 3:
                activity.logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "update available");
                // The checking dialog is dismissed before the next step so it does not stay open
                // behind the confirm dialog.
                activity.dismissDialog(4);
                activity.showConfirmDialog();
                break;
            case 4:
                activity.logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "update not available");
                activity.dismissDialog(4);
                activity.exit();
                break;
            case 5:
                activity.doUpdate2();
                break;
            case 6:
                activity.showFailedDialog();
                break;
            default:
                // Unrecognised codes go to the base Handler.
                super.handleMessage(msg);
        }
    }
}
