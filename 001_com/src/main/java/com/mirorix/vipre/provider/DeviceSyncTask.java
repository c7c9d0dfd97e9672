/*
 * Sends a device REST request and reconciles the local device rows with the answer. A non-empty
 * array under the webservice_device key replaces every local row through insertDevices. Otherwise
 * the body is treated as one device. When more than one row matches, rows with a different name
 * are deleted, and the remaining rows receive the values and response code through
 * updateAndNotify.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.resources.StringResources;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceSyncTask extends RESTServiceTask {

    private DeviceProvider provider;
    private Uri uri;
    private String selection;
    private String[] selectionArgs;

    public DeviceSyncTask(RESTServiceRequest request, Uri uri, DeviceProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        selection = null;
        selectionArgs = null;
    }

    @Override
    public Task runTask() {
        callRestService(request);
        Cursor cursor;
        ContentValues contentValues;
        if (json != null) {
            Context context = provider.getContext();
            // The JSON key comes from a string resource rather than a literal, so changing that
            // resource changes which field is read as the device list.
            String deviceKey = context.getString(StringResources.webservice_device);
            JSONArray deviceArray = json.optJSONArray(deviceKey);
            if ((deviceArray != null) && (deviceArray.length() > 0)) {
                // A device list replaces all local device rows
                provider.deleteRows((String) null, (String[]) null);
                // The old rows are already gone at this point, so if insertDevices throws partway,
                // the table holds only the devices inserted before the failure.
                insertDevices(deviceArray);
                return this;
            } else {
                DeviceProvider deviceProvider = new DeviceProvider(json); 
                contentValues = DbBase.copyValuesOnly(deviceProvider.getValues(), DeviceProvider.ALL_COLUMNS);
            }
        } else {
            contentValues = new ContentValues();
        }
        // Counts the rows matching the task's selection, which is always null here; the cursor is
        // closed in finally even if getCount throws.
        cursor = provider.queryRows(null, selection, selectionArgs, null);
        int rowCount = 0;
        if (cursor != null) {
            try {
                rowCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        String returnedName = (json != null) ? new DeviceProvider(json).getName() : null;
        // With two or more rows and a name in the body, rows with any other name are removed. In
        // SQL a NULL name never satisfies !=, so such rows stay.
        if ((rowCount > 1) && (returnedName != null)) {
            String where = DeviceProvider.name.name + "!=?";
            String[] whereArgs = new String[] { returnedName };
            provider.deleteRows(where, whereArgs);
        }
        contentValues.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
        provider.updateAndNotify(uri, contentValues, selection, selectionArgs);
        return this;
    }

    /**
     * Inserts one row per array element, each tagged with the response code. A non-object element,
     * or one yielding no known columns, throws IllegalArgumentException and stops the loop. The
     * change notification for uri is sent only after every element is inserted.
     */
    private void insertDevices(JSONArray deviceArray) {
        for (int index = 0; index < deviceArray.length(); index++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = deviceArray.getJSONObject(index);
            } catch (JSONException exception) {
                throw new IllegalArgumentException("Error Getting JSON Device Object", exception);
            }
            DeviceProvider deviceProvider = DeviceProvider.fromJson(jsonObject);
            ContentValues contentValues = DbBase.copyValuesOnly(deviceProvider.getValues(), DeviceProvider.ALL_COLUMNS);
            if (contentValues.size() == 0) {
                throw new IllegalArgumentException("DeviceProvider Invalid JSON Returned=" + jsonObject.toString());
            }
            contentValues.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
            provider.insertRecord(contentValues);
        }
        ContentResolver contentResolver = provider.getContext().getContentResolver();
        contentResolver.notifyChange(uri, null);
    }
}
