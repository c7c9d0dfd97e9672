/*
 * Restores the saved EULA choice on the list: it finds the first option equal to the page's "_"
 * value, checks that row and marks the page complete.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.widget.ListView;

class EulaCheckedRunnable
    implements Runnable
{

    final EulaFragment fragment;
    final ListView listView;

    EulaCheckedRunnable(EulaFragment eulafragment, ListView listview)
    {
        super();
        fragment = eulafragment;
        listView = listview;
    }

    public void run()
    {
        String checkedItem = ((EulaFragment) (fragment)).model.getData().getString("_");
        for (int i = 0; i < ((EulaFragment) (fragment)).lines.size(); i++)
        {
            // With no saved value or no matching option, nothing is checked and the completed flag
            // stays as it was.
            if (!((String)((EulaFragment) (fragment)).lines.get(i)).equals(checkedItem))
                continue;
            listView.setItemChecked(i, true);
            ((EulaFragment) (fragment)).model.setCompleted(true);
            ((EulaFragment) (fragment)).model.notifyChanged();
            break;
        }

    }
}
