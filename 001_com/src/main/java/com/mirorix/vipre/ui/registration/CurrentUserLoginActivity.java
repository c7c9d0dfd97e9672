package com.mirorix.vipre.ui.registration;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.EmailValidator;
import com.mirorix.vipre.utils.ErrorReports;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.PhoneAccountUtils;

import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Activity for the user login process
 */
public class CurrentUserLoginActivity extends RegistrationBaseActivity
{
	/**
	 * Holds the pending User row URI while a login is running; its presence is what
	 * isLoginInProgress reports, and it is cleared on any final result.
	 */
	private static final String CURRENT_USER_PREFERENCE = "com.mirorix.vipre.ui.registration.CurrentUserLoginActivity.InProgress";

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		logMessage(CurrentUserLoginActivity.class.getName(), "onCreate() - enter after super.onCreate");

		// Set before the early exit below, so these values apply even when the screen is skipped.
		registrationStep = 1;
		loginMode = 1;

        setContentView(R.layout.current_user_login);
        getMenuHelper().setTitle(null, 0);

        // On a fresh start with a stored user, login is skipped and device update starts; a
        // recreated instance keeps the login screen so a restored call can finish.
        if (savedInstanceState == null && UserProvider.hasUser(getContentResolver()))
		{
            startUpdateDeviceActivity();
		}
        else
		{
			// setup our screen
	        this.emailField = (EditText)findViewById(R.id.account_setup_email);
	        this.passwordField = (EditText)findViewById(R.id.account_setup_password);

	        this.passwordField.setOnEditorActionListener(new CurrentUserLoginEditorActionListener( this ));

	        View button = findViewById( R.id.signup );
	        button.setOnClickListener(new CurrentUserSignupClickListener( this ));

	        button = findViewById(R.id.login_button);
	        button.setOnClickListener(new CurrentUserLoginClickListener( this ));

	        TextView textView = (TextView)findViewById( R.id.forgot_pw );
	        textView.setOnClickListener(new CurrentUserCancelClickListener( this ));
	        HttpRequestHelper.linkify(textView, getString(R.string.forgot_pw_url));

			if (savedInstanceState != null)
			{
				logMessage(CurrentUserLoginActivity.class.getName(), "onCreate() - restoring from savedInstanceState");
				if (hasSavedContentUri(savedInstanceState))
				{
					// Reattaches to the in-flight login call; the early return skips prefilling,
					// so restored field text is kept.
					restoreRestTransaction(savedInstanceState, R.string.login_progress_title, R.string.login_progress_message);
					return;
				}
			}
			else
			{
				prefillEmail();
			}
    		logMessage(CurrentUserLoginActivity.class.getName(), "onCreate() - exit");
		}
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume()
    {
		logMessage(CurrentUserLoginActivity.class.getName(), "onResume() - enter");

		// Resume registration in case it was started before
		if (contentUri == null && isLoginInProgress(this))
		{
			logMessage(CurrentUserLoginActivity.class.getName(), "onResume() - resuming a registration");
			showProgressDialog(R.string.resuming_login_title, R.string.login_progress_message);
			// Have to reset the ContentUri
			contentUri = Uri.parse(getStringPreference(CURRENT_USER_PREFERENCE));
			// The observer of the earlier instance is gone, so a new one is registered on the
			// stored URI.
			contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, contentUri);

			// The User row may already be in the local table, so process it now
			Cursor cursor = UserProvider.queryLocalUsers(getContentResolver());
			// With no cursor, the result is left to the observer callback.
			if( null != cursor )
			{
				try
				{
					// moveToFirst already implies at least one row.
					if (cursor.moveToFirst() && cursor.getCount() > 0)
					{
						onUserChanged(cursor);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
    	super.onResume();  // Call parent implementation AFTER Preference check!
		logMessage(CurrentUserLoginActivity.class.getName(), "onResume() - exit");
    }

    /**
     * Checks the User input fields and, if correct, create the User Table Row.
     *
     * @return <code>true</code> if input field verification was successful;
     *     <code>false</code> if an error occurs.
     */
    final boolean attemptLogin()
    {
		logMessage(CurrentUserLoginActivity.class.getName(), "onUserLoginClicked() - enter");

        boolean success = true;
        hideKeyboard(this.emailField);

        String email = this.emailField.getText().toString();
        // Email must be non-empty and pass EmailValidator; the password is only checked for
        // emptiness.
        if (TextUtils.isEmpty(email) || !EmailValidator.isValidEmail(email))
        {
            createDialog(R.string.registration_invalid_input_title, R.string.registration_email_blank_or_empty).show();
            this.emailField.requestFocus();
            success = false;
        }
        else
        {
            String password = this.passwordField.getText().toString();
            if (TextUtils.isEmpty(password))
            {
            	createDialog(R.string.registration_invalid_input_title, R.string.registration_password_blank_or_empty).show();
                // Clears the field even though it is already empty.
                this.passwordField.setText("");
                this.passwordField.requestFocus();
                success = false;
            }
            else
            {
            	// The pending row and resume preference are created before the progress dialog
            	// appears.
            	authenticateUser2(email, password);
            	showProgressDialog(R.string.login_progress_title, R.string.login_progress_message);
        		logMessage(CurrentUserLoginActivity.class.getName(), "onUserLoginClicked() - exit");
            }
        }
        return success;
    }

    /**
    * Call the ContentProvider to insert a pending User and register a Content Observer to watch for the results.
    *
    * @param email User email
    * @param password User Password
     */
    private void authenticateUser2(String email, String password)
    {
    	logMessage(CurrentUserLoginActivity.class.getName(), "authenticateUser() - enter: email=" + email);
    	// Users are observed before the insert sends the login, whose answer can come before the
    	// insert returns. The returned row URI is the queried URI and the saved resume value.
    	this.contentObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, UserProvider.CONTENT_URI);
    	this.contentUri = UserProvider.insertPendingEmailUser(getBaseContext(), email, password, true);
    	putStringPreference(CURRENT_USER_PREFERENCE, this.contentUri.toString());
    	logMessage(CurrentUserLoginActivity.class.getName(), "authenticateUser() - exit: uri=" + this.contentUri.toString());
    }

    /**
    * Checks if a login is currently in progress.
    *
    * @param context Application Context
    * @return <code>true</code> if a user login is in progress;
    *     otherwise <code>false</code>
    */
    public static boolean isLoginInProgress(Context context)
    {
 		return hasPreference(context, CURRENT_USER_PREFERENCE);
    }

    /**
    * If an email address is specified within the Local User data, or else a Google account exists,
    * populate the email field
    */
    private void prefillEmail()
    {
        String email = UserProvider.getEmail(getContentResolver());

        if(TextUtils.isEmpty(email))
        {
            // Falls back to the first Google account on the device when no local email is stored.
            List<Account> googleAccounts = PhoneAccountUtils.getAccountsByType2("com.google", this);
            if (googleAccounts != null && googleAccounts.isEmpty() == false)
            {
                Account defaultGoogleAccount = googleAccounts.get(0);
                if (defaultGoogleAccount != null)
                {
                    email = defaultGoogleAccount.name;
                }
            }
        }
        
        // Focus goes to the first field that still needs input.
        if( TextUtils.isEmpty(email) )
        {
            this.emailField.requestFocus();
        }
        else
        {
            this.emailField.setText(email);
            this.passwordField.requestFocus();
        }
    }

    /**
    * Overridden from <code>RegistrationBaseActivity</code>
    *
    * Called when the Users table is updated with changes from the REST call.
    * Checks the data returned for a <code>REST_Status</code> (201 or 200);
    * if everything looks OK, start the next Activity, otherwise show the Error Dialog
    *
    * @param cursor Cursor with the Users table loaded
    */
    @Override
    protected void onUserChanged(Cursor cursor)
    {
    	logMessage(CurrentUserLoginActivity.class.getName(), "onUserChangedCallback() - enter");		
		ErrorReports.reportUserFromCursor(cursor);
		
        // Notifications for a row still pending are ignored and the observer stays registered
        // until a final result arrives.
        if (DbBase.isPendingRestCall(cursor) == false)
        {
        	if( null != this.contentObserver )
        	{
        		// Unregistered before the result is handled, so later changes to the row do not
        		// process it a second time.
        		getContentResolver().unregisterContentObserver(this.contentObserver);
        		this.contentObserver = null;
        	}

   			if (handleUserRestResult(cursor))
        	{
   				startUpdateDeviceActivity();
        	}
        }
        else
        {
        	logMessage(CurrentUserLoginActivity.class.getName(), "onUserChangedCallback() called but User REST transaction still in progress.");
        }
		logMessage(CurrentUserLoginActivity.class.getName(), "onUserChangedCallback() - exit");
    }

    /**
    * Handle User REST Call Completed
    *
    * @param cursor User Cursor
    * @return <code>true</code> if the table was updated correctly, or <code>false</code> otherwise.
    */
    private boolean handleUserRestResult(Cursor cursor)
	{
    	logMessage(CurrentUserLoginActivity.class.getName(), "onCreateUserRESTCompleted() - enter");
        boolean success = false;
        // Cleared on success and on failure alike, so a failed login is never resumed.
        clearPreference(CURRENT_USER_PREFERENCE);
        // Both 201 and 200 count as success.
        if( DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_CREATED) || DbBase.matchesRestStatus(cursor, HttpURLConnection.HTTP_OK))
        {
    		success = true;
    		logMessage(CurrentUserLoginActivity.class.getName(), "onCreateUserRESTCompleted() - exit: User REST Transaction Successfully Completed!");
        }
        else
		{
	        // An error result with no row cannot be shown to the user, so it is raised as an
	        // exception instead.
	        if (cursor.getCount() == 0)
			{
				throw new InvalidParameterException("User NOT Found for Cursor=" + cursor.toString());
			}
	        UserProvider user = UserProvider.loadFromCursor(cursor);
	        dismissProgressDialog();
	        showRestError(user, R.string.registration_error_title, R.string.registration_rest_error);
	        emailField.requestFocus();
			logMessage(CurrentUserLoginActivity.class.getName(), "onCreateUserRESTCompleted() - exit: User REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
		}

    	return success;
	}

    /**
    * Clears the login state and starts the Update Device Activity.
    */
    private void startUpdateDeviceActivity()
	{
        // Cleared again here because onCreate reaches this method without passing through
        // handleUserRestResult.
        clearPreference(CURRENT_USER_PREFERENCE);

        dismissProgressDialog();
        contentUri = null;

        Intent intent = new Intent(this, UpdateDeviceRegistrationActivity.class);
        startActivityForResult(intent, 42);
	}
}
