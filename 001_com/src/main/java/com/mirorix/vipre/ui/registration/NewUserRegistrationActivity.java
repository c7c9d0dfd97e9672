/*
 * Collects an email and password, inserts a new user row and watches it until the sign-up REST
 * call written into that row is no longer pending. On success it starts device creation. On
 * failure it shows the REST error and lets the user edit the form. The row URI is kept in the base
 * class's contentUri, in saved instance state by the base class, and as a preference string. This
 * lets the transaction be picked up after recreation or, through onResume, in a later process. The
 * path runs onCreateUserClicked, createUser, the base onContentChanged query, onUserChanged,
 * onCreateUserRestCompleted, proceedToDeviceRegistration.
 */
package com.mirorix.vipre.ui.registration;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.EmailValidator;
import com.mirorix.vipre.utils.ErrorReports;
import com.mirorix.vipre.utils.PhoneAccountUtils;

import java.security.InvalidParameterException;
import java.util.List;

public class NewUserRegistrationActivity extends RegistrationBaseActivity {

	private static final String TAG = "com.mirorix.vipre.ui.registration.NewUserRegistrationActivity";
	/**
	 * The presence of this key marks a pending create-user call, and its value is the user row URI
	 * as a string.
	 */
	private static final String PREF_NEW_USER_REGISTRATION_IN_PROGRESS = "com.mirorix.vipre.ui.registration.NewUserRegistrationActivity.InProgress";

	private EditText confirmPasswordField;

	public NewUserRegistrationActivity() {
	}
	
	//
	//	Activity - Life-Cycle
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logMessage(TAG, "onCreate() - enter after super.onCreate");
		
		registrationStep = 1;
		loginMode = 1;
		
		setContentView(R.layout.new_user_registration);
		getMenuHelper().setTitle(null, 0);			
		
		// On a fresh start with a user already stored, the form is skipped and device creation
		// begins at once. The form views are not bound in that branch.
		if (savedInstanceState == null && UserProvider.hasUser(getContentResolver())) {
			proceedToDeviceRegistration();
		} else {
			emailField = (EditText) findViewById(R.id.account_setup_email);
			passwordField = (EditText) findViewById(R.id.account_setup_password);
			
			confirmPasswordField = (EditText) findViewById(R.id.account_setup_password_confirm);
			confirmPasswordField.setOnEditorActionListener(new NewUserEditorActionListener(this));
		
			findViewById(R.id.login).setOnClickListener(new NewUserLoginClickListener(this));
			((Button) findViewById(R.id.create_user_button)).setOnClickListener(new NewUserSubmitClickListener(this));
		
			if (savedInstanceState != null) {
				logMessage(TAG, "onCreate() - restoring from savedInstanceState");				
				// When the bundle holds a URI, the base class re-registers the observer, shows
				// progress and forces a re-read. Prefilling is skipped, and the method returns
				// before the exit log.
				if (hasSavedContentUri(savedInstanceState)) {
					restoreRestTransaction(savedInstanceState, R.string.registration_progress_title, R.string.create_user_progress_message);
					return;
				}
			} else {
				prefillEmail();
			}
			
			logMessage(TAG, "onCreate() - exit");
		}
	}
	
	@Override
	protected void onResume() {
		logMessage(TAG, "onResume() - enter");
		// A null contentUri means nothing was restored from the bundle. Only then is the
		// preference used, which covers a new process whose bundle carried no URI.
		if (contentUri == null && hasInProgressRegistration(this)) {
			// Resume an in progress REST transaction...
			logMessage(TAG, "onResume() - resuming a registration");
			showProgressDialog(R.string.resuming_registration_title, R.string.create_user_progress_message);
			
			//load the create user contentUri
			contentUri = Uri.parse(getStringPreference(PREF_NEW_USER_REGISTRATION_IN_PROGRESS));
			// Observes the specific row URI stored at insert time.
			contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);
		
			// The users are read directly instead of waiting for a change notification, so a
			// result that already arrived is handled right away.
			Cursor cursor = UserProvider.queryLocalUsers(getContentResolver());
			if (cursor != null) {
				try {
					// moveToFirst is false on an empty cursor, so onUserChanged is never given an
					// empty one from here.
					if (cursor.moveToFirst() && cursor.getCount() > 0) {
						onUserChanged(cursor);
					}
				} finally {
					cursor.close();
				}
			}
		}
		
		// The superclass runs afterwards. If the user was already handled above, contentUri is
		// null and it does nothing for the transaction. Otherwise it sees the observer already
		// registered, shows the progress dialog again and calls notifyChange, which triggers a
		// fresh query.
		super.onResume();		
		logMessage(TAG, "onResume() - exit");
	}
	
	@Override
	protected void onUserChanged(Cursor cursor) {
		logMessage(TAG, "onUserChangedCallback() - enter");
		// Reports the cursor's user on every callback, pending or finished.
		ErrorReports.reportUserFromCursor(cursor);
		
		//is the REST transaction still pending?
		if (!DbBase.isPendingRestCall(cursor)) {
			//no... unregister ContentObserver and process the REST result
			if (contentObserver != null) {
				// Unregistered before the result is handled, so later changes to the row do not
				// handle it a second time.
				getContentResolver().unregisterContentObserver(contentObserver);
				contentObserver = null;
			}
			
			// Moves on only when the REST status was 200 or 201.
			if (onCreateUserRestCompleted(cursor)) {
				proceedToDeviceRegistration();
			}
			
		} else {
			logMessage(TAG, "onUserChangedCallback() called but User REST transaction still in progress.");
		}
		
		logMessage(TAG, "onUserChangedCallback() - exit");
	}
	
	//
	//	Private Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////	
	final boolean onCreateUserClicked() {
		logMessage(TAG, "onCreateUserClicked() - enter");
		boolean result = false;
		boolean createUser = true;
		
		hideKeyboard(emailField);
		String email = emailField.getText().toString();
		
		if (TextUtils.isEmpty(email) || !EmailValidator.isValidEmail(email)) {
			createDialog(R.string.registration_invalid_input_title, R.string.registration_email_blank_or_empty).show();
			emailField.requestFocus();
			createUser = false;
		} else {
			String password = passwordField.getText().toString();
			
			if (TextUtils.isEmpty(password)) {
				createDialog(R.string.registration_invalid_input_title, R.string.registration_password_blank_or_empty).show();
				
				passwordField.setText("");
				confirmPasswordField.setText("");
				passwordField.requestFocus();
				createUser = false;
			} else {
				String confirmPassword = confirmPasswordField.getText().toString();
				
				if (!confirmPassword.equals(password)) {
					createDialog(R.string.registration_invalid_input_title, R.string.registration_passwords_dont_match_message).show();
					
					passwordField.setText("");
					confirmPasswordField.setText("");
					passwordField.requestFocus();
					createUser = false;
				}
			}
			
			// Only reachable after a valid email, so this fires only if both password checks also
			// passed.
			if (createUser) {
				CheckBox checkbox = (CheckBox)findViewById(R.id.contact_me_checkbox);
				boolean contactMe = checkbox.isChecked();
				
				// Starts the insert before the progress dialog appears.
				createUser(email, password, contactMe);
				
				showProgressDialog(R.string.registration_progress_title, R.string.create_user_progress_message);
				
				logMessage(TAG, "onCreateUserClicked() - exit");
				result = true;
			}
		}
		
		return result;		
	}
	
	
	private void createUser(String email, String password, boolean contactMe) {
		logMessage(TAG, "createUser() - enter: email=" + email);
		// Users are observed before the insert sends the sign-up, whose answer can come before the
		// insert returns. The returned URI is the row the REST result is written to. Keeping it
		// in preferences lets onResume in a later process find it again.
		contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, UserProvider.CONTENT_URI);
		contentUri = UserProvider.insertEmailUser(getBaseContext(), email, password, contactMe);
		//store the URI in the preferences in case we need to resume
		putStringPreference(PREF_NEW_USER_REGISTRATION_IN_PROGRESS, contentUri.toString());
		logMessage(TAG, "createUser() - exit: uri=" + contentUri.toString());
	}
		
	/**
	 * Checks presence only, and is static so that callers such as the overview screen can test it
	 * without an instance.
	 */
	public static boolean hasInProgressRegistration(Context context) {
		return hasPreference(context, PREF_NEW_USER_REGISTRATION_IN_PROGRESS);
	}
	
	private boolean onCreateUserRestCompleted(Cursor cursor) {
		boolean result = false;		
		logMessage(TAG, "onCreateUserRESTCompleted() - enter");
		
		//the User REST transaction has completed!
		//indicate that we no longer have an in progress REST transaction
		clearPreference(PREF_NEW_USER_REGISTRATION_IN_PROGRESS);
		
		// Both 201 and 200 count as success.
		if (DbBase.matchesRestStatus(cursor, 201) || DbBase.matchesRestStatus(cursor, 200)) { 
			//User Transaction success!
			logMessage(TAG, "onCreateUserRESTCompleted() - exit: User REST Transaction Successfully Completed!");
			result = true;
		} else {
			//User Transaction failed...
			if (cursor.getCount() == 0) {
				throw new InvalidParameterException("User NOT Found for Cursor=" + cursor.toString());
			} else {
				UserProvider user = UserProvider.loadFromCursor(cursor);
				dismissProgressDialog();
				showRestError(user, R.string.registration_error_title, R.string.registration_rest_error);
				emailField.requestFocus();
				logMessage(TAG, "onCreateUserRESTCompleted() - exit: User REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
			}
		}
		
		return result;
	}
	
	/**
	 * Also reached from onCreate when a user already exists, which is why the preference is
	 * cleared here as well. Setting contentUri to null stops the base class from saving,
	 * re-observing or re-querying it. The child's result returns through the base
	 * onActivityResult, which passes it on and finishes.
	 */
	private void proceedToDeviceRegistration() {
		//we no longer want to resume
		clearPreference(PREF_NEW_USER_REGISTRATION_IN_PROGRESS);
		dismissProgressDialog();
		contentUri = null;
		
		//the next step in the device registration process (i.e. creating a device)
		Intent intent = new Intent(this, CreateDeviceRegistrationActivity.class);
		startActivityForResult(intent, 42);
	}
	
	/**
	 * Uses the stored user's email first, and otherwise the name of the first "com.google"
	 * account. Focus goes to the password when an email was filled in, and to the email field when
	 * none was found.
	 */
	private void prefillEmail() {
		//prefill the email address...
		String email = UserProvider.getEmail(getContentResolver());
		
		if (TextUtils.isEmpty(email)) {
			List<Account> accounts = PhoneAccountUtils.getAccountsByType2("com.google", this);
			if (accounts != null && !accounts.isEmpty()) {
				//use the first Google account...
				Account account = accounts.get(0);
				if (account != null) {					
					email = account.name;
				}
			}
		}
			
		if (!TextUtils.isEmpty(email)) {
			emailField.setText(email);
			passwordField.requestFocus();
		} else {
			emailField.requestFocus();
		}
	}
}
