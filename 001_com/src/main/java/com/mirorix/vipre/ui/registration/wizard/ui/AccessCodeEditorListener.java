/*
 * Lets the keyboard's send action on the access code field advance the wizard, but only when the
 * account page is complete.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class AccessCodeEditorListener implements android.widget.TextView.OnEditorActionListener
{
    final ActivationInfoFragment fragment;
    
    AccessCodeEditorListener(ActivationInfoFragment activationinfofragment)
    {
        super();
        fragment = activationinfofragment;
    }
    
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        boolean handled = false;
        // 4 is EditorInfo.IME_ACTION_SEND; other actions return false, which leaves the default
        // keyboard handling in place.
        if (actionId == 4)
        {
            textview.setEnabled(false);
            if (fragment.page.isCompleted())
                ((ActivationInfoFragment) (fragment)).callbacks.onNextPage();
            handled = true;
            textview.setEnabled(true);
        }
        return handled;
    }
}
