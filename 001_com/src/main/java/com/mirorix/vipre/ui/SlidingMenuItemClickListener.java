/*
 * Handles taps on the sliding menu list of a fragment activity, with the same logic as the
 * preference-activity listener. It reads the tapped MenuItem2 and the row's title. When hasPremium
 * is false it switches to targetClass. Otherwise the three matching titles re-check the previously
 * selected position and toggle the menu.
 */
package com.mirorix.vipre.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirorix.vipre.R;

class SlidingMenuItemClickListener implements AdapterView.OnItemClickListener {

	final SlidingBaseFragmentActivity activity;

	final BadgedMenuAdapter adapter;

	final Class targetClass;

	SlidingMenuItemClickListener(SlidingBaseFragmentActivity activity, BadgedMenuAdapter adapter, Class targetClass) {
		this.activity = activity;
		this.adapter = adapter;
		this.targetClass = targetClass;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.log("onListItemClick - position = " + position);
		MenuItem2 menuItem = (MenuItem2) adapter.getItem(position);
		TextView selectedItemText = (TextView) view.findViewById(R.id.row_title);
		CharSequence selectedItemTitle = selectedItemText.getText();
		if (((SlidingBaseFragmentActivity) activity).hasPremium == false) {
			activity.switchActivity(targetClass, activity.menuList, adapter, menuItem, position);
		} else {
			// With hasPremium true, any other title still switches activity as usual.
			if (selectedItemTitle.equals(activity.activityMonitorTitle) || selectedItemTitle.equals(activity.backupTitle)
			        || selectedItemTitle.equals(activity.lostDeviceTitle)) {
				// Feature is restricted, close the list.
				activity.menuList.setItemChecked(activity.selectedPosition, true);
				activity.toggle();
			} else {
				activity.switchActivity(targetClass, activity.menuList, adapter, menuItem, position);
			}
		}
	}
}
