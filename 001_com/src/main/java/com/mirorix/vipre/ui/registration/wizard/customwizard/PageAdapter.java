/*
 * Serves a fixed list of already-built fragments to the pager by position, with page titles read
 * from each fragment's "TITLE" argument.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter
{
    private List pages;
    final PageViewActivity activity;
    
    public PageAdapter(PageViewActivity activity, FragmentManager fragmentmanager, List list)
    {
        super(fragmentmanager);
        this.activity = activity;
        pages = list;
    }
    
    public Fragment getItem(int position)
    {
        return (Fragment)pages.get(position);
    }
    
    public int getCount()
    {
        return pages.size();
    }
    
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }
    
    public CharSequence getPageTitle(int position)
    {
        // Reads the list through the activity's pagerAdapter field, which PageViewActivity sets to
        // this adapter before attaching it, so it is the same list as pages.
        String title = ((Fragment)activity.pagerAdapter.pages.get(position)).getArguments().getString("TITLE");
        return title;
    }
}
