/*
 * Adds a premium button to a preferences screen and keeps its label and visibility in step with
 * the device record. updateFooter creates the button when an activity hosts the screen, right
 * after preferences are added from a resource. onResume2 registers a content observer on this
 * device's detail URI and refreshes the button, and each change notification refreshes it again;
 * onPause2 unregisters the observer. The FooterContent adapter decides visibility, text and what a
 * click does.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.DefaultFooterContent;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FooterContent;
import com.mirorix.vipre.ui.utils.FooterContentAdapter;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

public class PremiumFooterController extends PreferenceHelper {

	// Premium button at the bottom of main settings activity.
	Button premiumButton;

	/**
	 * Supplies visibility, label and click handling for the button; refreshFooter and the click
	 * listener both go through it.
	 */
	FooterContent footerHelper = new FooterContentAdapter(new DefaultFooterContent());

	/**
	 * Non-null only between onResume2 and onPause2; the null check keeps a second resume from
	 * registering a duplicate observer.
	 */
	private FragmentOrActivityContentObserver premiumLoader = null;
	
	public PremiumFooterController(PreferenceActivity activity) {
		super(activity);
	}
	
	public PremiumFooterController(PreferenceFragment fragment) {
		super(fragment);
	}
	
	@Override
	public void addPreferencesFromResource(int res) {
		super.addPreferencesFromResource(res);
		updateFooter();
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		// The observer is created on resume and dropped on pause.
		if(premiumLoader == null) {
			DeviceProvider self = DeviceProvider.getDevice(getActivity().getApplicationContext().getContentResolver());
			// The observed URI is DETAIL_URI with the device id appended as the last path segment,
			// e.g. id 7 gives DETAIL_URI/7.
			Uri observedUri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(self.getId())).build();
			premiumLoader = FragmentOrActivityContentObserver.registerObserver3(getActivity(), new ContentChangeListener() {
				@Override
				public void onContentChanged(boolean selfChange) {
					refreshFooter();
				}}, observedUri);
		}
		refreshFooter();
	}
	
	@Override
	public void onPause2() {
		super.onPause2();
		if(premiumLoader != null) {
			FragmentOrActivityContentObserver.unregisterObserver(premiumLoader);
			premiumLoader = null;
		}
	}
	
	/**
	 * Does nothing until updateFooter has created the button, so hosts without a footer are
	 * unaffected. Otherwise it re-enables the button, which a click disables, then shows it with
	 * the current text or hides it with GONE.
	 */
	public void refreshFooter() {
		if(premiumButton != null && footerHelper != null) {
			premiumButton.setEnabled(true);
			if (footerHelper.isFooterVisible(getActivity().getApplicationContext()))
			{
				premiumButton.setText(footerHelper.getFooterText(getActivity().getApplicationContext()));
				premiumButton.setVisibility(View.VISIBLE);
			}
			else
			{
				premiumButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When hosted by an activity, adds the premium button as list footer or
	 * as the content view.
	 */
	public void updateFooter() {
		if (shouldShowFooter()) 
		{
			Activity activity = getActivity();
			// A header-based preference activity keeps its header list, so the button goes below
			// it as list footer. Otherwise the whole content view is replaced by the layout that
			// contains the button.
			if(supportsHeaders()) {
				premiumButton = new Button(activity);
				PreferenceActivity header = (PreferenceActivity)activity;
				header.setListFooter(premiumButton);
			} else {
				getActivity().setContentView(R.layout.preferences_not_premium);
				premiumButton = (Button) getActivity().findViewById(R.id.pref_premium);
			}
			if (premiumButton != null && footerHelper != null) 
			{
				premiumButton.setOnClickListener(new View.OnClickListener() 
				{
					// Main Settings Premium button
					@Override
					public void onClick(View v) 
					{
						// The button stays disabled until the next refreshFooter, so repeated taps
						// do not call onFooterClicked again in the meantime.
						premiumButton.setEnabled(false);
						footerHelper.onFooterClicked(getActivity());
					}
				}
						);
			}
		}
	}
	
	/**
	 * True only on Honeycomb or later, for a PreferenceActivity that shows headers.
	 */
	public boolean supportsHeaders() {
		Activity activity = getActivity();
		return DialogUtils.isHoneycombOrLater()
				&& activity instanceof PreferenceActivity
				&& ((PreferenceActivity)activity).hasHeaders();
	}
	
	public boolean shouldShowFooter() {
		return isActivityHost();
	}
}
