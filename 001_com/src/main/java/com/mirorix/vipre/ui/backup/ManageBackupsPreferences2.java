/*
 * Manages the contacts and pictures backup checkboxes for an activity or fragment host. Each
 * resume reloads the stored device configuration into the checkboxes and registers a content
 * observer on this device's record. That observer calls refreshState on every change, and each
 * pause removes it. User toggles write the matching flag back to the configuration, and the
 * pictures option is offered only to premium devices.
 */
package com.mirorix.vipre.ui.backup;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

public class ManageBackupsPreferences2 extends BasePreferencesImpl implements Preference.OnPreferenceChangeListener {
  
  protected CheckBoxPreference contactsPref;
  protected CheckBoxPreference picturesPref;
  /**
   * Set from the device's premium status on each state update.
   */
  protected boolean picturesEnabled;
  
  public ManageBackupsPreferences2(PreferenceActivity activity) {
    super(activity);
  }
  
  public ManageBackupsPreferences2(PreferenceFragment fragment) {
    super(fragment);
  }

  // --------------------------------------------------------------- Lifecycle

  
  @Override
  public final void onCreate2(Bundle savedInstanceState) {
    super.onCreate2(savedInstanceState);
    
    addPreferencesFromResource(R.xml.manage_backups);
    
    // The manage_backups XML must define both checkboxes; their references are kept so
    // onPreferenceChange can tell them apart by identity.
    contactsPref = (CheckBoxPreference) findPreference("backup_contacts");
    contactsPref.setOnPreferenceChangeListener(this);

    picturesPref = (CheckBoxPreference) findPreference("backup_pictures");
    picturesPref.setOnPreferenceChangeListener(this);
  }

  @Override
  public final void onResume2() {
    super.onResume2();
    refreshState();
    registerObserver();
  }
  
  
  @Override
  public final void onPause2() {
    super.onPause2();
    unregisterObserver();
  }

  // ------------------------------------------- OnPreferenceChangeListener

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    final boolean checked = (Boolean) newValue;
    
    ContentResolver resolver = getActivity().getContentResolver();
    DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
    // A preference that matches neither checkbox still saves the reloaded configuration unchanged
    // and is accepted.
    if (preference == contactsPref) {
      config.setBackupContacts(checked);
    } else if (preference == picturesPref) {
      config.setBackupPictures(checked);
    }
    config.save(resolver);
    return true;  
  }
  
  final void refreshState() {
    DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getActivity().getContentResolver());
    updateState(config);
  }

  private void updateState(DeviceConfigurationProvider config) {
    // Premium status comes from the device record obtained through refreshFooter. For a
    // non-premium device, the pictures box keeps its stored checked state but is disabled, and its
    // title gains the non-premium suffix.
    picturesEnabled =  DeviceProvider.getDevice(refreshFooter()).isPremium();
    
    contactsPref.setChecked(config.isBackupContacts());
    picturesPref.setChecked(config.isBackupPictures());
    picturesPref.setEnabled(picturesEnabled);
    if (!picturesEnabled) {
      picturesPref.setTitle("");
      picturesPref.setTitle(getString2(R.string.manage_backups_pictures_title) + getString2(R.string.nonpremium_append));
    } else {
      picturesPref.setTitle("");
      picturesPref.setTitle(getString2(R.string.manage_backups_pictures_title));
    }
  }

  @Override
  protected final synchronized void onDeviceConfigUpdated(DeviceConfigurationProvider config) {
    updateState(config);
  }
  
  private FragmentOrActivityContentObserver uriObserver = null;

  private void registerObserver() {
    // The null check keeps repeated resumes from registering a second observer.
    if (uriObserver == null) {
      DeviceProvider deviceConfig = DeviceProvider.getDevice(refreshFooter());
      // The observed URI is the detail URI with the device id appended; for example, id 42 gives
      // DETAIL_URI/42.
      Uri uri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(deviceConfig.getId())).build();
      uriObserver = FragmentOrActivityContentObserver.registerObserver3(getActivity(), new ManageBackupsRefreshListener(this), uri);
    }
  }

  private void unregisterObserver() {
    if (uriObserver != null) {
      FragmentOrActivityContentObserver.unregisterObserver(uriObserver);
      // Clearing the field lets the next resume register again.
      uriObserver = null;
    }
  }
}
