/*
 * Shows a protection status panel. On each resume it counts the latest packages and shows either a
 * secured state or a threats-found title. It then fills in the time of the latest scan, hiding
 * that line when no scan exists.
 */
package com.mirorix.vipre.ui.antivirus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.ui.BaseFragment;

import java.text.DateFormat;
import java.util.Date;

public class AntivirusSideAFragment extends BaseFragment {
	
	private static final String TAG = AntivirusSideAFragment.class.getCanonicalName();
	
	private View securedIcon;
	private TextView titleView;
	private TextView scanDateLabel;
	private TextView scanDateDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logMessage(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.fragment_antivirus_side_a, container, false); 
		
		securedIcon = view.findViewById(R.id.secured_icon);
		titleView = (TextView)view.findViewById(R.id.text_title);
		scanDateLabel = (TextView)view.findViewById(R.id.scandate_label);
		scanDateDetails = (TextView)view.findViewById(R.id.scandate_details);
		
		return view;
	}



	@Override
	public void onResume() {
		logMessage(TAG, "onResume()");
		super.onResume();
		
		// The count is read again on every resume, so the panel reflects scans run while the
		// fragment was paused.
		int result = com.mirorix.vipre.db.Package.countLatestPackages(getActivity().getApplicationContext());
		updateStatus(result);
	}
	
	
	/**
	 * Any positive count hides the secured icon. Zero or a negative count shows it.
	 */
	private void updateStatus(final int threatCount){
		if (threatCount > 0) {
			securedIcon.setVisibility(View.GONE);
			titleView.setText(getString(R.string.threats_found));
		}else{	
			securedIcon.setVisibility(View.VISIBLE);
			titleView.setText(R.string.secured);
		}
		
		
		ScanDetails sd = ScanDetails.getLatest(getActivity());
		if (sd != null) {
			// The stored timestamp is taken as milliseconds since the epoch and shown as a medium
			// date with a short time in the default locale.
			Date date = new Date();
			date.setTime(sd.getTimestamp());
			DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
			scanDateDetails.setText(df.format(date));
			scanDateLabel.setVisibility(View.VISIBLE);
			scanDateDetails.setVisibility(View.VISIBLE);
		} else {
			scanDateLabel.setVisibility(View.GONE);
			scanDateDetails.setVisibility(View.GONE);
		}	
	}

}
