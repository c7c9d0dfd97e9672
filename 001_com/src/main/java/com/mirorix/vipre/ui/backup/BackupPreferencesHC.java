/*
 * Shows the backup settings as a header list loaded from XML, keeps the premium footer updated on
 * create and resume, and sends the up button to the home screen.
 */
package com.mirorix.vipre.ui.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.R;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.PremiumFooterController;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class BackupPreferencesHC
  extends TrackedPreferenceActivity {
  
  private final PremiumFooterController lifecycleHelper = new PremiumFooterController(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleHelper.updateFooter();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    lifecycleHelper.onResume2();
  }
  
  @Override
  public void onBuildHeaders(List<Header> target) {
    loadHeadersFromResource(R.xml.backup_headers, target);
  }

  /**
   * Allow the user to navigate back to the parent {@link HomeFragmentActivity}.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Class<?> upClass = HomeFragmentActivity.class;
    if (upClass != null && item.getItemId() == android.R.id.home) {
      Intent upIntent = new Intent(this, upClass);
      // CLEAR_TOP brings an existing home activity to the front and finishes the activities above
      // it instead of stacking a new copy.
      upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(upIntent);
    }
    // Every menu item is reported as handled, not only the home button.
    return true;
  }
}
