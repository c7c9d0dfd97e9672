/*
 * Sends a device-configuration REST request and stores the result on the provider's rows for the
 * task's uri. The body is filtered to COLUMNS, or replaced by empty values when absent. The
 * response code is always added as REST status before updateRows runs, so even a failed call
 * leaves a status.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class DeviceConfigurationSyncTask extends RESTServiceTask {

    private DeviceConfigurationProvider provider;
    private String selection;
    private String[] selectionArgs;
    private Uri uri;

    public DeviceConfigurationSyncTask(RESTServiceRequest request, Uri uri, DeviceConfigurationProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        selection = null;
        selectionArgs = null;
    }

    /**
     * Declared final, so subclasses cannot alter this fetch-then-update order.
     */
    @Override
    public final Task runTask() {
        callRestService(request);
        ContentValues contentValues;
        if (json != null) {
            DeviceConfigurationProvider dcp = new DeviceConfigurationProvider(json);
            contentValues = DbBase.copyValuesOnly(dcp.getValues(), DeviceConfigurationProvider.COLUMNS);
        } else {
            contentValues = new ContentValues();
        }
        contentValues.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
        provider.updateRows(uri, contentValues, selection, selectionArgs);
        return this;
    }
}
