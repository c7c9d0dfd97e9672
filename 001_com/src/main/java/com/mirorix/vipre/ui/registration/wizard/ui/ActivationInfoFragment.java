/*
 * Edits the name and access code of an AccountPage, found through the hosting activity's
 * WizardCallbacks by the "key" argument. onCreateView copies the page's values into the two fields
 * and sets the page's completed flag. onViewCreated then attaches text watchers and the
 * send-action listener, which read the package-visible page and callbacks fields. The activity
 * must implement WizardCallbacks, which onAttach checks.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.registration.wizard.account.AccountPage;
import com.mirorix.vipre.ui.wizard.ui.WizardCallbacks;

public class ActivationInfoFragment extends BaseFragment
{
    private String key;
    AccountPage page;
    private EditText usernameEdit;
    private EditText accessCodeEdit;
    WizardCallbacks callbacks;
    
    public ActivationInfoFragment()
    {
        super();
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        key = args.getString("key");
        // Depends on onAttach having set callbacks first, which the fragment lifecycle ensures.
        page = (AccountPage)callbacks.getPage(key);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_wizard_page_activation, container, false);
        ((TextView)rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        usernameEdit = (EditText)rootView.findViewById(R.id.enter_username_edittext);
        usernameEdit.setText(page.getName());
        accessCodeEdit = (EditText)rootView.findViewById(R.id.enter_accesscode_edittext);
        if (page.isExisting())
        {
            // Existing accounts need no access code, so hide its input
            usernameEdit.setEnabled(false);
            // 8 is View.GONE, so the label and the field take no space in the layout.
            rootView.findViewById(R.id.enter_accesscode_label).setVisibility(8);
            accessCodeEdit.setVisibility(8);
            page.setCompleted(true);
        } else
        {
            accessCodeEdit.setText(page.getCode());
            // The page is complete only when both values are present; a name of "a" with an empty
            // code gives false.
            page.setCompleted(!TextUtils.isEmpty(page.getName()) && !TextUtils.isEmpty(page.getCode()));
        }
        // Notifies after the completed flag is set, so the wizard sees the state restored from the
        // page.
        page.notifyChanged();
        return rootView;
    }
    
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof WizardCallbacks))
        {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        } else
        {
            callbacks = (WizardCallbacks)activity;
            return;
        }
    }
    
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The watchers are added after onCreateView has set the field texts, so restoring the
        // saved values does not fire them.
        usernameEdit.addTextChangedListener(new UsernameTextWatcher(this));
        accessCodeEdit.addTextChangedListener(new AccessCodeTextWatcher(this));
        accessCodeEdit.setOnEditorActionListener(new AccessCodeEditorListener(this));
    }
}
