package com.mirorix.vipre.ui.wizard.model;

/**
 * Told when a page of the wizard changes its data or its completion.
 */
public interface WizardModel {
    void onPageDataChanged(WizardPageBase page);
}
