package com.mirorix.vipre.ui.registration.wizard.account;

import android.content.Context;

import com.mirorix.vipre.ui.wizard.model.WizardModel;

/**
 * Adds no behaviour of its own; every argument goes straight to AccountPage.
 */
public class AccountPageType extends AccountPage
{
    public AccountPageType(Context context, WizardModel model, String title, String key)
    {
        super(context, model, title, key);
    }
    
}
