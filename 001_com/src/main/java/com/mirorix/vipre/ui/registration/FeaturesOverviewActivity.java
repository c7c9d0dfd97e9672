/*
 * Shows the features overview screen and, once created, checks the stored in-progress flags of
 * four registration steps, relaunching the first one found so that an interrupted flow resumes.
 * Every child is started with request code 42. Whatever result comes back is copied to this
 * activity's own result before it finishes, so the outcome reaches whoever started this screen.
 * The menu helper is started and given its callback in every case, after the resume checks.
 */
package com.mirorix.vipre.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;

public class FeaturesOverviewActivity extends BaseFragmentActivity {

	private static final String TAG = "com.mirorix.vipre.ui.registration.FeaturesOverviewActivity";

	//
	//	Activity - life-cycle
	////////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logMessage(TAG, "onCreate() - enter (after super.onCreate)");
		setContentView(R.layout.features_overview);
		getMenuHelper().setTitle(null, 0);	
		findViewById(R.id.get_started_button).setOnClickListener(new FeaturesGetStartedClickListener(this));
		logMessage(TAG, "onCreate() - exit");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Only the first matching check starts an activity. If several flags are set, new-user
		// registration wins over login, login over device creation, and device creation over
		// device update.
		if (NewUserRegistrationActivity.hasInProgressRegistration(this)) {
			logMessage(TAG, "onPostCreate() - NewUserRegistrationActivity is resuming");
			startNewUserRegistration();
		} else if (CurrentUserLoginActivity.isLoginInProgress(this)) {
			logMessage(TAG, "onPostCreate() - CurrentUserLoginActivity is resuming");
			startUserLogin();
		} else if (CreateDeviceRegistrationActivity.isCreatingDeviceInProgress(this)) {
			logMessage(TAG, "onPostCreate() - CreateDeviceRegistrationActivity is resuming");
			startCreateDeviceRegistration();
		} else if (UpdateDeviceRegistrationActivity.isRegistrationInProgress(this)) {
			logMessage(TAG, "onPostCreate() - UpdateDeviceRegistrationActivity is resuming");
			startUpdateDeviceRegistration();
		}
		
		// Runs whether or not a step was relaunched.
		getMenuHelper().onStart();
		getMenuHelper().setCallback(new FeaturesOverviewCallback(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logMessage(TAG, "onOptionsItemSelected() - enter");
		switch (item.getItemId()) {
			// The home/up item closes this screen. Every other item goes to the superclass.
			case android.R.id.home: {
				closeScreen();
				return true;
		    }
		    default: {
		    	logMessage(TAG, "onOptionsItemSelected() - exit");
		        return super.onOptionsItemSelected(item);
		    }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code and data are ignored. Any returning child, with any result code, ends
		// this screen and passes its code one level up.
		setResult(resultCode);
		finish();
	}

	final void closeScreen() {
		finish();
	}

	//
	//	Private Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////	
	private void startNewUserRegistration() {
		Intent intent = new Intent(this, NewUserRegistrationActivity.class);
		// All four launches share request code 42, and onActivityResult does not tell them apart.
		startActivityForResult(intent, 42);
	}
	
	final void startUserLogin() {
		Intent intent = new Intent(this, CurrentUserLoginActivity.class);
		startActivityForResult(intent, 42);
	}
	
	private void startCreateDeviceRegistration() {
		Intent intent = new Intent(this, CreateDeviceRegistrationActivity.class);
		startActivityForResult(intent, 42);
	}
	
	private void startUpdateDeviceRegistration() {
		Intent intent = new Intent(this, UpdateDeviceRegistrationActivity.class);
		startActivityForResult(intent, 42);
	}
}
