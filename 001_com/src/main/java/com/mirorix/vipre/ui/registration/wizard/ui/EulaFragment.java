/*
 * Presents the options of a MultiChoicePage as a multiple-choice list below a linked EULA text;
 * the page is found through the hosting activity's WizardCallbacks by the "key" argument. Clicks
 * go to EulaItemClickListener, and EulaCheckedRunnable re-applies the saved choice. Both read the
 * package-visible lines and model fields that this fragment fills in onCreate.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.wizard.model.MultiChoicePage;
import com.mirorix.vipre.ui.wizard.ui.WizardCallbacks;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;

public class EulaFragment extends BaseFragment
{
    private WizardCallbacks callbacks;
    private String key;
    List lines;
    MultiChoicePage model;
    
    public EulaFragment()
    {
        super();
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        key = getArguments().getString("key");
        // callbacks is set in onAttach, which runs before onCreate.
        model = (MultiChoicePage)callbacks.getPage(key);
        Object obj = model;
        // Option labels are copied in order, so a list position maps to the same index in
        // getOptionAt.
        lines = new ArrayList();
        int n = ((MultiChoicePage) (obj)).getOptionCount();
        for (int i = 0; i < n; i++)
            lines.add(((MultiChoicePage) (obj)).getOptionAt(i));
        
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_wizard_page_eula, container, false);
        ((TextView)rootView.findViewById(android.R.id.title)).setText(model.getTitle());
        HttpRequestHelper.linkify((TextView)rootView.findViewById(R.id.eula_link_txt), getString(R.string.eula_url));
        ListView listView = (ListView)rootView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_list_item_multiple_choice, android.R.id.text1, lines));
        // 2 is ListView.CHOICE_MODE_MULTIPLE, so each row keeps its own checked state and a click
        // toggles it.
        listView.setChoiceMode(2);
        listView.setOnItemClickListener(new EulaItemClickListener(this, listView));
        // Restore the previously accepted option once the list has been laid out
        (new Handler()).post(new EulaCheckedRunnable(this, listView));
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
    
}
