/*
 * Moves the activity's pager forward one page on each click, reading the current index from the
 * pager at click time.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.view.View;

class NextPageListener implements android.view.View.OnClickListener
{
    final PageViewActivity activity;
    
    NextPageListener(PageViewActivity pageviewactivity)
    {
        super();
        activity = pageviewactivity;
    }
    
    public void onClick(View view)
    {
        ((PageViewActivity) (activity)).pager.setCurrentItem(1 + ((PageViewActivity) (activity)).pager.getCurrentItem());
    }
}
