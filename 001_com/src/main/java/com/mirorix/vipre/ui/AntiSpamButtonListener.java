package com.mirorix.vipre.ui;

import android.content.Intent;
import android.view.View;

import com.mirorix.vipre.ui.antivirus.ScanActivity;

/**
 * The anti-spam details' button opens the scan screen, the intent that the fragment's view is
 * built with.
 */
class AntiSpamButtonListener implements View.OnClickListener {

	final AntiSpamConfigDetailsFragment fragment;

	AntiSpamButtonListener(AntiSpamConfigDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), ScanActivity.class));
	}
}
