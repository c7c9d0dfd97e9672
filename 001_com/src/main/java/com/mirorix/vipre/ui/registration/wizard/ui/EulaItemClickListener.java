/*
 * Stores or clears the page's accepted EULA option whenever a row of the list is clicked, and
 * reports the page's new completed state.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class EulaItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final EulaFragment fragment;
    final ListView listView;
    
    EulaItemClickListener(EulaFragment eulafragment, ListView listview)
    {
        super();
        fragment = eulafragment;
        listView = listview;
    }
    
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // The checked option is kept under the "_" key of the page data
        if (listView.isItemChecked(position))
        {
            ((EulaFragment) (fragment)).model.getData().putString("_", adapterview.getItemAtPosition(position).toString());
            ((EulaFragment) (fragment)).model.setCompleted(true);
        } else
        {
            ((EulaFragment) (fragment)).model.getData().remove("_");
            ((EulaFragment) (fragment)).model.setCompleted(false);
        }
        ((EulaFragment) (fragment)).model.notifyChanged();
    }
}
