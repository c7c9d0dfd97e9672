package com.mirorix.vipre.ui.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.ErrorReports;

import java.security.InvalidParameterException;

import org.acra.ErrorReporter;

/**
 * Registration screen that fetches the devices already on the account and lets the user restore
 * one or register a new one. Each step is stored in preferences under a RESUME_* key, so the flow
 * can pick up again after the activity or process is recreated.
 */
public class UpdateDeviceRegistrationActivity extends DeviceRegistrationBaseActivity {
    private static final String LOG_TAG = "com.mirorix.vipre.ui.registration.UpdateDeviceRegistrationActivity";

    /**
     * These are preference names. If any of them is present, registration counts as in progress.
     * RESUME_GETTING_DEVS and RESUME_CREATING hold a content URI string, RESUME_INPUT_DEVICE_NAME
     * holds the typed name, and the dialog keys are plain flags. A new key must be added to both
     * isRegistrationInProgress and clearRegistrationStates.
     */
    static final String RESUME_GETTING_DEVS = LOG_TAG + ".GettingDevices";
    final static String RESUME_NEW_REPLACE_DEV_DLG = LOG_TAG + ".NewReplaceDeviceDlg";
    final static String RESUME_SELECT_EXISTING_NAME_DLG = LOG_TAG + ".SelectExistingDeviceNameDlg";
    final static String RESUME_INPUT_DEVICE_NAME = LOG_TAG + ".InputDeviceName";
    static final String RESUME_CREATING = LOG_TAG + ".CreatingUpdatingDevice";
    final static String RESUME_GETTING_CONFIG = LOG_TAG + ".GettingDeviceConfig";

    /**
     * Bundle keys used only across configuration changes; they are separate from the preference
     * steps.
     */
    private final static String KEY_EXISTING_DEV_NAMES = "ExistingDeviceNames";
    private final static String KEY_REPLACE_DEV_NAME = "ReplaceDeviceName";

    /**
     * Device names retrieved from the server
     */
    private String[] existingDeviceNames;

    /**
     * Name of the existing device being replaced; null when registering a new device.
     */
    String replaceDeviceName;

    /**
     * Currently shown dialog; dismissed when paused
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage(LOG_TAG, "onCreate() - enter after super.onCreate");

        setResumeKeys(RESUME_CREATING, RESUME_GETTING_CONFIG);

        setContentView(R.layout.device_registration);
        getMenuHelper().setTitle(null, 0);

        // If savedInstanceState is null = 1st Time - Check if we've already have Device's
        // Configuration Data
        if ((savedInstanceState == null) && DeviceConfigurationProvider.hasConfiguration(getContentResolver())) {
            finishRegistration();
            return;
        }

        // Setup listeners for onscreen buttons
        deviceNameField = (EditText) findViewById(R.id.account_setup_device_name);
        deviceNameField.setOnEditorActionListener(new UpdateDeviceEditorActionListener(this));

        Button button = (Button) findViewById(R.id.create_device_button);
        button.setOnClickListener(new UpdateDeviceClickListener(this));

        // If we have an instance state, reload state and restore
        if (savedInstanceState != null) {
            logMessage(LOG_TAG, "onCreate() - restoring from savedInstanceState");

            // Restore the state of this activity
            if (hasSavedContentUri(savedInstanceState)) {
                if (hasPreference(this, RESUME_GETTING_DEVS)) {
                    restoreRestTransaction(savedInstanceState,
                            R.string.registration_progress_title, R.string.retrieve_device_info_progress_message);
                    return;
                } else {
                    restoreRestTransaction(savedInstanceState,
                            R.string.registration_progress_title, R.string.add_device_progress_message);
                    return;
                }
            } else {
                restoreState(savedInstanceState);
            }
        } else {
            // If we have no previous state, suggest a good default for the Device Name
            prefillDeviceName();
        }

        logMessage(LOG_TAG, "onCreate() - exit");
    }

    /**
     * onResume() - Start or Resume App.
     */
    @Override
    protected void onResume() {
        logMessage(LOG_TAG, "onResume() - enter");
        // Runs only while no REST transaction is being observed. A stored step takes priority. A
        // device row with no stored step means the configuration is still missing. With neither,
        // the device list is fetched.
        if (contentUri == null) {
            // Check if we've already kicked off a background task to register our device
            if (isRegistrationInProgress(this)) {
                resumeRegistration();
            } else if (DeviceProvider.hasDevice(getContentResolver())) {
                logMessage(LOG_TAG, "onResume() - getDeviceConfiguration");
                showProgressDialog(R.string.resuming_registration_title,
                        R.string.add_device_progress_message);
                getDeviceConfiguration2();
            } else {
                logMessage(LOG_TAG, "onResume() - getDevices");
                showProgressDialog(R.string.registration_progress_title,
                        R.string.retrieve_device_info_progress_message);
                getDevices(); // Start REST Call to Get List of Registered Devices
            }
        }

        super.onResume();
        logMessage(LOG_TAG, "onResume() - exit");
    }

    /**
     * Save key elements that we want to restore after a configuration change
     *
     * @param outState Bundle in which to place restored data
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logMessage(LOG_TAG, "onSaveInstanceState()");

        super.onSaveInstanceState(outState);

        // Backup information about how far into the registration process we have gotten
        if (existingDeviceNames != null && existingDeviceNames.length > 0) {
            outState.putStringArray(KEY_EXISTING_DEV_NAMES, existingDeviceNames);
        }
        if (!TextUtils.isEmpty(replaceDeviceName)) {
            outState.putString(KEY_REPLACE_DEV_NAME, replaceDeviceName);
        }
    }

    /**
     * Restore state that was previously saved to a bundle
     *
     * @param inState Bundle in which we previously put data
     */
    private void restoreState(Bundle inState) {
        logMessage(LOG_TAG, "restoreState()");

        // Restore information about how far into the registration process we had gotten
        if (inState.containsKey(KEY_EXISTING_DEV_NAMES)) {
            existingDeviceNames = inState.getStringArray(KEY_EXISTING_DEV_NAMES);
        } else {
            existingDeviceNames = null;
        }

        replaceDeviceName = inState.getString(KEY_REPLACE_DEV_NAME);
    }

    /**
     * Handle the pausing of the activity.  This required us to remember anything we don't want
     * lost.
     */
    @Override
    protected void onPause() {
        logMessage(LOG_TAG, "onPause()");

        super.onPause();

        // The typed text is persisted only during the name-input step, so resumeRegistration can
        // put it back after a restart.
        if (hasPreference(this, RESUME_INPUT_DEVICE_NAME)) {
            // Save the device name being entered
            putStringPreference(RESUME_INPUT_DEVICE_NAME, deviceNameField.getText().toString());
        }

        // Dismiss any open dialog so its window is not leaked
        if (dialog != null) {
            logMessage(LOG_TAG, "onPause() - dismissing modal dlg");
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows a Replace Existing Device Name Warning Dialog
     *
     * @param inNames list of existing device names
     */
    private void showChangeDeviceDialog(String[] inNames) {
        // restoreMode is true while no device is chosen for replacement, so the dialog offers
        // switching to restore. Otherwise it offers switching back to a new device.
        final boolean restoreMode = TextUtils.isEmpty(replaceDeviceName);
        dialog = DialogUtils.showDialogFromResources(this,
                R.drawable.ic_dialog_vipre, R.string.yes, R.string.back, R.string.change_device_title,
                (restoreMode ? R.string.change_to_restore_device_msg : R.string.change_to_new_device_msg),
                new ReplaceDeviceClickListener(this, restoreMode, inNames));
        dialog.show();
    }

    /**
     * Called when the user hits the back button.
     * We must check if they are getting Device List and Replacing Existing Device Name
     */
    @Override
    public void onBackPressed() {
        logMessage(LOG_TAG, "onBackPressed()");

        // Back is intercepted only once the device list is known. A stored list status of 200 or
        // 201 offers switching paths. Any other status, or an empty table, clears all steps and
        // fetches the list again.
        if (existingDeviceNames != null && existingDeviceNames.length > 0) {
            Cursor cursor = DeviceProvider.queryDeviceDetail(getContentResolver());

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() &&
                            (DbBase.matchesRestStatus(cursor, 201)
                                    || DbBase.matchesRestStatus(cursor, 200))) {
                        showChangeDeviceDialog(existingDeviceNames);
                        return;
                    }
                } finally {
                    cursor.close();
                }
            }
            // Unknown REST Status: Get Devices again
            clearRegistrationStates();
            showProgressDialog(R.string.registration_progress_title,
                    R.string.retrieve_device_info_progress_message);
            getDevices();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles a click on the create device button: validates the entered device name and starts
     * creating a new device or replacing the existing one.
     *
     * @return True if the device creation or replacement was started, otherwise False
     */
    final boolean clearResumeKeys() {
        boolean clearedResumeKeys = false;

        logMessage(LOG_TAG, "onCreateDeviceClicked() - enter");

        hideKeyboard(deviceNameField);

        String deviceName = deviceNameField.getText().toString();

        if (TextUtils.isEmpty(deviceName)) {    // EXIT: No Device Name Specified
            createDialog(R.string.registration_device_name_invalid_title,
                    R.string.registration_device_name_empty_messsage).show();
            deviceNameField.requestFocus();
        } else if (containsName(existingDeviceNames, deviceName) &&
                (TextUtils.isEmpty(replaceDeviceName) ||
                        !deviceName.equals(replaceDeviceName))) {
            createDialog(R.string.registration_device_name_invalid_title,
                    R.string.device_name_invalid_input_existing_name).show();
            deviceNameField.requestFocus();
        } else {
            // Clearing first leaves the request's own step key as the only one stored;
            // replaceDevice sets RESUME_CREATING.
            clearRegistrationStates(); // Reset to known State
            if (TextUtils.isEmpty(replaceDeviceName)) { // New Device!
                createDevice2(deviceName, DeviceUtils.isGcmAvailable(this));
            } else {// Replacing Existing Device Upon user request
                replaceDevice(deviceName, replaceDeviceName, DeviceUtils.isGcmAvailable(this));
            }
            hideKeyboard(deviceNameField);

            // Start progress dialog while we wait for the web service to return
            showProgressDialog(R.string.registration_progress_title, R.string.add_device_progress_message);

            clearedResumeKeys = true;
            logMessage(LOG_TAG, "onCreateDeviceClicked() - exit");
        }

        return clearedResumeKeys;
    }

    /**
     * Exact, case-sensitive match. A null list gives false. inFindName must not be null.
     */
    private static boolean containsName(String[] inSearchNames, String inFindName) {
        boolean nameFound = false;
        // Check if the name we found is in our list of already taken names
        if (inSearchNames != null) {
            for (String existingName : inSearchNames) {
                if (inFindName.equals(existingName)) {
                    nameFound = true;
                    break;
                }
            }
        }

        return nameFound;
    }

    /**
     * Open database and get a list of existing Device Names from the Device Table
     *
     * @return array of existing device names
     */
    private String[] queryExistingDeviceNames() {
        Cursor cursor = DeviceProvider.queryDeviceDetail(getContentResolver());

        // Returns an empty array, never null, when the query yields no cursor.
        String[] names = new String[0];
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                names = DeviceProvider.getNames(cursor);
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    public static boolean isRegistrationInProgress(Context inDctx) {
        if (hasPreference(inDctx, RESUME_GETTING_DEVS) ||
                hasPreference(inDctx, RESUME_NEW_REPLACE_DEV_DLG) ||
                hasPreference(inDctx, RESUME_SELECT_EXISTING_NAME_DLG) ||
                hasPreference(inDctx, RESUME_INPUT_DEVICE_NAME) ||
                hasPreference(inDctx, RESUME_CREATING) ||
                hasPreference(inDctx, RESUME_GETTING_CONFIG)) {
            return true;
        }

        return false;
    }

    /**
     * Must clear the same keys that isRegistrationInProgress checks.
     */
    final void clearRegistrationStates() {
        clearPreference(RESUME_GETTING_DEVS);
        clearPreference(RESUME_NEW_REPLACE_DEV_DLG);
        clearPreference(RESUME_SELECT_EXISTING_NAME_DLG);
        clearPreference(RESUME_INPUT_DEVICE_NAME);
        clearPreference(RESUME_CREATING);
        clearPreference(RESUME_GETTING_CONFIG);
    }

    /**
     * Resume Registration Process where it left off.
     */
    @Override
    protected void resumeRegistration() {
        // Determine our original display mode now that we've restarted the activity
        if (hasPreference(this, RESUME_GETTING_DEVS)) {
            logMessage(LOG_TAG, "resumingRegistration() - GettingDevices");
            hideKeyboard(deviceNameField);
            showProgressDialog(R.string.resuming_registration_title,
                    R.string.retrieve_device_info_progress_message);
            contentUri = Uri.parse(getStringPreference(RESUME_GETTING_DEVS));
            contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
            Cursor cursor = DeviceProvider.queryDeviceDetail(getContentResolver());

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        onDeviceChanged(cursor);
                    } else { // No Rows Found, something is Amiss, start over
                        clearRegistrationStates();
                        ErrorReporter reporter = ErrorReports.getReporter();

                        if (reporter != null) {
                            String errorMsg = "ResumingRegistration: NO Rows Found in Table";
                            reporter.putCustomData("device_detail", errorMsg);
                        }

                        finish();
                    }
                } finally {
                    cursor.close();
                }
            }
        } else if (hasPreference(this, RESUME_NEW_REPLACE_DEV_DLG)) {
            logMessage(LOG_TAG, "resumingRegistration() - NewReplaceDeviceDlg");

            // Getting Previous Devices List had been completed
            if (existingDeviceNames == null) {
                existingDeviceNames = queryExistingDeviceNames();
            }

            showNewOrRestoreDialog(existingDeviceNames);
        } else if (hasPreference(this, RESUME_SELECT_EXISTING_NAME_DLG)) {
            logMessage(LOG_TAG, "resumingRegistration() - SelectExistingDeviceNameDlg");

            if (existingDeviceNames == null) { // Getting Previous Devices List had been completed
                existingDeviceNames = queryExistingDeviceNames();
            }

            showSelectExistingNameDialog(existingDeviceNames);
        } else if (hasPreference(this, RESUME_INPUT_DEVICE_NAME)) {
            // Without names, the duplicate check on submit cannot run. The input step is dropped
            // and the list is fetched again.
            if (existingDeviceNames == null) {
                logMessage(LOG_TAG, "resumingRegistration() - InputDeviceName: existingDeviceNames == null");
                hideKeyboard(deviceNameField);
                showProgressDialog(R.string.resuming_registration_title,
                        R.string.retrieve_device_info_progress_message);
                clearPreference(RESUME_INPUT_DEVICE_NAME);
                getDevices(); // start over again
            } else {
                String newDeviceName = getStringPreference(RESUME_INPUT_DEVICE_NAME);
                if (!TextUtils.isEmpty(newDeviceName)) {
                    logMessage(LOG_TAG, "resumingRegistration() - InputDeviceName: " + newDeviceName);
                    deviceNameField.setText(newDeviceName);
                }
            }
        } else {
            // The create/update and configuration steps are resumed by the base class.
            super.resumeRegistration();
        }
    }

    /**
     * Suggest a new device Name when there is a conflict
     *
     * @param inNames existing name to avoid
     */
    void suggestUniqueName(String[] inNames) {
        replaceDeviceName = null;
        if (containsName(inNames, deviceNameField.getText().toString())) {
            prefillDeviceName();
            deviceNameField.setText(deviceNameField.getText().toString() + " (" + inNames.length + ")");
        }

        putStringPreference(RESUME_INPUT_DEVICE_NAME, deviceNameField.getText().toString());
    }

    /**
     * Choose an existing Device Name: If Only One Device Exists Simply choose it
     *
     * @param inNames list of names to calculate valid existing name to use
     */
    void useExistingDeviceName(String[] inNames) {
        if (inNames.length > 1) {
            showSelectExistingNameDialog(inNames);
        } else {
            deviceNameField.setText(inNames[0]);
            replaceDeviceName = inNames[0];

            putStringPreference(RESUME_INPUT_DEVICE_NAME, deviceNameField.getText().toString());
        }
    }

    /**
     * Asks User whether to Create a New Device or Get Device Configuration of an Existing Device
     *
     * @param inNames String Array of Device Names (Cached from REST Call out to Server)
     */
    private void showNewOrRestoreDialog(String[] inNames) {
        // The dialog is kept in the field so onPause dismisses it. The flag lets
        // resumeRegistration show it again.
        dialog = DialogUtils.showDialogFromResources(new ContextThemeWrapper(this, R.style.AlertDialog),
                R.drawable.ic_dialog_vipre, R.string.restore_device_btn_txt,
                R.string.new_device_btn_txt, R.string.new_or_restore_device_title,
                R.string.new_or_restore_device_msg, new ReplaceDeviceClickListener2(this, inNames));
        setFlagPreference(RESUME_NEW_REPLACE_DEV_DLG);
        dialog.show();
    }

    /**
     * Select one of those Devices Upon user request
     *
     * @param inNames String Array of Device Names
     */
    private void showSelectExistingNameDialog(String[] inNames) {
        // Not cancelable, so a name must be picked. The flag lets resumeRegistration show it again
        // after a pause.
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                .setCancelable(false).setTitle(R.string.select_device_name_title)
                .setItems(inNames, new ExistingDeviceClickListener(this, inNames)).create();
        setFlagPreference(RESUME_SELECT_EXISTING_NAME_DLG);
        dialog.setIcon(R.drawable.ic_dialog_vipre);
        dialog.show();
    }

    private void showErrorDialog(String inTitle, String inText) {
        dialog = DialogUtils.showRetryCancelDialog(new ContextThemeWrapper(this, R.style.AlertDialog),
                inTitle, inText, new NewDeviceDialogClickListener(this));
        dialog.setIcon(R.drawable.ic_dialog_vipre);
        dialog.show();
    }

    /**
     * Kicks off a REST Servers Request for a listing of Registered Devices.
     */
    final void getDevices() {
        logMessage(LOG_TAG, "getDevices() - enter");

        // The devices are observed before the fetch starts, whose answer can come before
        // refreshDevice returns. The URI is stored so a restart can resume watching the same
        // transaction. refreshDevice must not return null here.
        contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, DeviceProvider.DETAIL_URI);
        contentUri = DeviceProvider.refreshDevice(getBaseContext());
        putStringPreference(RESUME_GETTING_DEVS, contentUri.toString());

        logMessage(LOG_TAG, "getDevices() - exit: uri=" + contentUri.toString());
    }

    /**
     * Called when a device name is chosen that matches an existing device to Register Over.
     * It attempts to update that Existing Device
     *
     * @param inNewDeviceName        Device Name to Register As
     * @param inReplaceExistingName  Name of Device to Replace
     * @param inGcmEnabledForAccount True if GCM is Enabled
     */
    private void replaceDevice(String inNewDeviceName, String inReplaceExistingName,
                               boolean inGcmEnabledForAccount) {
        if (TextUtils.isEmpty(inNewDeviceName)) {
            logMessage(LOG_TAG, "replaceDevice() - enter: device='" + inReplaceExistingName +
                    "', push_enabled=" + inGcmEnabledForAccount);
        } else {
            logMessage(LOG_TAG, "replaceDevice() - enter: new device='" +
                    inNewDeviceName + "', old device='" + inReplaceExistingName +
                    "', push_enabled=" + inGcmEnabledForAccount);
        }

        // Observed before the update is sent, whose answer can come before updateDevice returns.
        contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, DeviceProvider.REPLACE_URI);
        contentUri = DeviceProvider.updateDevice(getBaseContext(),
                inNewDeviceName, inReplaceExistingName, inGcmEnabledForAccount);

        // A null URI means no local device has the old name. The unchecked exception propagates to
        // the click handler.
        if (contentUri == null) {
            throw new InvalidParameterException("Error: Can't Find Existing Device with Name=" +
                    inReplaceExistingName);
        }
        putStringPreference(RESUME_CREATING, contentUri.toString());

        logMessage(LOG_TAG, "replaceDevice() - exit: uri=" + contentUri.toString());
    }

    /**
     * Called when a device changes state.  We use this to track the creating and configuring of the
     * new device.
     *
     * @param inCursor A valid database cursor with info from the Device table
     */
    @Override
    protected void onDeviceChanged(Cursor inCursor) {
        logMessage(LOG_TAG, "onDeviceChangedCallback() - enter");
        ErrorReports.reportDeviceFromCursor(inCursor);

        // Change callbacks also arrive while the call is pending; they are ignored until it
        // finishes. After that the observer is unregistered exactly once.
        if (DbBase.isPendingRestCall(inCursor)) {
            logMessage(LOG_TAG, "onDeviceChangedCallback() called but Device(s) REST transaction still in progress.");
        } else {
            // REST Transaction is Complete: We Can Safely Unregister Device Observer
            if (contentObserver != null) {
                getContentResolver().unregisterContentObserver(contentObserver);
                contentObserver = null;
            }

            // A list URI marks the device list fetch; any other URI is a create or update.
            if (DeviceProvider.isListUri(contentUri)) {
                if (onGetDevicesRestCompleted(inCursor)) {
                    // REST Transaction Successfully Completed
                    dismissProgressDialog();
                    // Steps are cleared before the dialog, which then stores its own flag as the
                    // only step.
                    contentUri = null;
                    clearRegistrationStates();
                    existingDeviceNames = DeviceProvider.getNames(inCursor);

                    if (existingDeviceNames.length > 0) {// Show User List of Available Devices
                        showNewOrRestoreDialog(existingDeviceNames);
                    } else {
                        // With no devices on the account, this goes straight to new-device
                        // registration with request code 42.
                        startActivityForResult(new Intent(this, CreateDeviceRegistrationActivity.class), 42);
                    }
                }
            } else {
                // Create and Update is handled by Parent Class.
                super.onDeviceChanged(inCursor);
            }
        }

        logMessage(LOG_TAG, "onDeviceChangedCallback() - exit");
    }

    /**
     * Parent Class Calls this to know if its a Successful Create or Update
     *
     * @param inCursor The device cursor that is part of this activity transaction
     * @return Indicates whether the activity is completed
     */
    @Override
    protected boolean handleCreateOrUpdateResult(Cursor inCursor) {
        logMessage(LOG_TAG, "onCreateOrUpdateDeviceRESTCompleted()");

        boolean restCompleted = true;

        // Only on success, three restore flags are stored, each committed synchronously on its
        // own.
        if (super.handleCreateOrUpdateResult(inCursor)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.edit().putBoolean("restore_pending_contacts", true).commit();
            prefs.edit().putBoolean("restore_pending_dictionary", true).commit();
            prefs.edit().putBoolean("restore_pending_pictures", true).commit();
        } else {
            restCompleted = false;
        }

        return restCompleted;
    }

    private boolean onGetDevicesRestCompleted(Cursor inCursor) {
        logMessage(LOG_TAG, "onGetDevicesRESTCompleted() - enter");

        boolean restCompleted = true;
        // 200 or 201 means success. An error with rows shows retry/cancel with the message, plus
        // the first detail if present, as "message\n\ndetail.". Zero rows throws.
        if (DbBase.matchesRestStatus(inCursor, 201)
                || DbBase.matchesRestStatus(inCursor, 200)) {
            // REST Transaction Successfully Completed
            clearPreference(RESUME_GETTING_DEVS);
            logMessage(LOG_TAG, "onGetDevicesRESTCompleted() - exit: Devices REST Transaction Successfully Completed!");
        } else if (inCursor.getCount() != 0) {
            dismissProgressDialog();

            DeviceProvider deviceProvider = DeviceProvider.loadFromCursor(inCursor);
            String restMessage = deviceProvider.getErrorMessage();
            String restDialogTitle = getString(R.string.registration_getdevs_error_title);

            if (TextUtils.isEmpty(restMessage)) {
                showErrorDialog(restDialogTitle, getString(R.string.registration_rest_error));
            } else {
                String restDetailMessage = deviceProvider.getFirstDetailValue();
                if (TextUtils.isEmpty(restDetailMessage)) {
                    showErrorDialog(restDialogTitle, restMessage);
                } else {
                    showErrorDialog(restDialogTitle, restMessage + "\n\n" + restDetailMessage + ".");
                }
            }
            restCompleted = false;
            logMessage(LOG_TAG, "onGetDevicesRESTCompleted() - exit: Devices REST Transaction Error Occurred: REST Status=" +
                    DbBase.readRestStatus(inCursor));
        } else {
            throw new InvalidParameterException("Devices NOT Found for Cursor=" + inCursor.toString());
        }

        return restCompleted;
    }

    /**
     * Called after a device has been created, updated and has its initial configuration.  Our
     * registration is done, so move to the next activity.
     */
    @Override
    protected void finishRegistration() {
        // Steps are cleared so a later launch does not resume a finished registration.
        clearRegistrationStates(); // Make sure we clear our state on completion
        super.finishRegistration();
    }
}
