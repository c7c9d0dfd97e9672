/*
 * Hosts a six-step registration wizard in a pager. onCreate builds the step titles, creates one
 * fragment per title, wraps them in a PageAdapter and wires the next and previous buttons to step
 * through them. The listeners and the adapter reach back into the package-visible pager and
 * pagerAdapter fields, so those must be set before any click or title lookup.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.os.Bundle;
import android.widget.Button;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PageViewActivity extends BaseFragmentActivity
{
    ArrayList titles;
    List pages;
    PageAdapter pagerAdapter;
    private Button nextButton;
    private Button prevButton;
    CustomViewPager pager;
    
    public PageViewActivity()
    {
        super();
        titles = new ArrayList(6);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before createPages, which reads titles by index 0 to 5.
        initTitles();
        setContentView(R.layout.pagerwizard);
        getMenuHelper().setTitle(null, 0);
        nextButton = (Button)findViewById(R.id.next_button);
        prevButton = (Button)findViewById(R.id.prev_button);
        pager = (CustomViewPager)findViewById(R.id.viewpager);
        pages = createPages();
        pagerAdapter = new PageAdapter(this, getSupportFragmentManager(), pages);
        pager.setAdapter(pagerAdapter);
        nextButton.setOnClickListener(new NextPageListener(this));
        prevButton.setOnClickListener(new PreviousPageListener(this));
    }
    
    private List createPages()
    {
        List pages = new ArrayList();
        // Page order follows title order, with "Welcome" at 0 and "Review" at 5, and the next and
        // previous buttons step through this list.
        pages.add(UserLoginFragment.newInstance((String)titles.get(0)));
        pages.add(NewUserFragment.newInstance((String)titles.get(1)));
        pages.add(ExistingUserFragment.newInstance((String)titles.get(2)));
        pages.add(ChooseDeviceFragment.newInstance((String)titles.get(3)));
        pages.add(NameDeviceFragment.newInstance((String)titles.get(4)));
        pages.add(ReviewFragment.newInstance((String)titles.get(5)));
        return pages;
    }
    
    private void initTitles()
    {
        titles.add("Welcome");
        titles.add("New User");
        titles.add("Existing User");
        titles.add("Choose Device");
        titles.add("Name Device");
        titles.add("Review");
    }
}
