package com.mirorix.vipre.ui.home;

import android.content.Intent;
import android.view.View;

/**
 * A button of the dashboard grid opens its feature's screen; a feature that the device's
 * configuration can restrict shows the restricted dialog instead while it is restricted.
 */
class FeatureButtonClickListener implements View.OnClickListener {

	final DashboardFragment fragment;
	final Class<?> target;
	final boolean restrictable;

	FeatureButtonClickListener(DashboardFragment fragment, Class<?> target, boolean restrictable) {
		this.fragment = fragment;
		this.target = target;
		this.restrictable = restrictable;
	}

	@Override
	public void onClick(View v) {
		if (restrictable && fragment.isRestricted()) {
			fragment.showRestrictedDialog();
		} else {
			fragment.startActivity(new Intent(fragment.getActivity(), target));
		}
	}
}
