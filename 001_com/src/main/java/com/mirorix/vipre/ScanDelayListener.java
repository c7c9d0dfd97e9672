/*
 * Reacts to a finished write or a move into the watched location, and only when the stored
 * configuration has scanning enabled. If the path passes FileHelper.isApkFileName, it waits ten
 * seconds and then asks the application to scan that single file.
 */
package com.mirorix.vipre;

import android.os.FileObserver;
import android.text.TextUtils;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.utils.FileHelper;

class ScanDelayListener implements FileEventListener {
  final VipreApplication application;

  ScanDelayListener(VipreApplication application) {
    this.application = application;
  }

  @Override
  public void onFileEvent(String path, int event) {
    if ((!TextUtils.isEmpty(path)) && (((event & FileObserver.CLOSE_WRITE) != 0) || ((event & FileObserver.MOVED_TO) != 0))) {
      DeviceConfigurationProvider config = DeviceConfigurationProvider.load(application.getContentResolver());
      if (config.isScanEnabled()) {
        if (FileHelper.isApkFileName(path)) {
          try {
            application.logMessage("waiting for 10 seconds");
            // This sleep blocks whatever thread delivers the event. An interrupt is only logged,
            // and the scan still runs.
            Thread.currentThread().sleep(10000);
          } catch (InterruptedException e) {
            application.logMessage("10-second wait is interrupted. " + e.getMessage());
          }
          application.scanSingleFile(path);
        }
      }
    }
  }
}
