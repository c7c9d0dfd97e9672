/*
 * Hosts the automatic backup preferences as a standalone activity, forwarding each lifecycle
 * callback to an AutomaticBackupPreferences helper after the activity's own handling.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class BackupPreferences
  extends SlidingBasePreferenceActivity
{
  private AutomaticBackupPreferences backupHelper = new AutomaticBackupPreferences(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Preferences are added before the wrapper layout is set as content, and the helper runs only
    // after the superclass has created the activity.
    backupHelper.onCreate2(savedInstanceState);
    setContentView(R.layout.base_preference_wrapper);
    getMenuHelper().setTitle(null, 0);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    backupHelper.onDestroy2();
  }
  
  @Override
  public void onStart() {
    super.onStart();
    backupHelper.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    backupHelper.onStop();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    backupHelper.onPause2();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    backupHelper.onResume2();
  }
}
