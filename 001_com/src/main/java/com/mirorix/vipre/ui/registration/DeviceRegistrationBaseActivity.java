package com.mirorix.vipre.ui.registration;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.ErrorReports;
import com.mirorix.vipre.utils.PhoneAccountUtils;

import java.net.HttpURLConnection;
import java.security.InvalidParameterException;

import org.acra.ErrorReporter;

/**
 * Base class for Device Registration
 * <ul>
 * <li>Support Async Query callbacks for the Build Information Table;</li>
 * <li>Support Async Query callbacks for the System Information Table;</li>
 * <li>Support Async Query callbacks for the Device Information Table;</li>
 * <li>Support Async Query callbacks for the Device Configuration Table;</li>
 * <li>Handle Common REST Error Messaging/Dialogs.</li>
 * </ul>
 */
public class DeviceRegistrationBaseActivity extends RegistrationBaseActivity
{
	/**
	 * Preference keys given by the subclass through setResumeKeys; null until then.
	 */
	private String deviceResumeKey;
	private String deviceConfigResumeKey;
    /**
     * Assigned by the subclass; the resume and error paths below use it.
     */
    protected EditText deviceNameField;

	/**
	 * mainDeviceKey marks a device create or update in progress, configDeviceKey a configuration
	 * query; each stores the URI being observed.
	 */
	protected void setResumeKeys( String mainDeviceKey, String configDeviceKey )
	{
		deviceResumeKey = mainDeviceKey;
		deviceConfigResumeKey = configDeviceKey;
	}

    /**
     * Resumes a Device creation or a Device Configuration query, depending on which resume preference is set.
     */
    protected void resumeRegistration()
    {
		// The device key is checked first, so if both are set the device step is resumed.
		if (hasPreference(this, deviceResumeKey))
		{
			logMessage(DeviceRegistrationBaseActivity.class.getName(), "resumingRegistration() - CreatingUpdatingDevice");
			hideKeyboard(deviceNameField);
    		showProgressDialog(R.string.resuming_registration_title, R.string.add_device_progress_message);

			// Have to reset the ContentUri
			contentUri = Uri.parse(getStringPreference(deviceResumeKey));
			contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
			// The REST call could have finished already, so check if there are any results to process
			Cursor cursor = DeviceProvider.queryDeviceDetail(getContentResolver());
			// With no cursor, the newly registered observer and progress dialog are left to
			// deliver the result.
			if (cursor != null)
			{
				try
				{
					// An existing row is handled as if the observer had fired; the finally block
					// still closes the cursor after the return.
					if (cursor.moveToFirst())
					{
						onDeviceChanged(cursor);
						return;
					}
					else
					{
						// With no Device row the step cannot continue: both keys are cleared so
						// the next start does not retry, and the activity finishes.
						clearResumeKeys();
						ErrorReporter reporter = ErrorReports.getReporter();
						if(reporter != null)
						{
							reporter.putCustomData("device_detail", "ResumingRegistration: NO Rows Found in Table");
						}
						finish();
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		else if (hasPreference(this, deviceConfigResumeKey))
		{
			logMessage(DeviceRegistrationBaseActivity.class.getName(), "resumingRegistration() - GettingDeviceConfig");
			showProgressDialog(R.string.resuming_registration_title, R.string.add_device_progress_message);
			// Have to reset the ContentUri
			contentUri = Uri.parse(getStringPreference(deviceConfigResumeKey));
			contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
			// The REST call could have finished already, so check if there are any results to process
			Cursor cursor = DeviceConfigurationProvider.queryConfiguration(getContentResolver());
			if (cursor != null)
			{
				try
				{
					// Same handling as the device branch, for the configuration row.
					if (cursor.moveToFirst())
					{
						onDeviceConfigurationChanged(cursor);
						return;
					}
					// Both keys are cleared, not only the configuration key.
					clearResumeKeys();
					ErrorReporter reporter = ErrorReports.getReporter();
					if(reporter != null)
					{
						reporter.putCustomData("device_configuration", "ResumingRegistration: NO Rows Found in Table");
					}
					finish();
				}
				finally
				{
					cursor.close();
				}
			}
		}
		else
		{
			logMessage(DeviceRegistrationBaseActivity.class.getName(), "resumingRegistration() - No Resume Preference Set");
		}
    }

    /**
    * If an email address is specified within the Local User data,
    * use it to build a default <code>name</code> for the <code>device</code> and populate the device name field.
    */
    protected void prefillDeviceName()
    {
        String email = UserProvider.loadLocalUser(getContentResolver()).getEmail();

        // Without a local email the name field is left empty for the user.
        if (TextUtils.isEmpty(email) == false)
        {
            this.deviceNameField.setText(PhoneAccountUtils.applyDeviceNameAppend(email, this));
            hideKeyboard(this.deviceNameField);
        }
    }

   /**
    * Shows an error dialog with specified message and title.
    *
    * @param title The title to display as a header.
    * @param message The error message to display in the body of the dialog.
    */
    private void showErrorDialog(String title, String message)
    {
    	// Retry and cancel choices are handled by DeviceRegistrationDialogListener for this
    	// activity.
    	DialogUtils.showRetryCancelDialog(this, title, message, new DeviceRegistrationDialogListener( this )).show();
    }

   /**
    * Call the ContentProvider to insert a Device and register a Content Observer to watch for the results.
    *
    * @param deviceName User Device Name
    * @param isGcmAvailable Flag to determine if push messaging is enabled for the Device
    */
   protected void createDevice2(String deviceName, boolean isGcmAvailable)
   {
   	   logMessage(DeviceRegistrationBaseActivity.class.getName(), "createDevice() - enter: device=" + deviceName + ", push_enabled=" + isGcmAvailable);
   	   // Devices are observed before the insert sends the create, whose answer can come before
   	   // the insert returns. The returned row URI is the queried URI and the saved resume value.
   	   this.contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, DeviceProvider.DETAIL_URI);
   	   this.contentUri = DeviceProvider.insertDevice(getBaseContext(), deviceName, isGcmAvailable);
   	   putStringPreference(deviceResumeKey, this.contentUri.toString());
   	   logMessage(DeviceRegistrationBaseActivity.class.getName(), "createDevice() - exit: uri=" + this.contentUri.toString());
   }

   /**
    * Query the Device Configuration through the ContentProvider and register a Content Observer to watch for the results.
    */
   protected void getDeviceConfiguration2()
   {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "getDeviceConfiguration() - enter");
    	// Configuration is observed on the table URI rather than a row URI, so this table URI is
    	// what the resume preference holds.
    	this.contentUri = DeviceConfigurationProvider.CONTENT_URI;
    	// Observed before the query, whose answer can come before the query returns.
    	this.contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, this.contentUri);

        // The cursor is closed unread; the result is taken from the observer callback.
        Cursor cursor = getContentResolver().query(this.contentUri, null, null, null, null);	// Read the Configuration first

        if( null != cursor )
        {
        	cursor.close();
        }
    	putStringPreference(deviceConfigResumeKey, this.contentUri.toString());
    	logMessage(DeviceRegistrationBaseActivity.class.getName(), "getDeviceConfiguration() - exit: uri=" + this.contentUri.toString());
   }

   /**
    * Save the Devices Build Information and register a Content Observer to watch for the results.
    */
   protected void putBuildInformation3()
   {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "putBuildInformation() - enter");
   	   BuildInformationProvider buildInfo = BuildInformationProvider.create();
   	   ContentValues values = buildInfo.getValues();
   	   // No resume preference is stored for this step, so resumeRegistration does not restart it.
   	   this.contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, BuildInformationProvider.CONTENT_URI);
   	   this.contentUri = getContentResolver().insert(BuildInformationProvider.CONTENT_URI, values);
   	   logMessage(DeviceRegistrationBaseActivity.class.getName(), "putBuildInformation() - exit: uri=" + this.contentUri.toString());
   }

   /**
    * Save the Devices System Information and register a Content Observer to watch for the results.
    */
   protected void putSystemInformation3()
   {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "putSystemInformation() - enter");

		SystemInformationProvider systemInfo = SystemInformationProvider.create();
		ContentValues values = systemInfo.getValues();
		this.contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, SystemInformationProvider.CONTENT_URI);
		this.contentUri = getContentResolver().insert(SystemInformationProvider.CONTENT_URI, values);
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "putSystemInformation() - exit: uri=" + this.contentUri.toString());
   }

    /**
     * Overridden from <code>RegistrationBaseActivity</code>
     *
     * Called when the Device table is updated with changes from the REST call.
     *    1. Check for a <code>REST_Status</code> of 201 or 200;
     *    2. If an error occurs, present an ERROR alert dialog to allow next set of actions;
     *    3. Otherwise get the Device Configuration.
     *
     * @param cursor Cursor with the Device table loaded
     */
    @Override
    protected void onDeviceChanged(Cursor cursor)
    {
    	logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceChangedCallback() - enter");
		ErrorReports.reportDeviceFromCursor(cursor);

    	// Pending notifications are ignored; the observer stays registered until the REST call
    	// ends.
    	if (DbBase.isPendingRestCall(cursor) == false)
    	{
            if( null != this.contentObserver )
            {
                // Unregistered before the result is handled, so the next step can register its own
                // observer on contentUri.
                getContentResolver().unregisterContentObserver(this.contentObserver);
            	this.contentObserver = null;
            }
    		// Chain order: device, then configuration, then build information, then system
    		// information, then finishRegistration.
    		if (handleCreateOrUpdateResult(cursor))
    		{
                getDeviceConfiguration2();
    		}
    	}
    	else
        {
        	logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceChangedCallback() called but Device(s) REST transaction still in progress.");
        }
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceChangedCallback() - exit");
    }

    /**
    * Handle Device Creation/Update REST Call Completed
    *
    * @param cursor Device Cursor
    * @return <code>true</code> if the table handled the Create/Update correctly, or <code>false</code> otherwise.
    */
    protected boolean handleCreateOrUpdateResult(Cursor cursor)
    {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onCreateOrUpdateDeviceRESTCompleted() - enter");
    	boolean success = false;
        // Cleared before the status check, so a failed create or update is not resumed.
        clearPreference(deviceResumeKey);
        if (DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED) || DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_OK))
        {
            success = true;
    		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onCreateOrUpdateDeviceRESTCompleted() - exit: Device REST Transaction Successfully Completed!");
        }
        else
        {
            // An error result with no row throws instead of showing a dialog.
            if (cursor.getCount() == 0)
            {
            	throw new InvalidParameterException("Device NOT Found for Cursor=" + cursor.toString());
            }
            DeviceProvider device = DeviceProvider.loadFromCursor(cursor);
            dismissProgressDialog();
            showRestError(device, R.string.registration_error_title, R.string.registration_rest_error);
            this.deviceNameField.requestFocus();
            hideKeyboard(this.deviceNameField);
            
     		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onCreateOrUpdateDeviceRESTCompleted() - exit: Device REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
        }
    	return success;
    }

    /**
    * Overridden from <code>RegistrationBaseActivity</code>
    *
    * Called when the DeviceConfiguration table is updated with changes from the REST call.
    *    1. Check for a <code>REST_Status</code> of 201 or 200;
    *    2. If an error occurs, present an alert dialog with retry and cancel;
    *    3. If it all works out, save the Build Information.
    *
    * @param cursor Cursor with the DeviceConfiguration table loaded
    */
    @Override
    protected void onDeviceConfigurationChanged(Cursor cursor)
    {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceConfigurationChangedCallback() - enter");
		ErrorReports.reportConfigFromCursor(cursor);
		
    	if (DbBase.isPendingRestCall(cursor) == false)
    	{
    		if( null != this.contentObserver )
    		{
        		getContentResolver().unregisterContentObserver(this.contentObserver);
        		this.contentObserver = null;
    		}
    		if (handleGetDeviceConfigurationResult(cursor))
    		{
    			// The progress dialog is replaced to show the finishing message while build
    			// information is sent.
    			putBuildInformation3();
                dismissProgressDialog();
                showProgressDialog(R.string.registration_progress_title, R.string.finish_reg_progress_message);
    		}
    	}
    	else
        {
        	logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceConfigurationChangedCallback() called but DeviceConfiguration REST transaction still in progress.");
        }
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onDeviceConfigurationChangedCallback() - exit");
    }

    /**
    * Handle DeviceConfiguration Get REST Call Completed
    *
    * @param cursor DeviceConfiguration Cursor
    * @return <code>true</code> if the table was read correctly, or <code>false</code> otherwise.
    */
    protected boolean handleGetDeviceConfigurationResult(Cursor cursor)
    {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onGetDeviceConfigurationRESTCompleted() - enter");
    	boolean success = false;
        // Cleared before the status check, so a failed configuration query is not resumed.
        clearPreference(deviceConfigResumeKey);
        if (DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED) || DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_OK))
        {
            success = true;
    		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onGetDeviceConfigurationRESTCompleted() - exit: DeviceConfiguration REST Transaction Successfully Completed!");
        }
        else
        {
            if (cursor.getCount() == 0)
            {
            	throw new InvalidParameterException("DeviceConfiguration NOT Found for Cursor=" + cursor.toString());
            }
            DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.loadFromCursor(cursor);
            dismissProgressDialog();
            String errorMessage = deviceConfig.getErrorMessage();
            String errorTitle = getString(R.string.registration_error_title);
            // Message layout: no error message gives the generic text; a message alone is shown as
            // is; with details it becomes message, a blank line, details and a period, e.g. "Limit
            // reached" and "Max 3 devices" give "Limit reached\n\nMax 3 devices.".
            if (TextUtils.isEmpty(errorMessage))
            {
                showErrorDialog(errorTitle, getString(R.string.registration_rest_error));
            }
            else
            {
            	String errorDetailsFormat = deviceConfig.getFirstDetailValue();
            	if (TextUtils.isEmpty(errorDetailsFormat))
            	{
            		showErrorDialog(errorTitle, errorMessage);
            	}
            	else
            	{
            		showErrorDialog(errorTitle, errorMessage + "\n\n" + errorDetailsFormat + ".");
            	}
            }
     		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onGetDeviceConfigurationRESTCompleted() - exit: DeviceConfiguration REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
        }
    	return success;
    }

    /**
    * Overridden from <code>RegistrationBaseActivity</code>
    *
    * Called when the <code>BuildInformation</code> table is updated with changes from the REST call.
    *
    * @param cursor Cursor with the <code>BuildInformation</code> table loaded
    */
    @Override
    protected void onBuildInformationChanged(Cursor cursor)
    {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onBuildInformationChangedCallback() - enter");
    	if (DbBase.isPendingRestCall(cursor) == false)
    	{
    		if( null != this.contentObserver )
    		{
        		getContentResolver().unregisterContentObserver(this.contentObserver);
        		this.contentObserver = null;
    		}
            // Only 201 counts as success for this step; any other status is just logged.
            if (DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED))
            {
        		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onBuildInformationChangedCallback(): BuildInformation REST Transaction Successfully Completed!");
            }
            else
            {
        		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onBuildInformationChangedCallback(): BuildInformation REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
            }
            // System information is sent whatever the build information status was.
            putSystemInformation3();
    	}
    	else
        {
        	logMessage(DeviceRegistrationBaseActivity.class.getName(), "onBuildInformationChangedCallback() called but BuildInformation REST transaction still in progress.");
        }
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onBuildInformationChangedCallback() - exit");
    }

    /**
    * Overridden from <code>RegistrationBaseActivity</code>
    *
    * Called when the <code>SystemInformation</code> table is updated with changes from the REST call.
    *
    * @param cursor Cursor with the <code>SystemInformation</code> table loaded
    */
    @Override
    protected void onSystemInformationChanged(Cursor cursor)
    {
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onSystemInformationChangedCallback() - enter");
    	if (DbBase.isPendingRestCall(cursor) == false)
    	{
    		if( null != this.contentObserver )
    		{
        		getContentResolver().unregisterContentObserver(this.contentObserver);
        		this.contentObserver = null;
    		}
            if (DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED))
            {
        		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onSystemInformationChangedCallback(): SystemInformation REST Transaction Successfully Completed!");
            }
            else
            {
        		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onSystemInformationChangedCallback(): SystemInformation REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
            }
            // Registration finishes whatever the system information status was.
            finishRegistration();
    	}
    	else
        {
        	logMessage(DeviceRegistrationBaseActivity.class.getName(), "onSystemInformationChangedCallback() called but SystemInformation REST transaction still in progress.");
        }
		logMessage(DeviceRegistrationBaseActivity.class.getName(), "onSystemInformationChangedCallback() - exit");
    }

    /**
     * Clears both resume markers so onResume finds nothing to resume.
     */
    private void clearResumeKeys()
	{
		clearPreference(deviceResumeKey);
  		clearPreference(deviceConfigResumeKey);
	}

    /**
     * Clears the resume keys and starts the Registration Finished Activity.
     */
    protected void finishRegistration()
    {
   		// Keys cleared and contentUri reset before the next screen starts, so returning here does
   		// not resume a completed registration from the preferences.
   		clearResumeKeys();

    	dismissProgressDialog();
    	contentUri = null;
	
        // Start the activity that finishes the registration
		Intent intent = new Intent(this, RegistrationFinishedActivity.class);
		startActivityForResult(intent, 42);
    }
}
