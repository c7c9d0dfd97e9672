package com.mirorix.vipre.ui.wizard.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.ui.registration.wizard.ui.EulaFragment;

/**
 * A page with fixed options to tick; the ticked one is kept in the page data under "_".
 */
public class MultiChoicePage extends WizardPageBase {
    private final String[] options;

    public MultiChoicePage(Context context, WizardModel model, String title, String key, String... options) {
        super(context, model, title, key);
        this.options = options;
    }

    @Override
    public Fragment createFragment() {
        return withKey(new EulaFragment());
    }

    public int getOptionCount() {
        return options.length;
    }

    public String getOptionAt(int index) {
        return options[index];
    }
}
