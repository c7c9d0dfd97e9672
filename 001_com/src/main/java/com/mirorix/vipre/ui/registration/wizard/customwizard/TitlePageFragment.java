package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.ui.BaseFragment;

/**
 * A page of PageViewActivity that shows only its title, kept under "TITLE" in the arguments as
 * ChooseDeviceFragment keeps it.
 */
abstract class TitlePageFragment extends BaseFragment
{
    static <T extends TitlePageFragment> T withTitle(T fragment, String title)
    {
        Bundle bdl = new Bundle(1);
        bdl.putString("TITLE", title);
        fragment.setArguments(bdl);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView view = new TextView(getActivity());
        view.setText(getArguments().getString("TITLE"));
        return view;
    }
}
