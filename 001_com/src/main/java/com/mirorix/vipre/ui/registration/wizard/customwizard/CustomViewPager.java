/*
 * Adds nothing to ViewPager; the two-argument constructor lets the layout inflater create it from
 * XML attributes.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of PageViewActivity's layout.
 */
public class CustomViewPager extends ViewPager
{
    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
