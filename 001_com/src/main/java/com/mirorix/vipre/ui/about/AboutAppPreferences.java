/*
 * Shows an about screen with the definitions date and version, the engine and app versions,
 * support, license and legal links, and an uninstall entry. Each onResume reads the configuration
 * and device records from their providers, builds the version strings, and registers two observers
 * whose listeners refresh state and call toggleMenu. onPause unregisters both observers. A click
 * on uninstall either shows a restricted notice or, when allowed, turns off device admin and opens
 * the system uninstall screen. When that screen returns, admin is turned back on if it had been
 * active.
 */
package com.mirorix.vipre.ui.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.legalnotice.LegalNoticeActivity;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AboutAppPreferences extends SlidingBasePreferenceActivity implements DialogInterface.OnClickListener, Preference.OnPreferenceClickListener {

    /**
     * Package-private so ConfigChangeListener can refresh it. When true, the uninstall entry shows
     * the restricted badge and a click only shows a notice.
     */
    boolean restricted;

    /**
     * Written by onResume and by DeviceChangeListener, then read by toggleMenu, so they must be
     * set before toggleMenu runs.
     */
    String defVersion;
    String engineVersion;

    private AlertDialog restrictedDialog;
    /**
     * Holds whether device admin was active at the last uninstall click, so restoreAdminState
     * knows whether to turn it back on.
     */
    private boolean adminActive = false;

    private FragmentOrActivityContentObserver configObserver = null;
    private FragmentOrActivityContentObserver defObserver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_app);
        setContentView(R.layout.base_preference_wrapper);
        getMenuHelper().setTitle(null, 0);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(restricted) {
            updatePremiumState();
        } else {
            onUninstallClick();
        }
        return true;
    }

    /**
     * The id is ignored. The only dialog this activity requests is id 0 from onUninstallClick,
     * which is the uninstall confirmation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogUtils.showYesNoDialog(this, R.string.uninstall_dlg_title, R.string.uninstall_dlg_text, this);
    }

    /**
     * Runs when the uninstall screen started by uninstall() returns, whatever the codes. Admin is
     * turned back on only if it was active before.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        restoreAdminState();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE)
            uninstall();
        else
            dialog.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observed URIs are built from the current record ids, so they are rebuilt and
        // registered again on each resume.
        DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getContentResolver());
        Uri uri = DeviceConfigurationProvider.CONTENT_URI.buildUpon().appendPath(Long.toString(config.getId())).build();
        configObserver = FragmentOrActivityContentObserver.registerObserver3(this, new ConfigChangeListener(this), uri);

        restricted = config.isRestrictedFlag();

        DeviceProvider device1 = DeviceProvider.getDevice(getContentResolver());
        defVersion = buildDefVersion(device1);
        engineVersion = buildEngineVersion(device1);

        uri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device1.getId())).build();
        defObserver = FragmentOrActivityContentObserver.registerObserver3(this, new DeviceChangeListener(this), uri);

        toggleMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (restrictedDialog != null) {
            if (restrictedDialog.isShowing()) {
                restrictedDialog.dismiss();
            }
            restrictedDialog = null;
        }

        if(configObserver != null)
            getContentResolver().unregisterContentObserver(configObserver);

        if(defObserver != null)
            getContentResolver().unregisterContentObserver(defObserver);

    }

    /**
     * Helper method to update all the preference items based on the current restricted state.
     *
     */
    final void toggleMenu() {
        findPreference("def_version").setSummary(getDefVersion());
        findPreference("engine_version").setSummary(getEngineVersion());
        findPreference("vipre_mobile_version").setSummary(getAppVersion());

        findPreference("support").setIntent(buildUrlIntent(R.string.support_url));
        findPreference("review_eula").setIntent(buildUrlIntent(R.string.eula_url));
        findPreference("legal").setIntent(new Intent(this, LegalNoticeActivity.class));

        Preference uninstallPref = findPreference("uninstall");
        // With restricted true, the summary is the badge text in parentheses. Otherwise it is
        // cleared.
        if (restricted) {
            uninstallPref.setSummary("(" + getString(R.string.feature_restricted_badge) + ")");
        } else {
            uninstallPref.setSummary("");
        }

        uninstallPref.setOnPreferenceClickListener(this);
    }

    /**
     * Helper method to display a dialog letting the user know that the feature is restricted.
     *
     */
    private void updatePremiumState() {
        if (restrictedDialog != null) {
            if (restrictedDialog.isShowing()) {
                restrictedDialog.dismiss();
            }
        }

        // The ContextThemeWrapper gives the dialog the AlertDialog style. The null listener means
        // OK only closes it.
        restrictedDialog = DialogUtils.showOkDialog(new ContextThemeWrapper(this, R.style.AlertDialog),
                R.drawable.ic_dialog_vipre, R.string.restricted_dialog_title, R.string.restricted_dialog_message, null);
        restrictedDialog.show();
    }

    /**
     * Turns the stored timestamp into MM/dd/yyyy followed by the definitions version in
     * parentheses. A null version becomes 0.0, so the suffix reads (0.0). An empty date gives the
     * no-definitions text and skips the version. If the parse fails, it throws before anything is
     * appended, so the result is the raw stored string.
     */
    String buildDefVersion(final DeviceProvider device) {
        String defsDate = "";
        String bdefsVersion = "0.0";

        if(device.getDefsDate() != null)
            defsDate = device.getDefsDate();

        if(device.getBdefsVersion() != null)
            bdefsVersion = device.getBdefsVersion();

        StringBuilder sb = new StringBuilder();
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            // The Z is a quoted literal, so the time is read in the device's default time zone.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            if (!TextUtils.isEmpty(defsDate)) {
                sb.append(formatter.format(inputFormat.parse(defsDate)));
                if (!TextUtils.isEmpty(bdefsVersion)) {
                    sb.append(" ").append('(').append(bdefsVersion).append(')');
                }
            } else {
                sb.append(getText(R.string.no_defs_loaded));
            }
        } catch (ParseException pe) {
            Log.d("com.mirorix.vipre", "buildDefVersion()", pe);
            sb.append(defsDate);
        }

        return sb.toString();
    }

    /**
     * A null or an empty engine version both fall back to the no-definitions text.
     */
    final String buildEngineVersion(final DeviceProvider device) {
        String engineVersion = "";
        if (device.getEngineVersion() != null)
            engineVersion = device.getEngineVersion();

        if (TextUtils.isEmpty(engineVersion)) {
            engineVersion = getString(R.string.no_defs_loaded);
        }

        return engineVersion;

    }

    private String getDefVersion() {
        return defVersion;
    }

    private String getEngineVersion() {
        return engineVersion;
    }

    /**
     * Reads this package's installed versionName. If the lookup fails, the no-app-version text is
     * shown instead.
     */
    private String getAppVersion() {
        String appVersion = null;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnf) {
            Log.d("com.mirorix.vipre", "could not get version number", nnf);
            appVersion = getString(R.string.no_app_version);
        }

        return appVersion;
    }

    private Intent buildUrlIntent(int resId) {
        String urlText = getString(resId);
        Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW);
        intent1.setData(Uri.parse(urlText));
        return intent1;
    }

    /**
     * When device admin is active, the user must confirm first. Otherwise uninstall starts at
     * once. adminActive is refreshed on every click.
     */
    private void onUninstallClick() {
        adminActive = DeviceAdmin.isAdminActive2(this);
        if (adminActive) {
            showDialog(0);
        }
        else {
            uninstall();
        }
    }

    private void restoreAdminState() {
        if (adminActive) {
            DeviceAdmin.setAdminEnabled(this, true);
        }
    }

    /**
     * Admin is turned off before the system uninstall screen opens for this package. It is started
     * for a result so onActivityResult can restore admin.
     */
    private void uninstall() {
        DeviceAdmin.setAdminEnabled(this, false);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(uninstallIntent, 0);
    }
}
