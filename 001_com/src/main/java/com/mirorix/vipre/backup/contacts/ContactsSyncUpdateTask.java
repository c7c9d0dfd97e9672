/*
 * Sends one REST request for a contacts sync record, then copies the result into the local table
 * behind the given URI. The response JSON, if there is one, is cut down to the provider's columns
 * and tagged with the HTTP status. A delete that succeeds or gets 404 removes the local row or
 * rows, and any other outcome updates them. A single-item URI is targeted by its last path segment
 * as the id; otherwise the stored selection applies.
 */
package com.mirorix.vipre.backup.contacts;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

import java.net.HttpURLConnection;

class ContactsSyncUpdateTask extends RESTServiceTask {

  private ContactsSyncProvider provider;
  private Uri uri;
  private String selection;
  private String[] selectionArgs;

  public ContactsSyncUpdateTask(RESTServiceRequest request, Uri uri, ContactsSyncProvider contactsSyncProvider, String selection, String[] selectionArgs) {
    super(contactsSyncProvider.getContext(), request);

    this.uri = uri;
    this.provider = contactsSyncProvider;
    this.selection = selection;
    // The selection arguments are copied so later changes to the caller's array cannot change
    // which rows this task touches.
    this.selectionArgs = selectionArgs != null ? selectionArgs.clone() : null;
  }

  public ContactsSyncUpdateTask(RESTServiceRequest request, Uri uri, ContactsSyncProvider contactsSyncProvider) {
    super(contactsSyncProvider.getContext(), request);

    this.uri = uri;
    this.provider = contactsSyncProvider;
    this.selection = null;
    this.selectionArgs = null;
  }

  @Override
  public Task runTask() {

    logDebug("runTask() - enter");

    //make call
    callRestService(request);

    logDebug("runTask() - http status: " + responseCode);

    // With no URI the request is still sent, but nothing local changes.
    if (uri != null) {

      ContentValues values;
      // Without a response body, only the rest status column is written.
      if (json != null) {
        values = DbBase.copyValuesOnly(new ContactsSyncProvider(json).getValues(), ContactsSyncProvider.columns);
      } else {
        values = new ContentValues();
      }
      values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));

      // URI matches 2 and 4 address a single item
      String itemId = (ContactsSyncProvider.uriMatcher.match(uri) == 2 || ContactsSyncProvider.uriMatcher.match(uri) == 4)
              ? uri.getLastPathSegment()
              : null;

      // A 404 on delete counts as success: the server no longer has the item, so the local copy is
      // dropped too.
      if ("delete".equalsIgnoreCase(getMethod()) && (response.isOk() || responseCode == HttpURLConnection.HTTP_NOT_FOUND)) {
        if (!TextUtils.isEmpty(itemId)) {
          logDebug("runTask() - local item delete count: " + provider.deleteRecord(uri, DbBase.idColumn.name + "=?", new String[]{itemId}) + " from: " + uri.toString());
        } else {
          logDebug("runTask() - local collection delete count: " + provider.deleteRecord(uri, selection, selectionArgs));
        }
      } else {
        if (!TextUtils.isEmpty(itemId)) {
          logDebug("runTask() - local item updated count: " + provider.updateRow(uri, values, DbBase.idColumn.name + "=?", new String[]{itemId}) + " from: " + uri.toString());
        } else {
          logDebug("runTask() - local collection updated count: " + provider.updateRow(uri, values, selection, selectionArgs));
        }
      }

      logDebug("runTask() - exit");

    }

    return this;

  }

}
