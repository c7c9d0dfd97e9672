package com.mirorix.vipre.ui.wizard.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of a wizard: its title, the key its fragment finds it by, the data entered on it and
 * whether it is complete. A required page must be complete before the wizard goes past it.
 */
public abstract class WizardPageBase {
    private WizardModel model;
    private String title;
    private String key;
    private boolean required;
    private boolean completed;
    protected Bundle data = new Bundle();

    protected WizardPageBase() {
    }

    protected WizardPageBase(Context context, WizardModel model, String title, String key) {
        this.model = model;
        this.title = title;
        this.key = key;
    }

    public abstract Fragment createFragment();

    /**
     * The arguments a page's fragment needs: the key it finds the page by.
     */
    protected Fragment withKey(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    public WizardPageBase setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public Bundle getData() {
        return data;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void notifyChanged() {
        if (model != null) {
            model.onPageDataChanged(this);
        }
    }
}
