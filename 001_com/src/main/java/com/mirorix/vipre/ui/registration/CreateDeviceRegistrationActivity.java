package com.mirorix.vipre.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.DeviceUtils;

/**
 * Device creation screen. Its two resume preferences let onResume pick up a device creation or a
 * configuration query that was started but not yet finished.
 */
public class CreateDeviceRegistrationActivity extends DeviceRegistrationBaseActivity
{
	private static final String CREATING_UPDATING_DEVICE_PREFERENCE = "com.mirorix.vipre.ui.registration.CreateDeviceRegistrationActivity.CreatingUpdatingDevice";
	private static final String DEVICE_CONFIG_PREFERENCE = "com.mirorix.vipre.ui.registration.CreateDeviceRegistrationActivity.GettingDeviceConfig";

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreate() - enter after super.onCreate");

        // Must run before any base-class call that reads the keys (resumeRegistration,
        // createDevice2, getDeviceConfiguration2, finishRegistration).
        setResumeKeys( CREATING_UPDATING_DEVICE_PREFERENCE, DEVICE_CONFIG_PREFERENCE );
        setContentView(R.layout.device_registration);
        getMenuHelper().setTitle(null, 0);

        // Only a fresh start with a stored configuration skips the screen; a recreated instance
        // builds the screen so a restored transaction can complete.
        if (savedInstanceState == null && DeviceConfigurationProvider.hasConfiguration(getContentResolver()))
        {
            finishRegistration();
        }
        else
        {
            // setup our screen
            deviceNameField = (EditText)findViewById(R.id.account_setup_device_name);

            deviceNameField.setOnEditorActionListener( new CreateDeviceEditorActionListener( this ));

            Button button = (Button)findViewById(R.id.create_device_button);
            button.setOnClickListener(new CreateDeviceClickListener( this ));

    		if (savedInstanceState != null)
    		{
    			logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreate() - restoring from savedInstanceState");
    			if (hasSavedContentUri(savedInstanceState))
    			{
    				// Reattaches to the in-flight REST transaction and shows its progress; the
    				// early return skips the exit log.
    				restoreRestTransaction(savedInstanceState, R.string.registration_progress_title, R.string.add_device_progress_message);
    				return;
    			}
    		}
    		else
    		{
    			prefillDeviceName();
    		}
    		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreate() - exit");
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume()
    {
		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onResume() - enter");
		// Resume registration in case it was started before
		if (contentUri == null)
		{
			// No content observer: resume registration if a preference tells us
			if (isCreatingDeviceInProgress(this))
			{
				resumeRegistration();
			}
			else if (DeviceProvider.hasDevice(getContentResolver()))
			{
				logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreate() - getDeviceConfiguration");
				// Because a Device was created, we can now get its configuration
				showProgressDialog(R.string.resuming_registration_title, R.string.add_device_progress_message);
				// A Device row with no resume preference means creation already finished, so the
				// next step, fetching its configuration, starts here.
				getDeviceConfiguration2();
			}
		}

    	super.onResume();  // Call parent implementation AFTER Preference check!
		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onResume() - exit");
    }

    /**
     * Checks if a Device creation is currently in progress.
     *
     * @param context Application Context
     * @return <code>true</code> if a registration is in progress;
     *     otherwise <code>false</code>
     */
    public static boolean isCreatingDeviceInProgress(Context context)
    {
    	// Either key counts, so a pending configuration query also reports as in progress.
    	return (hasPreference(context, CREATING_UPDATING_DEVICE_PREFERENCE) || hasPreference(context, DEVICE_CONFIG_PREFERENCE));
    }

    /**
     * Checks the device name input field and, if correct, starts the Device creation.
     *
     * @return <code>true</code> if the device name was accepted;
     *     <code>false</code> if it was empty.
     */
    final boolean onCreateDeviceClicked()
    {
		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreateDeviceClicked() - enter");

        boolean success = true;
        hideKeyboard(this.deviceNameField);

        String deviceName = this.deviceNameField.getText().toString();
        // Only emptiness is rejected; a name of blanks passes.
        if (TextUtils.isEmpty(deviceName))
        {
            createErrorDialog(R.string.registration_device_name_invalid_title, R.string.registration_device_name_empty_messsage).show();
            this.deviceNameField.requestFocus();
            success = false;
        }
        else
        {
            // createDevice2 stores the resume preference before the progress dialog appears, so a
            // recreated activity can resume the call.
            createDevice2(deviceName, DeviceUtils.isGcmAvailable(this));
            hideKeyboard(this.deviceNameField);
            showProgressDialog(R.string.registration_progress_title, R.string.add_device_progress_message);
    		logMessage(CreateDeviceRegistrationActivity.class.getName(), "onCreateDeviceClicked() - exit");
        }

        return success;
    }
}
