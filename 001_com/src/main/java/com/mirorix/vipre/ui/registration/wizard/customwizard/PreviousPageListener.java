/*
 * Moves the activity's pager back one page on each click.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.view.View;

class PreviousPageListener implements View.OnClickListener
{
    final PageViewActivity activity;
    
    PreviousPageListener(PageViewActivity pageviewactivity)
    {
        super();
        activity = pageviewactivity;
    }
    
    public void onClick(View view)
    {
        // On the first page a click does nothing, so the index never goes below 0.
        if (activity.pager.getCurrentItem() != 0)
            ((PageViewActivity) (activity)).pager.setCurrentItem(-1 + ((PageViewActivity) (activity)).pager.getCurrentItem());
    }
}
