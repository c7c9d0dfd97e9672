package com.mirorix.vipre.ui.backup;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment host of what is backed up, the second pane of the large-screen backup headers.
 */
public class ManageBackupsPreferencesFragment extends PreferenceFragment {

  private final ManageBackupsPreferences2 manageHelper = new ManageBackupsPreferences2(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    manageHelper.onCreate2(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    manageHelper.onResume2();
  }

  @Override
  public void onPause() {
    super.onPause();
    manageHelper.onPause2();
  }
}
