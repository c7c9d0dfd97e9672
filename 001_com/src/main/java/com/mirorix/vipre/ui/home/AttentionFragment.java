/*
 * Shows an attention panel whose details text is hidden while scan progress is showing and shown
 * again once it stops. onCreateView inflates the layout and keeps the details TextView;
 * setScanProgressVisible then toggles that view, so it must not run before onCreateView has set
 * detailsView.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.antivirus.UsesScanProgressBarFragment;

public class AttentionFragment extends UsesScanProgressBarFragment
{
	private TextView detailsView;
	private static final String TAG = AttentionFragment.class.getCanonicalName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		logMessage(TAG, "onCreateView() - enter");

		View v = inflater.inflate(R.layout.fragment_attention, container, false);

		detailsView = (TextView) v.findViewById(R.id.attention_details);

		logMessage(TAG, "onCreateView() - exit");
		return v;
	}

	@Override
	protected void setScanProgressVisible(boolean visible)
	{
		logMessage(TAG, "scanProgressBarVisibilityChanged() - visible=" + visible);

		if (visible)
		{
			// INVISIBLE rather than GONE keeps the view's layout space, so nearby views do not
			// move while the progress bar shows.
			detailsView.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The text is set again from the resource each time progress hides, before the view is
			// made visible.
			detailsView.setText(R.string.attention_details);
			detailsView.setVisibility(View.VISIBLE);
		}
	}
}
