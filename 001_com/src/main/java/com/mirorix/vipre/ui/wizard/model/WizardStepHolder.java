package com.mirorix.vipre.ui.wizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pages of a wizard, in the order they are shown.
 */
public class WizardStepHolder extends ArrayList<WizardPageBase> {
    public WizardStepHolder(WizardPageBase... pages) {
        super(Arrays.asList(pages));
    }
}
