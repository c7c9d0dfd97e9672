/*
 * Handles taps on the sliding menu list of a preference activity. It looks up the tapped MenuItem2
 * and the title text of the tapped row. When hasPremium is false it asks the activity to switch to
 * targetClass. When hasPremium is true and the title matches one of three stored feature titles,
 * it re-checks the previously selected position and toggles the menu.
 */
package com.mirorix.vipre.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirorix.vipre.R;

class PreferenceItemClickListener implements AdapterView.OnItemClickListener {

	final SlidingBasePreferenceActivity activity;

	final BadgedMenuAdapter adapter;

	final Class targetClass;

	PreferenceItemClickListener(SlidingBasePreferenceActivity activity, BadgedMenuAdapter adapter, Class targetClass) {
		this.activity = activity;
		this.adapter = adapter;
		this.targetClass = targetClass;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.logDebug("onListItemClick - position = " + position);
		MenuItem2 menuItem = (MenuItem2) adapter.getItem(position);
		// The title is read from the tapped row's view, not from the MenuItem2, and compared with
		// equals against the activity's stored titles.
		TextView selectedItemText = (TextView) view.findViewById(R.id.row_title);
		CharSequence selectedItemTitle = selectedItemText.getText();
		if (activity.hasPremium == false) {
			activity.switchActivity(targetClass, ((SlidingBasePreferenceActivity) activity).menuList, adapter, menuItem, position);
		} else {
			if (selectedItemTitle.equals(activity.activityMonitorTitle) || selectedItemTitle.equals(activity.backupTitle) || selectedItemTitle.equals(activity.lostDeviceTitle)) {
				// Feature is restricted, close the list.
				((SlidingBasePreferenceActivity) activity).menuList.setItemChecked(activity.selectedPosition, true);
				activity.toggle();
				activity.logDebug("Feature Restricted.");
			} else {
				activity.switchActivity(targetClass, ((SlidingBasePreferenceActivity) activity).menuList, adapter, menuItem, position);
			}
		}
	}
}
