/*
 * Keeps an account's name, access code and existing-account flag in the page's data under the keys
 * "name", "code" and "existing". The page is shown through an ActivationInfoFragment passed to
 * withKey.
 */
package com.mirorix.vipre.ui.registration.wizard.account;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mirorix.vipre.ui.registration.wizard.ui.ActivationInfoFragment;
import com.mirorix.vipre.ui.wizard.model.WizardModel;
import com.mirorix.vipre.ui.wizard.model.WizardPage;

public class AccountPage extends WizardPage
{
    public AccountPage()
    {
        super();
    }
    
    public AccountPage(Context context, WizardModel model, String title, String key)
    {
        super(context, model, title, key);
    }
    
    @Override
    public Fragment createFragment()
    {
        return withKey(new ActivationInfoFragment());
    }
    
    public String getName()
    {
        return data.getString("name");
    }
    
    public void setName(String name)
    {
        data.putString("name", name);
    }
    
    public String getCode()
    {
        return data.getString("code");
    }
    
    public void setCode(String code)
    {
        data.putString("code", code);
    }
    
    public boolean isExisting()
    {
        // Reads false until setExistingName has stored a flag, so a fresh page reads as a new
        // account.
        return data.getBoolean("existing", false);
    }
    
    // An account counts as existing as soon as a name is known for it
    public void setExistingName(String name)
    {
        setName(name);
        // TextUtils.isEmpty treats null and "" alike, so setExistingName(null) stores no name and
        // sets existing to false.
        data.putBoolean("existing", !TextUtils.isEmpty(name));
    }
    
}
