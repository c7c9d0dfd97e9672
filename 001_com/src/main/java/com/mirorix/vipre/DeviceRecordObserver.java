/*
 * Watches the device record while its REST call runs; on success it moves the request on to
 * fetching the device configuration, and on an error or a missing record it ends the request.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.DeviceProvider;

class DeviceRecordObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    /** Set when this step ends, so a change queued before then starts nothing more. */
    boolean ended;

    DeviceRecordObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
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

        // The cursor goes straight to the service, which reads the REST transaction state from it.
        Cursor cursor = resolver.query(DeviceProvider.LOCAL_URI, null, null, null, null);
        // INPROGRESS keeps the observer registered, so the next change to the record queries it
        // again.
        switch (service.getRestTransactionState(cursor, true)) {
            case SUCCESS:
                service.logDebug("onChange(): Device REST transaction successful.");
                ended = true;
                resolver.unregisterContentObserver(this);
                service.fetchDeviceConfiguration(requestId);
                break;
            case INPROGRESS:
                service.logDebug("onChange() called but Device REST transaction still in progress.");
                break;
            // Without a break, a missing record falls into the ERROR case and ends the request
            // through completeAction.
            case RECORD_NOT_FOUND:
                service.logDebug("onChange() called but Device Record Not Found.");
            case ERROR:
                ended = true;
                resolver.unregisterContentObserver(this);
                service.completeAction(requestId);
                break;
        }
    }
}
