/*
 * Handles clicks on the home banner. It logs under BannerFragment's name, then either opens
 * UpdateActivity when the fragment reports an update, or passes the provider's ticker URL to the
 * fragment's listener.
 */
package com.mirorix.vipre.ui.home;

import android.content.Intent;
import android.view.View;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.update.UpdateActivity;

class BannerClickListener implements View.OnClickListener {
  final BannerFragment fragment;
  final DeviceProvider provider;

  BannerClickListener(BannerFragment fragment, DeviceProvider provider) {
    this.fragment = fragment;
    this.provider = provider;
  }

  @Override
  public void onClick(View view) {
    fragment.logMessage(BannerFragment.class.getCanonicalName(), "onClick()");
    // The fragment's updateAvailable flag, listener and activity are read at click time, so they
    // must be set before the banner can be tapped.
    if (fragment.updateAvailable == true) {
      final Intent updateActivityStart = new Intent(fragment.getActivity().getApplicationContext(), UpdateActivity.class);
      updateActivityStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  fragment.startActivity(updateActivityStart);
    } else {
      fragment.listener.onBannerActionClicked3(provider.getTickerUrl());
    }
  }
}
