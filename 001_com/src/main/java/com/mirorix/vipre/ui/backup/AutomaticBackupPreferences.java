/*
 * Drives the automatic backup checkbox screen for either an activity or a fragment host. The
 * checkbox is filled from the stored device configuration on creation and again whenever that
 * configuration is reported updated. Each user toggle reloads the configuration, writes the new
 * flag back and shows a short confirmation message. Messages still showing are cancelled when the
 * host pauses.
 */
package com.mirorix.vipre.ui.backup;

import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.ContentChangeListener;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class AutomaticBackupPreferences extends BasePreferencesImpl implements Preference.OnPreferenceChangeListener, ContentChangeListener {
  
  public AutomaticBackupPreferences(PreferenceActivity activity) {
    super(activity);
  }
  
  public AutomaticBackupPreferences(PreferenceFragment fragment) {
    super(fragment);
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    super.onCreate2(savedInstanceState);
    // Activity and fragment hosts load different preference XML, but both must define the
    // automatic_backup checkbox, or setting its listener below fails with a NullPointerException.
    if (isActivityHost()) {
      addPreferencesFromResource(R.xml.backup);
    } else {
      addPreferencesFromResource(R.xml.backup_with_fragments);
    }
    final DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getActivity().getContentResolver());
    
    CheckBoxPreference automaticBackupPref = (CheckBoxPreference) findPreference("automatic_backup");
    automaticBackupPref.setOnPreferenceChangeListener(this);
    automaticBackupPref.setChecked(config.isAutomaticBackupEnabled());
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    ContentResolver resolver = getActivity().getContentResolver();
    // The configuration is reloaded here rather than cached, so only this flag is changed on top
    // of the latest stored values.
    DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
    
    final boolean checked = (Boolean) newValue;
    config.setAutomaticBackupEnabled(checked);
    if (checked) {
      // The message is attached to the view with id frame and shown for 1500 milliseconds.
      Crouton.makeText(getActivity(), R.string.backup_enable_toast, Style.CONFIRM, R.id.frame).setConfiguration(new Configuration.Builder().setDuration(1500).build()).show();
    } else {
      Crouton.makeText(getActivity(), R.string.backup_disable_toast, Style.ALERT, R.id.frame).setConfiguration(new Configuration.Builder().setDuration(1500).build()).show();
    }
    config.save(resolver);
    // Returning true lets the checkbox keep the new value.
    return true;
  }

  @Override
  protected synchronized void onDeviceConfigUpdated(DeviceConfigurationProvider config) {
    CheckBoxPreference automaticBackupPref = (CheckBoxPreference) findPreference("automatic_backup");
    automaticBackupPref.setChecked(config.isAutomaticBackupEnabled());
  }
  
  @Override
  public void onPause2() {
    super.onPause2();
    Crouton.cancelAllCroutons();
  }
}
