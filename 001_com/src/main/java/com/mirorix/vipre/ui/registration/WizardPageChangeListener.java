/*
 * Keeps the page indicator in step with the pager and refreshes navigation on each page change.
 * When skipNextPageChange is set, one refresh is skipped.
 */
package com.mirorix.vipre.ui.registration;

import android.support.v4.view.ViewPager;

class WizardPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    WizardPageChangeListener(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void onPageSelected(int position) {
        activity.pageIndicator.setCurrentPage(position);

        // The flag is consumed here, so only the next page change skips updateNavigation.
        if (activity.skipNextPageChange) {
            activity.skipNextPageChange = false;
        } else {
            activity.updateNavigation();
        }
    }
}
