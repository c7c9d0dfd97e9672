/*
 * Shows a ticker banner with a message and an action button whose texts depend on whether an
 * update is available, whether the device has an id, or neither. While resumed it listens to two
 * sources, the default shared preferences and this device's detail row in the content provider,
 * and both lead to refreshBanner, which posts UpdateCheckRunnable to the UI thread. The host
 * activity must implement BannerActionListener, which is checked on attach and fails with a
 * ClassCastException otherwise.
 */
package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

public class BannerFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ContentChangeListener
{
	private static final String TAG = "com.mirorix.vipre.ui.home.BannerFragment";

	/**
	 * Set in onAttach from the host activity and cleared in onDestroy.
	 */
	BannerActionListener listener;
	SharedPreferences preferences;
	private Button actionButton;
	private TextView messageView;
	private FragmentOrActivityContentObserver deviceObserver;
	/**
	 * Read by updateBannerText; it is package-private, so other classes in this package can set
	 * it, and while it is false the update texts are never chosen.
	 */
	boolean updateAvailable = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		logMessage(TAG, "onCreateView() - enter");
		
		// The device is fetched here only to hand to the button's click listener.
		final DeviceProvider device = DeviceProvider.getDevice(getActivity().getApplicationContext().getContentResolver());
		
		View v = inflater.inflate(R.layout.banner_fragment, container, false);

		actionButton = (Button) v.findViewById(R.id.ticker_action);
		actionButton.setOnClickListener(new BannerClickListener(this, device));


		messageView = (TextView) v.findViewById(R.id.ticker_message);
		
		logMessage(TAG, "onCreateView() - exit");
		return v;
	}


	@Override
	public void onResume()
	{
		logMessage(TAG, "onResume() - enter");

		super.onResume();

		// Re-enabled on every resume.
		actionButton.setEnabled(true);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		final DeviceProvider device = DeviceProvider.getDevice(getActivity().getApplicationContext().getContentResolver());
		
		// Watches only this device's detail row, keyed by getId(). It is registered here and
		// removed in onPause, so no change callbacks arrive while paused.
		deviceObserver = FragmentOrActivityContentObserver.registerObserver2(this, this, 
				DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build());
		
		// Runs one refresh right away, so the banner shows the current state instead of waiting
		// for the first change callback.
		onContentChanged(false);
		
		logMessage(TAG, "onResume() - exit");
	}

	@Override
	public void onPause()
	{
		logMessage(TAG, "onPause() - enter");

		super.onPause();
		
		// The null checks let onPause run after a resume that registered nothing, or run twice,
		// without error.
		if (deviceObserver != null)
		{
			FragmentOrActivityContentObserver.unregisterObserver(deviceObserver);
			deviceObserver = null;
		}
		
		if (preferences != null)
		{
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			preferences = null;
		}

		logMessage(TAG, "onPause() - exit");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		listener = asBannerListener(activity);
	}

	@Override
	public void onDestroy()
	{
		logMessage(TAG, "onDestroy() - enter");

		super.onDestroy();

		// Detaching the click listener drops its reference to this fragment and the device it was
		// given.
		actionButton.setOnClickListener(null);
		actionButton = null;
		messageView = null;
		deviceObserver = null;
		listener = null;

		logMessage(TAG, "onDestroy() - exit");
	}

	@Override
	public void finalize()
	{
		Log.d(TAG, "finalize()");
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Casts the host activity and rethrows a failed cast with a message that names the activity,
	 * so a wrong host fails as soon as it attaches.
	 */
	public static BannerActionListener asBannerListener(Activity activity)
	{
		try
		{
			BannerActionListener listener = (BannerActionListener) activity;
			return listener;
		}
		catch (ClassCastException cce)
		{
			throw new ClassCastException(activity.toString() + " must implement IBannerActionClickedListener");
		}
	}

	@Override
	public void onContentChanged(boolean selfChange)
	{
		refreshBanner();
	}	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		// Only this one preference key triggers a refresh; changes to any other key are ignored.
		if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key))
		{
			refreshBanner();
		}
	}

	private void refreshBanner()
	{
		FragmentActivity activity = getActivity();
		// getActivity() returns null once the fragment is detached, so a late callback returns
		// here without posting anything.
		if (activity == null)
			return;

		activity.runOnUiThread(new UpdateCheckRunnable(this));
	}

	/**
	 * Updates the ticker banner's action button and message text.
	 */
	final void updateBannerText()
	{
		DeviceProvider device = DeviceProvider.getDevice(getActivity().getApplicationContext().getContentResolver());
		
		// Order of precedence: an available update wins, then a device with an id shows the
		// device's own ticker texts, and otherwise the upgrade texts are shown.
		if (updateAvailable)
		{
			actionButton.setText(R.string.update_action_text);
			messageView.setText(R.string.update_message_text);
		}
		else if(device.hasDeviceId())
		{
			actionButton.setText(device.getTickerActionText());
			messageView.setText(device.getTickerMessage());
		}
		else
		{
			actionButton.setText(R.string.upgrade_now);
			messageView.setText(R.string.upsale_premium);
		}
	}


}
