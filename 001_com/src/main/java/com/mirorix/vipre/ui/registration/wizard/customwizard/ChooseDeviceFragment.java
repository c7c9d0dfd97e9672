/*
 * Shows a spinner of device choices built from a fixed list that onCreate fills, and carries a
 * page title in its arguments under "TITLE" for the pager that hosts it.
 */
package com.mirorix.vipre.ui.registration.wizard.customwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceFragment extends BaseFragment
{
    /**
     * Raw list of device labels, created empty in the constructor so onCreate can fill it before
     * onCreateView hands it to the adapter.
     */
    private List devices;
    
    public ChooseDeviceFragment()
    {
        super();
        devices = new ArrayList();
    }
    
    /**
     * Factory used by the pager; it stores the title in a one-entry Bundle under "TITLE", and
     * PageAdapter.getPageTitle reads it back.
     */
    public static final ChooseDeviceFragment newInstance(String param)
    {
        ChooseDeviceFragment f = new ChooseDeviceFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("TITLE", param);
        f.setArguments(bdl);
        return f;
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inserting at index 0 of the empty list is the same as appending, so the list ends as
        // five labels with "New Device" first.
        devices.add(0, "New Device");
        devices.add("Device 1");
        devices.add("Device 2");
        devices.add("Device 3");
        devices.add("Device 4");
    }
    
    public void onPause()
    {
        super.onPause();
    }
    
    public void onResume()
    {
        super.onResume();
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String title = getArguments().getString("TITLE");
        View view = inflater.inflate(R.layout.wizard_choose_device, container, false);
        Spinner devices_spinner = (Spinner)view.findViewById(R.id.device_spinner);
        devices_spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, devices));
        return view;
    }
}
