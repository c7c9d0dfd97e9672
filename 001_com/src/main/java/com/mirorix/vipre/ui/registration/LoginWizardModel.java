/*
 * Wizard model whose createStep returns one required account page, titled Login, wrapped in a
 * WizardStepHolder for BaseWizardModel.
 */
package com.mirorix.vipre.ui.registration;

import android.content.Context;

import com.mirorix.vipre.ui.wizard.model.BaseWizardModel;
import com.mirorix.vipre.ui.wizard.model.WizardStepHolder;

public class LoginWizardModel extends BaseWizardModel {
    public LoginWizardModel(Context context) {
        super(context);
    }

    @Override
    protected WizardStepHolder createStep(Context context) {
        return new WizardStepHolder(new com.mirorix.vipre.ui.registration.wizard.account .AccountPageType(context, this, "Login", "This is where you login")
                .setRequired(true));
    }
}
