/*
 * Title-only wizard page; newInstance hands the title to withTitle, which stores it.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

public class ReviewFragment extends TitlePageFragment
{
    public static final ReviewFragment newInstance(String title)
    {
        return withTitle(new ReviewFragment(), title);
    }
}
