package com.mirorix.vipre.ui.registration.wizard.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the typed user name in the page; the page is complete once name and code are both given.
 */
class UsernameTextWatcher implements TextWatcher
{
    final ActivationInfoFragment fragment;

    UsernameTextWatcher(ActivationInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    void store(String text)
    {
        fragment.page.setName(text);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        store(s.toString());
        fragment.page.setCompleted(!TextUtils.isEmpty(fragment.page.getName()) && !TextUtils.isEmpty(fragment.page.getCode()));
        fragment.page.notifyChanged();
    }
}
