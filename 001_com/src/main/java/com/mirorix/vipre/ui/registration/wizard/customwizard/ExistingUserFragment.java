/*
 * Title-only wizard page; newInstance stores the title through withTitle for TitlePageFragment to
 * display.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

public class ExistingUserFragment extends TitlePageFragment
{
    public static final ExistingUserFragment newInstance(String title)
    {
        return withTitle(new ExistingUserFragment(), title);
    }
}
