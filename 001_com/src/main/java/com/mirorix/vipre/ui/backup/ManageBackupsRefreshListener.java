/*
 * Forwards content change notifications to its owner's refreshState, ignoring whether the change
 * was its own.
 */
package com.mirorix.vipre.ui.backup;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class ManageBackupsRefreshListener implements ContentChangeListener {
  
  final ManageBackupsPreferences2 owner;

  ManageBackupsRefreshListener(ManageBackupsPreferences2 owner) {
    this.owner = owner;
  }

  @Override
  public void onContentChanged(boolean selfChange) {
    owner.refreshState();
  }

}
