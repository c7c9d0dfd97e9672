/*
 * Title-only wizard page; newInstance puts the given title into the arguments through withTitle.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

public class NameDeviceFragment extends TitlePageFragment
{
    public static final NameDeviceFragment newInstance(String title)
    {
        return withTitle(new NameDeviceFragment(), title);
    }
}
