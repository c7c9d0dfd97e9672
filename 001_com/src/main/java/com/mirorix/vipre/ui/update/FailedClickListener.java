/*
 * Closes the update activity when any button of the failed-update dialog is pressed, whichever
 * button it is.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

class FailedClickListener implements DialogInterface.OnClickListener
{
    final UpdateActivity activity;

    FailedClickListener(final UpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.exit();
    }
}
