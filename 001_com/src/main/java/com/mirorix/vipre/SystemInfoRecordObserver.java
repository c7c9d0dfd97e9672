/*
 * Watches the system information record and, once its REST call is no longer in progress, finishes
 * registration for the request whatever the outcome.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.provider.SystemInformationProvider;

class SystemInfoRecordObserver extends ContentObserver {
    final VipreRESTService service;
    final ContentResolver resolver;
    final int requestId;
    /** Set when this step ends, so a change queued before then starts nothing more. */
    boolean ended;

    SystemInfoRecordObserver(VipreRESTService service, Handler handler, ContentResolver resolver, int requestId) {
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

        Cursor cursor = resolver.query(SystemInformationProvider.LOCAL_URI, null, null, null, null);
        // Because false is passed, this step never calls completeAction; SUCCESS, a missing record
        // and an unlisted ERROR all fall through to the same finish.
        switch (service.getRestTransactionState(cursor, false)) {
            case SUCCESS:
                service.logDebug("onChange(): SystemInfo REST transaction successful.");
                break;
            case INPROGRESS:
                service.logDebug("onChange() called but SystemInfo REST transaction still in progress.");
                // Returning here keeps the observer registered and ended unset, so the next change
                // checks again.
                return;
            case RECORD_NOT_FOUND:
                service.logDebug("onChange() called but SystemInfo Record Not Found.");
                break;
        }

        ended = true;
        resolver.unregisterContentObserver(this);
        // The same request id is passed through every step of the chain, so registration finishes
        // for the request that started it.
        service.onRegistrationFinished(requestId);
    }
}
