/*
 * Title-only wizard page; newInstance sets its arguments through withTitle, keeping the given
 * title.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

public class UserLoginFragment extends TitlePageFragment
{
    public static final UserLoginFragment newInstance(String title)
    {
        return withTitle(new UserLoginFragment(), title);
    }
}
