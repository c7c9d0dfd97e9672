package com.mirorix.vipre.ui.wizard.model;

import android.content.Context;

/**
 * A wizard page whose subclass keeps its own fields in the page data.
 */
public abstract class WizardPage extends WizardPageBase {
    protected WizardPage() {
    }

    protected WizardPage(Context context, WizardModel model, String title, String key) {
        super(context, model, title, key);
    }
}
