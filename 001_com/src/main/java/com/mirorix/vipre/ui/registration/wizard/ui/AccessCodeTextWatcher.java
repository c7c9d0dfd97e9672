package com.mirorix.vipre.ui.registration.wizard.ui;

/**
 * Keeps the typed access code in the page, with the same completion rule as the user name.
 */
class AccessCodeTextWatcher extends UsernameTextWatcher
{
    AccessCodeTextWatcher(ActivationInfoFragment fragment)
    {
        super(fragment);
    }

    @Override
    void store(String text)
    {
        fragment.page.setCode(text);
    }
}
