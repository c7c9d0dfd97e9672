/*
 * Watches the build information record while its REST call runs and, once that call is no longer
 * in progress, moves the registration request on to posting system information.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.BuildInformationProvider;

class BuildInfoRecordObserver extends ContentObserver {
  final VipreRESTService service;
  final ContentResolver resolver;
  final int requestId;
  /** Set when this step ends, so a change queued before then starts nothing more. */
  boolean ended;

  BuildInfoRecordObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
    super(handler);
    this.service = service;
    this.resolver = resolver;
    this.requestId = requestId;
  }

  @Override
  public void onChange(boolean selfChance) {
    super.onChange(selfChance);
    if (ended) {
      return;
    }

    Cursor cursor = resolver.query(BuildInformationProvider.LOCAL_URI, null, null, null, null);
    // Passing false here, unlike the device and user steps, lets the chain go on after any
    // finished result; an ERROR result has no case and falls out of the switch to the same end
    // steps as SUCCESS.
    switch (service.getRestTransactionState(cursor, false)) {
    case SUCCESS:
      service.logDebug("onChange(): BuildInfo REST transaction successful.");
      break;
    case INPROGRESS:
      service.logDebug("onChange() called but BuildInfo REST transaction still in progress.");
      return;
    case RECORD_NOT_FOUND:
      service.logDebug("onChange() called but BuildInfo Record Not Found.");
      break;
    }

    ended = true;
    resolver.unregisterContentObserver(this);
    service.putSystemInformation2(requestId);
  }
}
