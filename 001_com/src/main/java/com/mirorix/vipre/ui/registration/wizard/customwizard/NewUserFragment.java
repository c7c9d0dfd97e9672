/*
 * Title-only wizard page whose newInstance stores its title in the arguments through withTitle.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

public class NewUserFragment extends TitlePageFragment
{
    public static final NewUserFragment newInstance(String title)
    {
        return withTitle(new NewUserFragment(), title);
    }
}
