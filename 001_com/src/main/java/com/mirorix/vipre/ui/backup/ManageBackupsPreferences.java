/*
 * Hosts the manage backups preferences as a standalone activity, passing each lifecycle callback
 * to a ManageBackupsPreferences2 helper after the superclass has handled it.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;

import com.mirorix.vipre.tracking.TrackedPreferenceActivity;

public class ManageBackupsPreferences extends TrackedPreferenceActivity {
  
  private ManageBackupsPreferences2 manageHelper = new ManageBackupsPreferences2(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    manageHelper.onCreate2(savedInstanceState);
    getMenuHelper().setTitle(null, 0);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    manageHelper.onDestroy2();
  }

  @Override
  public void onStart() {
    super.onStart();    
    manageHelper.onStart();
  }
  
  @Override
  public void onStop() {
    super.onStop();
    manageHelper.onStop();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    manageHelper.onPause2();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // The helper refreshes the checkboxes and starts watching the device record here, and stops
    // watching in onPause, so the two calls must stay paired.
    manageHelper.onResume2();
  }
}
