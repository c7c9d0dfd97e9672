package com.mirorix.vipre.ui.registration.wizard.account;

import android.content.Context;

import com.mirorix.vipre.ui.wizard.model.WizardModel;
import com.mirorix.vipre.ui.wizard.model.WizardPageBase;

/**
 * Adds no behaviour of its own; every argument goes straight to WizardPageBase.
 */
public class AccountPageType extends WizardPageBase
{
    public AccountPageType(Context context, WizardModel model, String title, String key)
    {
        super(context, model, title, key);
    }
    
}
