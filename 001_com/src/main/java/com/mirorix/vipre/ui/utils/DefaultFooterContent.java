package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.R;
import com.mirorix.vipre.utils.DeviceUtils;

/**
 * The upgrade button: shown while the device has no active subscription, it opens the premium
 * upsell screen.
 */
public class DefaultFooterContent implements FooterContent {

	@Override
	public boolean isFooterVisible(Context context) {
		return !DeviceUtils.isSubscribed(context);
	}

	@Override
	public CharSequence getFooterText(Context context) {
		return context.getText(R.string.upgrade_now);
	}

	@Override
	public void onFooterClicked(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "com.mirorix.vipre.ui.home.UpsaleToPremiumActivity"));
	}
}
