/*
 * Shows the welcome screen, where the user accepts or declines the EULA, after asking for any
 * missing permissions. Acceptance is stored as a boolean in the private "eula" preferences. When
 * that flag is already set, onCreate skips the screen and proceedAfterEula either finishes with
 * result 42 or starts FeaturesOverviewActivity. When the launching intent carries the new-EULA
 * extra, the stored acceptance is cleared so the user must accept again, and proceedAfterEula then
 * finishes with 42 instead of going on. A result from any activity started here is forwarded, and
 * this activity then finishes.
 */
package com.mirorix.vipre.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.utils.HttpRequestHelper;

/**
 * Welcome screen that asks the user to accept the EULA.
 */
public class WelcomeActivity extends BaseFragmentActivity {
    private static final String LOG_TAG = "com.mirorix.vipre.ui.registration.WelcomeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage(LOG_TAG, "onCreate() - enter (after super.onCreate)");

        VipreApplication application = (VipreApplication) this.getApplication();
        // The answers arrive in onRequestPermissionsResult, where a single denied permission
        // finishes the activity.
        application.requestPermissions(this, application.getMissingPermissions());

        setContentView(R.layout.welcome);
        getMenuHelper().setTitle(null, 0);

        SharedPreferences prefs = this.getSharedPreferences("eula", Context.MODE_PRIVATE);

        if (isNewEulaAcceptReturn()) {
            // commit writes synchronously, so the reset is stored before the buttons are set up.
            // This branch then falls through and shows the full screen.
            prefs.edit().putBoolean("eula.accepted", false).commit(); // force re-accept
        } else if (prefs.getBoolean("eula.accepted", false)) {
            // We have Previous License Acceptance: Continue onto Next Screen
            if (savedInstanceState == null) {
                proceedAfterEula(); // EXIT: Accepted EULA
            }
            return;
        }

        // Linkify eula link
        TextView link = (TextView) findViewById(R.id.eula_link_txt);
        HttpRequestHelper.linkify(link, getString(R.string.eula_url));

        // Create button listeners
        Button accept = (Button) findViewById(R.id.accept_button);
        accept.setOnClickListener(new WelcomeAcceptClickListener(this, prefs));

        Button cancel = (Button) findViewById(R.id.decline_button);
        cancel.setOnClickListener(new WelcomeDeclineClickListener(this));

        logMessage(LOG_TAG, "onCreate() - exit");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMenuHelper().onStart();
        getMenuHelper().setCallback(new WelcomeActionCallback(this));
    }


    /**
     * onOptionsItemSelected() - Handles Up Navigation by closing the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logMessage(LOG_TAG, "onOptionsItemSelected() - enter");
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeWelcome();
                handled = true;
                break;
        }

        if (!handled) {
            logMessage(LOG_TAG, "onOptionsItemSelected() - exit");
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored, so the result code of any started activity, including a cancel,
        // is passed straight back to this activity's caller.
        setResult(resultCode); // Forward our result
        finish(); // Don't Carry On After Any Other Activity has Completed
    }

    /**
     * Close welcome screen
     */
    final void closeWelcome() {
        finish();
    }

    private boolean isNewEulaAcceptReturn() {
        // True only when the launching intent has extras that contain the new-EULA key. The
        // extra's value is never read.
        return ((getIntent().getExtras() != null) &&
                getIntent().getExtras().containsKey("com.caldabex.activity.WelcomeActivity.NewEulaAcceptReturn"));
    }

    final void proceedAfterEula() {
        if (isNewEulaAcceptReturn()) {
            // This path skips the features overview entirely, and the caller receives 42 directly.
            setResult(42);
            finish(); // EXIT: No Further Features Overview or Sign-In when accepting Updated EULA
        } else {
            // Transition to the features overview screen to show before registration
            startActivityForResult(new Intent(this, FeaturesOverviewActivity.class), 42);
        }
    }

    // Handles requested permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        boolean deniedOne = false;
        // The loop stops at the first denial. An empty grantResults array, as Android delivers for
        // an interrupted request, counts as no denial, so the activity stays open.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedOne = true;
                break;
            }
        }
        if (deniedOne) {
            Toast.makeText(this, "Required permissions not granted. Unable to continue.",
                    Toast.LENGTH_SHORT).show();
            finishOnPermissionDenied();
        }
    }

    // Exit Activity on Permission Denied
    private void finishOnPermissionDenied() {
        finish();
    }

}
