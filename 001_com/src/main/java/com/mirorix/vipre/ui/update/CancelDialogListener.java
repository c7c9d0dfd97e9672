/*
 * Finishes the update activity whenever a dialog that this listener is attached to is cancelled,
 * for example with the back key.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener
{
    final UpdateActivity activity;

    CancelDialogListener(final UpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        this.activity.exit();
    }
}
