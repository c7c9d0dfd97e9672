/*
 * Page selection callback that moves the wizard pager to a requested index, clamped to the pages
 * currently allowed.
 */
package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.wizard.ui.PageSelectListener;

class WizardPageSelectCallback implements PageSelectListener {
    WizardPageSelectCallback(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void selectPage(int index) {
        // Example: with a count of 3 and index 5, the pager moves to page 2.
        int currentPos = Math.min(activity.pagerAdapter.getCount() - 1, index);

        // The pager is changed only when the target differs from the current item.
        if (activity.viewPager.getCurrentItem() != currentPos) {
            activity.viewPager.setCurrentItem(currentPos);
        }
    }
}
