/*
 * Routing activity run at launch that picks the first screen from the stored user and device
 * records. On a fresh start, onCreate records analytics variables. It then either sets the account
 * type and opens the home dashboard, or starts a registration screen for result. The nextIntent
 * field remembers which step was started, tagged with a stub action extra. onActivityResult reads
 * that tag to decide whether to open the dashboard, restart registration or finish.
 */
package com.mirorix.vipre.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.tracking.Analytics;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.registration.FeaturesOverviewActivity;
import com.mirorix.vipre.ui.registration.WelcomeActivity;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.ErrorReports;

/**
 * Stub activity for starting the application: launches registration if there
 * is no user or device yet, otherwise opens the dashboard.
 */
public class StartupStubFragmentActivity extends BaseFragmentActivity {
	/**
	 * The last intent started; onActivityResult reads its "com.caldabex.stub.activity" extra to tell
	 * which step returned.
	 */
	private Intent nextIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String logTag = "com.mirorix.vipre.ui.StartupStubFragmentActivity";
		logMessage(logTag, "onCreate - enter");

		super.onCreate(savedInstanceState);
		
		// Runs only on first creation, not when recreated from saved state, so these variables are
		// set once per launch of this activity.
		if( null == savedInstanceState ) {
			String tierOneDevice = DeviceUtils.isGcmAvailable(this) ? "Yes" : "No";
			Analytics analytics = Analytics.getInstance();
			analytics.setCustomVariable(1, "TierOneDevice", tierOneDevice, 1);
			String app_name = getApplicationContext().getString(R.string.settings_name);
			analytics.setCustomVariable(2, "System", app_name, 1);
			ErrorReports.recordEnvironment(app_name);
		}
		
		ContentResolver resolver = getContentResolver();

		final boolean hasUser = UserProvider.hasUser(resolver);
		// A device counts only when both the device record and its configuration exist; otherwise
		// registration runs even if a user exists.
		final boolean hasDevice = DeviceProvider.hasDevice(resolver) && DeviceConfigurationProvider.hasConfiguration(resolver);

		if(hasUser && hasDevice) {
			DeviceProvider device = DeviceProvider.getDevice(resolver);
			SubscriptionDataProvider subData = SubscriptionDataProvider.getSubscriptionData(resolver);
			String licenseType = device.getLicenseType();
			boolean isTrialExpired = subData.isTrialExpired();
			Analytics analytics = Analytics.getInstance();

			// Example: license type "premium" with an expired trial is reported as "trial"; a
			// non-premium license with an active trial is reported as "free".
			if("premium".equals(licenseType) && !isTrialExpired) {
				analytics.setCustomVariable(3, "AccountType", "premium", 1);
			} else {
				analytics.setCustomVariable(3, "AccountType", isTrialExpired ? "trial" : "free", 1);
			}
			openDashboard();
		} else {
			showRegistration(hasUser );
		}

		logMessage(logTag, "onCreate - exit");
	}

	private void showRegistration(boolean hasUser) {
		// A known user goes to the features overview and a new one to the welcome screen. Request
		// code 42 is what onActivityResult later compares the result code against.
		if(hasUser) {
			nextIntent = new Intent(this, FeaturesOverviewActivity.class );
		} else {
			nextIntent = new Intent(this, WelcomeActivity.class );
		}
		nextIntent.putExtra("com.caldabex.stub.activity", "registration");
		startActivityForResult(nextIntent, 42);
	}

	private void openDashboard() {
		launchDashboard(false);
	}

	/**
	 * Opens the dashboard, forwarding a malware scan request from the launch intent.
	 */
	private void launchDashboard(boolean forceChecks ) {
		Bundle savedState = getIntent().getExtras();

		nextIntent = new Intent(getApplicationContext(), HomeFragmentActivity.class);

		if ( null != savedState )
		{
			String cmdValue = savedState.getString( "GO_TO_ACTIVITY" );

			// matches needs the whole string to match, so launch extras are forwarded only for
			// exactly that value; any other command leaves them behind.
			if ( ( null != cmdValue ) && ( cmdValue.matches( "ScanMalwareActivity" ) ) )
			{
				// We'll forward it along to the targeted dashboard activity
				nextIntent.putExtras( savedState );
			}
		}

		nextIntent.putExtra( "com.caldabex.stub.activity", "dashboard");
		nextIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( nextIntent );
		// The stub finishes right after starting the dashboard instead of staying open beneath it.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		final String logTag = "com.mirorix.vipre.ui.StartupStubFragmentActivity";
		logMessage(logTag, "onActivityResult - enter");
		// The branch is chosen by the action tag on the last intent this activity built, not by
		// requestCode.
		String action = nextIntent.getStringExtra("com.caldabex.stub.activity");
		if ("device-admin".equals(action)) {
			logMessage(logTag, "onActivityResult - DEVICE_ADMIN: startDashboard()");
			launchDashboard(true);
		} else if ("dashboard".equals(action)) {
			logMessage(logTag, "onActivityResult - DASHBOARD: resultCode=" + resultCode);
			// A 404 result sends the user back to the welcome screen, since
			// showRegistration(false) picks WelcomeActivity.
			if( resultCode == 404 )
			{
				showRegistration( false );
			}
			else
			{
				finish();
			}
		} else if ("restoredevice".equals(action)) {
			logMessage(logTag, "onActivityResult - RESTOREDEVICE: startDashboard()");
			launchDashboard(false);
		} else if("registration".equals(action)) {
			logMessage(logTag, "onActivityResult - REGISTRATION: resultCode=" + resultCode + ", requestCode=" + requestCode);
			// Registration reports success by returning 42, the request code. Any other result,
			// including a cancel, finishes the stub.
			if( resultCode == requestCode )
			{
				// Start up the application services
				sendBroadcast(new Intent("com.caldabex.vipre.action.START_APPLICATION_SERVICES"));
							
				launchDashboard( true );
			}
			else
			{
				finish();
			}
		}
		logMessage(logTag, "onActivityResult - exit");
	}

	@Override
	public void onDestroy() {
		final String logTag = "com.mirorix.vipre.ui.StartupStubFragmentActivity";
		logMessage(logTag, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public void finalize() {
		final String logTag = "com.mirorix.vipre.ui.StartupStubFragmentActivity";
		Log.d(logTag, "finalize()");
		// Any Throwable from the superclass finalizer is printed rather than propagated.
		try {
			super.finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("StartupStubFragmentActivity").toString();
	}
}
