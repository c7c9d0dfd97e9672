/*
 * Sends a build-information REST request and writes what came back onto the provider's rows.
 * runTask keeps only COLUMNS keys from the body, or uses an empty set when no body was parsed. It
 * always adds the response code as REST status, then passes everything to updateRows for the
 * task's uri.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class BuildInformationSyncTask extends RESTServiceTask {

    private BuildInformationProvider provider;
    /**
     * Never set to anything but null here, so updateRows receives no where clause.
     */
    private String selection;
    private String[] selectionArgs;
    private Uri uri;

    public BuildInformationSyncTask(RESTServiceRequest request, Uri uri, BuildInformationProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        selection = null;
        selectionArgs = null;
    }

    @Override
    public Task runTask() {
        callRestService(request);
        ContentValues contentValues;
        if (json != null) {
            BuildInformationProvider bip = new BuildInformationProvider(json);
            contentValues = DbBase.copyValuesOnly(bip.getValues(), BuildInformationProvider.COLUMNS);
        } else {
            contentValues = new ContentValues();
        }
        contentValues.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
        provider.updateRows(uri, contentValues, selection, selectionArgs);
        return this;
    }
}
