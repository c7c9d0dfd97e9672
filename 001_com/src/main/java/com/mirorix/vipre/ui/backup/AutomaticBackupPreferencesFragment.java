package com.mirorix.vipre.ui.backup;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment host of the automatic backup setting, the first pane of the large-screen backup
 * headers. The helper loads backup_with_fragments.
 */
public class AutomaticBackupPreferencesFragment extends PreferenceFragment {

  private final AutomaticBackupPreferences backupHelper = new AutomaticBackupPreferences(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    backupHelper.onCreate2(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    backupHelper.onResume2();
  }

  @Override
  public void onPause() {
    super.onPause();
    backupHelper.onPause2();
  }
}
