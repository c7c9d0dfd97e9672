/*
 * Serves as the shared base for registration screens that wait on a REST call whose result is
 * written into a content-provider row. A subclass sets contentUri to that row and registers
 * contentObserver. Each change runs onContentChanged, which starts an asynchronous query chosen by
 * the provider the URI belongs to. The on*Changed hooks throw unless a subclass overrides the one
 * matching its URI. Across pause and resume the observer is dropped and re-registered, and
 * notifyChange forces a re-read. The class also holds preference helpers and progress and error
 * dialogs, and passes child results up the chain.
 */
package com.mirorix.vipre.ui.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.ui.utils.QueryHandler;

public class RegistrationBaseActivity extends BaseFragmentActivity implements ContentChangeListener {

	private static final String TAG = "com.mirorix.vipre.ui.registration.RegistrationBaseActivity";
	/**
	 * Bundle key under which a tracked row URI is saved.
	 */
	private static final String KEY_CONTENT_URI = "ContentProviderUri";

	/**
	 * Null when no progress dialog is held.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Null means no transaction is tracked. onSaveInstanceState, onResume and onContentChanged
	 * then do nothing for it.
	 */
	protected Uri contentUri;
	protected FragmentOrActivityContentObserver contentObserver;
	
	protected EditText emailField;
	protected EditText passwordField;

	protected int registrationStep;
	protected int loginMode;
	
	/**
	 * Set in onSaveInstanceState and cleared at the end of every onResume. A non-null value at
	 * resume means state was saved since the last resume.
	 */
	protected Bundle savedState;
	
	//need to track the view that was pressed when beginning a REST transaction so that we
	//can re-enable it if an error occurs...
	protected View pendingView;
	
	/**
	 * Kept after dismissal in onPause so that onResume can show it again.
	 */
	AlertDialog errorDialog;

		
	//
	//	Activity - life-cycle
	////////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		logMessage(TAG, "onPostCreate() - enter");
		
		super.onPostCreate(savedInstanceState);
		getMenuHelper().onStart();
		getMenuHelper().setCallback(new RegistrationBaseCallback(this));
		
		logMessage(TAG, "onPostCreate() - exit");
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logMessage(TAG, "onSaveInstanceState() - enter");
		super.onSaveInstanceState(outState);
		
		// The URI is saved only while a transaction is tracked, and hasSavedContentUri relies on
		// this key.
		if (contentUri != null) {
			logMessage(TAG, "onSaveInstanceState() - saving uri=" + contentUri);
			outState.putParcelable(KEY_CONTENT_URI, contentUri);
		}
		
		savedState = outState;
		logMessage(TAG, "onSaveInstanceState() - exit");
	}
	
	@Override
	protected void onPause() {
		logMessage(TAG, "onPause() - enter");
		super.onPause();
		
		// The observer is dropped and the progress dialog hidden while paused. Re-registering plus
		// notifyChange later re-reads the row, so a result that arrived in between is still
		// processed.
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
			
		// Dismissed, but the reference is kept for a possible re-show.
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		logMessage(TAG, "onPause() - exit");
	}
	
	@Override
	protected void onResume() {
		logMessage(TAG, "onResume() - enter");
		super.onResume();
		
		// An error dialog is re-shown only if instance state was saved in between. After a plain
		// pause and resume it stays dismissed. The error dialog takes precedence over re-watching
		// a pending transaction.
		if (savedState != null && errorDialog != null) {
			logMessage(TAG, "onResume() - resuming REST Error Alert Dialog");
			errorDialog.show();
		} else if (contentUri != null) {
			if (progressDialog != null) {
				progressDialog.show();
			}
			
			if (contentObserver == null) {
				logMessage(TAG, "onResume() - registering content observer");
				contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
			}
			
			logMessage(TAG, "onResume() - notifying content observer");
			// Triggers onContentChanged through the observer, so the row is re-read even if no
			// change was missed.
			getContentResolver().notifyChange(contentUri, null);
		}
		
		// Cleared so that the next resume re-shows the error only if state is saved again.
		savedState = null;
		
		logMessage(TAG, "onResume() - exit");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logMessage(TAG, "onActivityResult() - enter: resultCode=" + resultCode);
		// Any child result, with any code, is forwarded, and this screen finishes.
		setResult(resultCode); //bubble up the resultCode
		finish();
		
		logMessage(TAG, "onActivityResult() - exit");
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logMessage(TAG, "onOptionsItemSelected() - enter");
		switch (item.getItemId()) {
			case android.R.id.home: {
				navigateBack();
				return true;
		    }
		    default: {
		    	logMessage(TAG, "onOptionsItemSelected() - exit");
		        return super.onOptionsItemSelected(item);
		    }
		}
	}
	
	//
	//	Helper Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////
	protected void navigateBack() {
		finish();
	}
	
	/**
	 * Writes true only when the key is absent, so an existing value, even false, is left
	 * untouched. commit writes synchronously.
	 */
	protected void setFlagPreference(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (!preferences.contains(key)) {			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, true);
			editor.commit();
			
			logMessage(TAG, "setPreference: " + key);
		}
	}
	
	protected void putStringPreference(String key, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		
		logMessage(TAG, "setPreference:" + key + ", " + value);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	protected String getStringPreference(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getString(key, null);	
	}
	
	protected void clearPreference(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Empty or absent keys are skipped without writing.
		if (!TextUtils.isEmpty(key) && preferences.contains(key)) {			
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
			
			logMessage(TAG, "clearPreference: " + key);
		}
	}	

	/**
	 * Tests presence only, so any stored value, including an empty string, counts.
	 */
	protected static boolean hasPreference(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.contains(key);
	}
	
	protected boolean hasSavedContentUri(Bundle savedInstanceState) {
		return savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_URI);
	}
	
	/**
	 * Does nothing without a saved URI. The observer is registered before notifyChange so that the
	 * forced change is delivered to it.
	 */
	protected void restoreRestTransaction(Bundle savedInstanceState, int titleResourceId, int messageResourceId) {
		logMessage(TAG, "restoreRESTTransaction() - enter");
		
		if (hasSavedContentUri(savedInstanceState)) {
			contentUri = savedInstanceState.getParcelable(KEY_CONTENT_URI);
			logMessage(TAG, "restoreRESTTransaction() - restored contentProvider: Uri =" + contentUri);
			
			contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
			showProgressDialog(titleResourceId, messageResourceId);
		
			//kick-start onChange by calling notifyChange on the resolver
			getContentResolver().notifyChange(contentUri, null);
		}
		
		logMessage(TAG, "restoreRESTTransaction() - exit");
	}
	
	protected void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * Does nothing when no dialog is held. dismiss can throw IllegalArgumentException when the
	 * dialog's window is already gone. In that case pendingView is dropped without being
	 * re-enabled, and progressDialog is cleared either way.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				//do nothing no window left to unregister from
				pendingView = null; //force if-statement false
			}
				
			progressDialog = null;
			
			if (pendingView != null) {
				pendingView.setEnabled(true);
				pendingView = null;
			}
		}
	}
	
	/**
	 * Any previous dialog is dismissed first, so at most one is held. The new one is an
	 * indeterminate, non-cancelable spinner.
	 */
	protected void showProgressDialog(int titleResourceId, int messageResourceId) {
		dismissProgressDialog();
		
		progressDialog = new ProgressDialog(new ContextThemeWrapper(RegistrationBaseActivity.this, R.style.ProgressDialog));		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.drawable.ic_dialog_vipre);
		progressDialog.setTitle(titleResourceId);		
		progressDialog.setMessage(getString(messageResourceId));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}
	
	protected void showErrorDialogFromResources(int errorTitle, int errorMessage) {
		String title = getString(errorTitle);
		String message = getString(errorMessage);
		showErrorAlert(title, message);
	}

	/**
	 * Replaces any earlier error dialog. The new one cannot be cancelled and has a single OK
	 * button.
	 */
	protected void showErrorAlert(String title, String message) {
		if (errorDialog != null) {
			//bag old one
			errorDialog.dismiss();
		}
		errorDialog = createInfoDialog(title, message);
		errorDialog.setCancelable(false);
		errorDialog.setIcon(R.drawable.ic_dialog_vipre);
		errorDialog.setButton(getString(R.string.alert_dialog_ok), new RegistrationDismissListener(this));
		errorDialog.show();
	}
		
	/**
	 * Falls back to the resource message when the entity has no error message. Otherwise the first
	 * detail, if any, is appended after a blank line with a period. For example, "Bad request"
	 * plus detail "email taken" gives "Bad request\n\nemail taken.".
	 */
	protected void showRestError(DbBase dbEntity, int errorTitle, int errorMessageNoDetails) {
		String errorMessage = dbEntity.getErrorMessage();
		
		if (TextUtils.isEmpty(errorMessage)) {
			showErrorDialogFromResources(errorTitle, errorMessageNoDetails);
		} else {
			String firstDetail = dbEntity.getFirstDetailValue();				
			if (!TextUtils.isEmpty(firstDetail)) {
				showErrorAlert(getString(errorTitle), errorMessage + "\n\n" + firstDetail + ".");
			} else {
				showErrorAlert(getString(errorTitle), errorMessage);
			}
		}
	}
	
	//
	//	ContentChangeListener call-back methods...	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onContentChanged(boolean uriChanged) {
		logMessage(TAG, "onChange() - enter");		
		if (contentUri == null) {
			logMessage(TAG, "onChange(): contentProviderUri == null - exit");
			return;
		}

		QueryHandler qh = new QueryHandler(getContentResolver());
		qh.setListener(new RegistrationQueryListener(this));
		
		if (UserProvider.isUserUri(contentUri)) {
			logMessage(TAG, "onChange() - start async query on user: " + contentUri.toString());
			qh.startQuery(0, contentUri, UserProvider.normalizeUri(contentUri), null, null, null, null);
		} else if (DeviceProvider.isDeviceUri(contentUri)) {
			logMessage(TAG, "onChange() - start async query on device: " + contentUri.toString());
			qh.startQuery(0, contentUri, DeviceProvider.normalizeUri(contentUri), null, null, null, null);
		} else if (DeviceConfigurationProvider.isDeviceConfigurationUri(contentUri)) {
			logMessage(TAG, "onChange() - start async query on device configuration: " + contentUri.toString());
			qh.startQuery(0, contentUri, DeviceConfigurationProvider.normalizeUri(contentUri), null, null, null, null);
		} else if (BuildInformationProvider.isBuildInformationUri(contentUri)) {
			logMessage(TAG, "onChange() - start async query on build information: " + contentUri.toString());
			qh.startQuery(0, contentUri, BuildInformationProvider.normalizeUri(contentUri), null, null, null, null);
		} else if (SystemInformationProvider.isSystemInformationUri(contentUri)) {
			logMessage(TAG, "onChange() - start async query on system information: " + contentUri.toString());
			qh.startQuery(0, contentUri, SystemInformationProvider.normalizeUri(contentUri), null, null, null, null);
		} 
		
		logMessage(TAG, "onChange() - exit");
	}
	
	/**
	 * Each hook throws, so a subclass that tracks a URI of a given kind must override the matching
	 * hook.
	 */
	protected void onUserChanged(Cursor cursor) {
		throw new UnsupportedOperationException("onUserChangedCallback()");
	}
	
	protected void onDeviceChanged(Cursor cursor) {
		throw new UnsupportedOperationException("onDeviceChangedCallback()");
	}
	
	protected void onDeviceConfigurationChanged(Cursor cursor) {
		throw new UnsupportedOperationException("onDeviceConfigurationChangedCallback()");
	}

	protected void onBuildInformationChanged(Cursor cursor) {
		throw new UnsupportedOperationException("onBuildInformationChangedCallback()");
	}
	
	protected void onSystemInformationChanged(Cursor cursor) {
		throw new UnsupportedOperationException("onSystemInformationChangedCallback()");
	}
	
}
