/*
 * Holds a wizard's page list, built once by the subclass's createStep during construction, and
 * relays page-change notices to an optional listener.
 */
package com.mirorix.vipre.ui.wizard.model;

import android.content.Context;

import java.util.List;

/**
 * A wizard's pages, made once by the subclass, and the listener told of their changes.
 */
public abstract class BaseWizardModel implements WizardModel {
    private final WizardStepHolder pages;
    private WizardModel listener;

    protected BaseWizardModel(Context context) {
        // Runs inside this constructor, before any subclass field initializers, so createStep must
        // not rely on the subclass's own fields.
        pages = createStep(context);
    }

    protected abstract WizardStepHolder createStep(Context context);

    public List<WizardPageBase> getPages() {
        // The live holder is returned, so changes to it change the model's pages.
        return pages;
    }

    public WizardPageBase findPage(String key) {
        for (WizardPageBase page : pages) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    public void setListener(WizardModel listener) {
        this.listener = listener;
    }

    @Override
    public void onPageDataChanged(WizardPageBase page) {
        // Changes reported before setListener is called are dropped.
        if (listener != null) {
            listener.onPageDataChanged(page);
        }
    }
}
