/*
 * Handles the buttons of the update confirmation dialog. The positive button starts either a
 * market-based update or a direct download, and any other button closes the activity.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

import com.mirorix.vipre.R;
import com.mirorix.vipre.utils.DeviceUtils;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final UpdateActivity activity;

    ConfirmClickListener(final UpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            boolean shouldUpdateFromMarket = activity.getResources().getBoolean(R.bool.update_from_market);
            // The market path needs both the update_from_market flag and GCM availability. If
            // either is false, the update is downloaded through the service instead.
            if (shouldUpdateFromMarket && DeviceUtils.isGcmAvailable(this.activity))
            {
                this.activity.doUpdate2();
            }
            else
            {
                this.activity.startDownload();
            }
        }
        else
        {
            this.activity.exit();
        }
    }
}
