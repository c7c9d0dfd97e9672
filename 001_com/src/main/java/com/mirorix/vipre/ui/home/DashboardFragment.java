/*
 * Builds the home dashboard: feature buttons that each open a preference screen, with badges that
 * mark features as restricted. A static block adds five screens to SlidingMenuAdapter when the
 * class loads; onCreateView swaps those for tablet classes when a probe layout contains the tablet
 * marker view, and wires each button to the matching class. While resumed it watches the device
 * configuration row, reloading the restriction flag and premium state on each change and showing
 * or hiding the restricted badges. onPause dismisses open dialogs and removes the observer;
 * onDestroy detaches click listeners and badges.
 */
package com.mirorix.vipre.ui.home;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.antivirus.AntivirusPreferences;
import com.mirorix.vipre.ui.antivirus.SecurityPreferencesHC;
import com.mirorix.vipre.ui.backup.BackupPreferences;
import com.mirorix.vipre.ui.backup.BackupPreferencesHC;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferencesHC;
import com.mirorix.vipre.ui.monitor.ActivityMonitorPreferences;
import com.mirorix.vipre.ui.monitor.ActivityMonitorPreferencesHC;
import com.mirorix.vipre.ui.myaccount.MyAccountPreferences;
import com.mirorix.vipre.ui.myaccount.MyAccountPreferencesHC;
import com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferences;
import com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesHC;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.ui.widget.BadgeView;

public class DashboardFragment extends BaseFragment implements ContentChangeListener
{
	private static final String TAG = "com.mirorix.vipre.ui.home.DashboardFragment";

	/**
	 * Runs once, when the class is loaded, before any instance exists; the phone classes are
	 * added, and the privacy explorer screen is not added to the menu.
	 */
	static
	{
		// Add the different screens to the slide out menu item list
		SlidingMenuAdapter.addItem(R.string.home_btn_security, R.drawable.ic_menu_antivirus, AntivirusPreferences.class);
		SlidingMenuAdapter.addItem(R.string.home_btn_backup, R.drawable.ic_backup_restore_normal, BackupPreferences.class);
		SlidingMenuAdapter.addItem(R.string.home_btn_activity_history, R.drawable.ic_monitoring_normal, ActivityMonitorPreferences.class);
		SlidingMenuAdapter.addItem(R.string.home_btn_lost_device, R.drawable.ic_menu_lost_device, LostDevicePreferences.class);
		SlidingMenuAdapter.addItem(R.string.home_btn_my_account, R.drawable.ic_my_account_normal, MyAccountPreferences.class);
	}
	
	Button securityButton;
	Button backupButton;
	Button monitoringButton;
	Button lostDeviceButton;

	Button myAccountButton;
	Button privacyExplorerButton;
	BadgeView monitoringRestrictedBadge;
	BadgeView monitoringPremiumBadge;
	BadgeView backupRestrictedBadge;
	BadgeView lostDeviceRestrictedBadge; 

	private FragmentOrActivityContentObserver configObserver;
	
	private boolean restrictionsEnabled;

	private boolean hasPremiumAccess = false;

	private AlertDialog restrictedDialog;
	private AlertDialog pendingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		logMessage(TAG, "onCreateView() - enter");	

		// This probe layout is inflated but never added to the view hierarchy; only whether it
		// contains R.id.honeycomb_tablet is used.
		View testLayout = inflater.inflate(R.layout.hc_tablet_test_layout, container, false);
		
		// Hack to determine whether we have a tablet or not
		boolean isHoneycombTablet = testLayout.findViewById(R.id.honeycomb_tablet) != null;

		View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
		
		if (isHoneycombTablet)
		{
			// These are static calls, so the swap applies to the adapter's class-level item list,
			// not to state held by this fragment.
			SlidingMenuAdapter.replaceItemClass(AntivirusPreferences.class, SecurityPreferencesHC.class);
			SlidingMenuAdapter.replaceItemClass(BackupPreferences.class, BackupPreferencesHC.class);
			SlidingMenuAdapter.replaceItemClass(ActivityMonitorPreferences.class, ActivityMonitorPreferencesHC.class);
			SlidingMenuAdapter.replaceItemClass(LostDevicePreferences.class, LostDevicePreferencesHC.class);
			SlidingMenuAdapter.replaceItemClass(MyAccountPreferences.class, MyAccountPreferencesHC.class);
		}

		
		securityButton = (Button) v.findViewById(R.id.home_btn_security);
		// The third argument is true for backup, monitoring and lost device, the three buttons
		// that also get restricted badges, and false for security, my account and privacy
		// explorer.
		securityButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? SecurityPreferencesHC.class : AntivirusPreferences.class, false));

		backupButton = (Button) v.findViewById(R.id.home_btn_backup);
		backupButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? BackupPreferencesHC.class : BackupPreferences.class, true));
		backupRestrictedBadge = createRestrictedBadge(backupButton);
		

		monitoringButton = (Button) v.findViewById(R.id.home_btn_monitoring);
		monitoringButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? ActivityMonitorPreferencesHC.class : ActivityMonitorPreferences.class, true));
		
		monitoringRestrictedBadge = createRestrictedBadge(monitoringButton);
		// Monitoring is the only button that gets two badges, a restricted one and a premium one,
		// on the same target view.
		monitoringPremiumBadge = createPremiumBadge(monitoringButton);

		lostDeviceButton = (Button) v.findViewById(R.id.home_btn_lost_device);
		lostDeviceButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? LostDevicePreferencesHC.class : LostDevicePreferences.class, true));
		lostDeviceRestrictedBadge = createRestrictedBadge(lostDeviceButton);
		
		myAccountButton = (Button) v.findViewById(R.id.home_btn_my_account);
		myAccountButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? MyAccountPreferencesHC.class : MyAccountPreferences.class, false));

		privacyExplorerButton = (Button) v.findViewById(R.id.home_btn_privacy_explorer);
		privacyExplorerButton.setOnClickListener(new FeatureButtonClickListener(this, isHoneycombTablet ? PrivacyExplorerPreferencesHC.class : PrivacyExplorerPreferences.class, false));
		
		logMessage(TAG, "onCreateView() - exit");	

		return v;
	}

	@Override
	public void onDestroy()
	{
		logMessage(TAG, "onDestroy() - enter");

		// Listeners and badges are released before super.onDestroy() is called.
		securityButton.setOnClickListener(null);
		securityButton = null;
		backupButton.setOnClickListener(null);
		backupButton = null;
		monitoringButton.setOnClickListener(null);
		monitoringButton = null;
		
		lostDeviceButton.setOnClickListener(null);
		lostDeviceButton = null;
		myAccountButton.setOnClickListener(null);
		myAccountButton = null;
		privacyExplorerButton.setOnClickListener(null);
		privacyExplorerButton = null;
		
		monitoringRestrictedBadge.a();
		monitoringRestrictedBadge.setTarget(null);
		monitoringRestrictedBadge = null;
		monitoringPremiumBadge.a();
		monitoringPremiumBadge = null;
		backupRestrictedBadge.a();
		backupRestrictedBadge = null;
		lostDeviceRestrictedBadge.a();
		lostDeviceRestrictedBadge = null;
		

		super.onDestroy();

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

	@Override
	public void onResume()
	{
		logMessage(TAG, "onResume() - enter");
		
		super.onResume();
		
		// Only register the config observer if it isn't registered yet
		if (configObserver == null)
		{
			logMessage(TAG, "onResume() - register device config observer");	

			// The URI points at the single configuration row, keyed by its id.
			Uri uri = getConfigUri();
			configObserver = FragmentOrActivityContentObserver.registerObserver2(this, this, uri);
			
			// The observer only reports later changes, so the current state is loaded once here.
			// Because onPause always sets configObserver to null, this branch runs on every resume
			// that follows a pause.
			loadPremiumState();
			loadConfigFlags();
			updateBadges(isRestricted());
		}
		
		logMessage(TAG, "onResume() - exit");
	}


	@Override
	public void onPause()
	{
		logMessage(TAG, "onPause() - enter");
		
		super.onPause();
		
		// Dialogs are dismissed on pause so they do not stay open over a fragment that is no
		// longer in front; each field is cleared only if its dialog was showing.
		if (restrictedDialog != null && restrictedDialog.isShowing())
		{
			restrictedDialog.dismiss();
			restrictedDialog = null;
		}

		if (pendingDialog != null && pendingDialog.isShowing())
		{
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		
		if (configObserver != null)
		{
			FragmentOrActivityContentObserver.unregisterObserver(configObserver);
			configObserver = null;
		}
		
		logMessage(TAG, "onPause() - exit");		
	}


	/**
	 * Loads the configuration row and appends its id to CONTENT_URI, so an id of 7 gives
	 * CONTENT_URI/7.
	 */
	private Uri getConfigUri()
	{
		DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.load(getActivity().getApplicationContext().getContentResolver());
		Uri uri = DeviceConfigurationProvider.CONTENT_URI.buildUpon().appendPath(Long.toString(deviceConfig.getId())).build();
		return uri;
	}
	
	final boolean isRestricted()
	{
		return restrictionsEnabled;
	}
	
	/**
	 * Any restricted dialog that is still showing is dismissed first, so repeated calls leave only
	 * one on screen.
	 */
	final void showRestrictedDialog()
	{
		if (restrictedDialog != null && restrictedDialog.isShowing())
		{
			restrictedDialog.dismiss();
		}
		// The themed wrapper applies the AlertDialog style, and the null argument passes no extra
		// action.
		restrictedDialog = DialogUtils.showOkDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialog), R.drawable.ic_dialog_vipre, R.string.restricted_dialog_title, R.string.restricted_dialog_message,
				null);
		restrictedDialog.show();
	}
	
	

	private void loadConfigFlags()
	{		
		DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.load(getActivity().getContentResolver());
		
		// Restriction is on only when both flags are true; for example, an enabled flag with the
		// restricted flag false gives false, and the badges are hidden.
		restrictionsEnabled = deviceConfig.isFlagEnabled() && deviceConfig.isRestrictedFlag();
	}

	private void loadPremiumState()
	{
		DeviceProvider device = DeviceProvider.getDevice(getActivity().getContentResolver());
		
		// Premium needs a device id first; without an id, isPremium() is never consulted because
		// of short-circuit evaluation.
		hasPremiumAccess = device.hasDeviceId() && device.isPremium();
	}

	private boolean hasPremium()
	{
		return hasPremiumAccess;
	}
	
	private BadgeView createPremiumBadge(final View view)
	{
		// The badge is built on the application context and attached to the given button; it
		// starts GONE, so it stays hidden until its visibility is set.
		BadgeView badge = new BadgeView(this.getActivity().getApplicationContext(), view);
		badge.setVisibility(View.GONE);
		badge.setBackgroundResource(R.drawable.premium_badge_background);
		badge.setTextColor(getResources().getColor(R.color.white));
		badge.setText(R.string.premium);
		badge.setBadgePosition(6);
		
		return badge;
	}

	private BadgeView createRestrictedBadge(final View view)
	{
		// Same setup as the premium badge, but with the restricted background and text.
		BadgeView badge = new BadgeView(this.getActivity().getApplicationContext(), view);
		badge.setVisibility(View.GONE);
		badge.setBackgroundResource(R.drawable.restricted_badge_background);
		badge.setTextColor(getResources().getColor(R.color.white));
		badge.setText(R.string.feature_restricted_badge);
		badge.setBadgePosition(6);
		
		return badge;
	}
	
	 
	/**
	 * Sets visibility on the three restricted badges together, so they are always all shown or all
	 * hidden.
	 */
	private void updateBadges(boolean restricted)
	{
		monitoringRestrictedBadge.setVisibility(restricted ? View.VISIBLE : View.GONE);
		backupRestrictedBadge.setVisibility(restricted ? View.VISIBLE : View.GONE);
		lostDeviceRestrictedBadge.setVisibility(restricted ? View.VISIBLE : View.GONE);
		
		if (restricted)
		{
			// These calls are made only when restricted; the hide path changes visibility alone.
			monitoringRestrictedBadge.a(true);
			backupRestrictedBadge.a(true);
			lostDeviceRestrictedBadge.a(true);
		}
	}
	

	private void setRestrictedState(boolean state)
	{
	}

	/**
	 * Called by the configuration observer registered in onResume, so it only runs between
	 * onResume and the onPause that removes that observer.
	 */
	@Override
	public void onContentChanged(boolean selfChange)
	{		
		logMessage(TAG, "onChange()");	

		// Restriction status can change while the fragment is active
		loadConfigFlags();
		updateBadges(isRestricted());
		
		loadPremiumState();

		setRestrictedState(!hasPremium());	
	}
}
