/*
 * Watches the user record while its REST call runs; on success it starts device registration for
 * the same request, and on an error or a missing record it ends the request.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.UserProvider;

class UserRecordObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    /** Set when this step ends, so a change queued before then starts nothing more. */
    boolean ended;

    UserRecordObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
        super(handler);
        this.service = service;
        this.resolver = resolver;
        this.requestId = requestId;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (ended) {
            return;
        }
        // Each change queries the whole user record again, and the service reads the transaction
        // state from that cursor.
        Cursor cursor = resolver.query(UserProvider.LOCAL_CONTENT_URI, null, null, null, null);
        // INPROGRESS leaves the observer registered and ended unset, so it waits for the next
        // change.
        switch (service.getRestTransactionState(cursor, true)) {
            case SUCCESS:
                service.logDebug("onChange(): User REST transaction successful.");
                ended = true;
                resolver.unregisterContentObserver(this);
                service.registerDevice(requestId);
                break;
            case INPROGRESS:
                service.logDebug("onChange() called but User REST transaction still in progress.");
                break;
            // No break here: a missing record falls through into ERROR, so both cases unregister
            // and call completeAction.
            case RECORD_NOT_FOUND:
                service.logDebug("onChange() called but User Record Not Found.");
            case ERROR:
                ended = true;
                resolver.unregisterContentObserver(this);
                service.completeAction(requestId);
                break;
        }
    }
}
