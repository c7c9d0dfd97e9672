package com.mirorix.vipre.ui.wizard.ui;

import com.mirorix.vipre.ui.wizard.model.WizardPageBase;

/**
 * What a wizard page's fragment needs from the activity that shows it.
 */
public interface WizardCallbacks {
    WizardPageBase getPage(String key);

    void onNextPage();
}
