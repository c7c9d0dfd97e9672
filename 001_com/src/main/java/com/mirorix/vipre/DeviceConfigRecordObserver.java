/*
 * Watches the device configuration record while its REST call runs; on success it hands the
 * request to the build information step, and on an error or a missing record it ends the whole
 * request.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;

class DeviceConfigRecordObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    /** Set when this step ends, so a change queued before then starts nothing more. */
    boolean ended;

    DeviceConfigRecordObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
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

        Cursor cursor = resolver.query(DeviceConfigurationProvider.LOCAL_URI, null, null, null, null);
        // INPROGRESS leaves the observer registered, so the next change to the record queries it
        // again.
        switch (service.getRestTransactionState(cursor, true)) {
            case SUCCESS:
                service.logDebug("onChange(): DeviceConfig REST transaction successful.");
                // Marked ended before the next step starts, so a late change cannot start that
                // step a second time.
                ended = true;
                resolver.unregisterContentObserver(this);
                service.putBuildInformation2(requestId);
                break;
            case INPROGRESS:
                service.logDebug("onChange() called but DeviceConfig REST transaction still in progress.");
                break;
            // No break: a missing record is logged and then ends the request exactly like ERROR,
            // by unregistering and calling completeAction with the same request id.
            case RECORD_NOT_FOUND:
                service.logDebug("onChange() called but DeviceConfig Record Not Found.");
            case ERROR:
                ended = true;
                resolver.unregisterContentObserver(this);
                service.completeAction(requestId);
                break;
        }
    }
}
