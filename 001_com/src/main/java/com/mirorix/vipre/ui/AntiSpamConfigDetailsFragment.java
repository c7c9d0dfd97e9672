/*
 * Fragment that keeps a spam-found flag across recreation through the saved-state bundle. When a
 * Messenger is present, it pushes each real change of the flag to it as a SpamFound message.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.antivirus.ScanActivity;
import com.mirorix.vipre.ui.utils.MessageFactory;

public class AntiSpamConfigDetailsFragment extends BaseFragment {
    private Messenger messenger;
    private boolean spamFound;

    public boolean getSpamFound() {
        return spamFound;
    }

    public void setSpamFound(boolean spamFound) throws RemoteException {
        // Setting the same value again sends nothing, and with no messenger the new value is still
        // stored. A failed send throws RemoteException after the field has already changed.
        if (this.spamFound != spamFound) {
            this.spamFound = spamFound;
            if (this.messenger != null) {
                this.messenger.send(MessageFactory.create("SpamFound", this.spamFound));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logMessage("com.mirorix.vipre.ui.AntiSpamConfigDetailsFragment", "onCreateView() - enter");
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_antispam_config_details, container, false);
        Button b = (Button) v.findViewById(R.id.a_button);
        b.setOnClickListener(new AntiSpamButtonListener(this));

        // The flag is restored here under the same SpamFound key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            spamFound = savedInstanceState.getBoolean("SpamFound");
        }

        logMessage("com.mirorix.vipre.ui.AntiSpamConfigDetailsFragment", "onCreateView() - exit");
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SpamFound", this.spamFound);
    }
}
