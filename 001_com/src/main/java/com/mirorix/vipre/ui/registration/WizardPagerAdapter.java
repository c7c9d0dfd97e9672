/*
 * Fragment pager adapter over the activity's pages, creating each page's fragment on demand.
 * getCount caps the visible pages at one past pageLimit. Only the primary fragment is reported
 * unchanged, so a data set refresh rebuilds all other pages.
 */
package com.mirorix.vipre.ui.registration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class WizardPagerAdapter extends FragmentStatePagerAdapter {
    public WizardPagerAdapter(RegistrationWizardActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    private Fragment currentFragment;
    /**
     * This starts at 0, so getCount returns at most 1 until setPageLimit is called.
     */
    private int pageLimit;

    @Override
    public Fragment getItem(int position) {
        // Positions beyond pages yield null instead of throwing.
        if (position < activity.pages.size())
            return activity.pages.get(position).createFragment();
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page except the primary one makes the pager drop and
        // recreate those pages after notifyDataSetChanged.
        return object == currentFragment ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // This records the fragment the pager currently treats as primary, and getItemPosition
        // compares against it.
        currentFragment = (Fragment) object;
    }

    @Override
    public int getCount() {
        // an unlimited page limit must not overflow when one is added
        return Math.min(pageLimit == Integer.MAX_VALUE ? pageLimit : pageLimit + 1, activity.pages.size());
    }

    /**
     * Any negative limit means unlimited. Example: -1 is stored as Integer.MAX_VALUE, and with 5
     * pages getCount returns 5, while a limit of 2 gives 3.
     */
    public void setPageLimit(int pageLimit) {
        if (pageLimit < 0) {
            pageLimit = Integer.MAX_VALUE;
        }

        this.pageLimit = pageLimit;
    }

    public int getPageLimit() {
        return pageLimit;
    }
}
