/*
 * Shows the final registration screen. Back and home navigation call finishWithResult, which sets
 * result code 42 and finishes. A parent built on RegistrationBaseActivity forwards that code and
 * finishes in turn.
 */
package com.mirorix.vipre.ui.registration;

import android.os.Bundle;
import android.widget.Button;

import com.mirorix.vipre.R;

public class RegistrationFinishedActivity extends RegistrationBaseActivity {

	private static final String TAG = "com.mirorix.vipre.ui.registration.UpdateDeviceRegistrationActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logMessage(TAG, "onCreate() - enter after super.onCreate");
		
		setContentView(R.layout.registration_finished);
		getMenuHelper().setTitle(null, 0);	
		((Button)findViewById(R.id.get_started_button)).setOnClickListener(new RegistrationFinishedClickListener(this));
		
		logMessage(TAG, "onCreate() - exit");
	}
	
	@Override
	protected void navigateBack() {
		finishWithResult();
	}
	
	final void finishWithResult() {
		setResult(42);
		finish();
	}
}
