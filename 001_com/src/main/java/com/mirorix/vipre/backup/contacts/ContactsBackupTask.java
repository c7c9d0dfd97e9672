package com.mirorix.vipre.backup.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.backup.base.BackupTask;
import com.mirorix.vipre.backup.contacts.ContactsHelper.ContactsRestorer;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Contact;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Person;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.StructuredName;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up each person from ContactsRestorer to the server and keeps per-contact sync rows in
 * ContactsSyncProvider. Afterwards it deletes sync rows for contacts that no longer exist on the
 * device.
 */
public class ContactsBackupTask extends BackupTask {

  private static final String TAG = ContactsBackupTask.class.getName();

  public ContactsBackupTask(Context context) {
    super(context, TAG);
  }

  @Override
  public final Task runTask() {
    Log.d(TAG, "runTask - enter");

    // While "restore_pending_contacts" is true the task does nothing: no backup, no cleanup, and
    // no observer registration.
    boolean contactsRestorePending = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("restore_pending_contacts", false);

    if (contactsRestorePending) {
      return this;
    }

    try {

      // The observer is always unregistered in the finally block, even if backup or cleanup
      // throws. Cleanup also runs when the backup loop stopped early.
      registerObserver();

      backupContacts2();
      cleanupContacts2();

    } finally {

      unregisterObserver();

    }

    Log.d(TAG, "runTask - exit");

    return this;
  }

  private void backupContacts2() {

    Log.d(TAG, "backupContacts - enter");

    ContentResolver resolver = context.getContentResolver();

    UserProvider user = UserProvider.loadLocalUser(resolver);
    DeviceProvider device = DeviceProvider.getDevice(resolver);

    List<Person> persons = (new ContactsRestorer(context)).getPersonList();
    int i = 0;

    for (Person person : persons) {

      if (!shouldContinue()) {
        logDebug("backup contacts canceled.");
        break;
      }

      i++;

      // The counter is 1-based, e.g. "backing up 3 of 10".
      logDebug("backing up " + i + " of " + persons.size() + " contacts: " + person.findCutoffTime());

      backupContact2(person, user, device);

    }

    Log.d(TAG, "backupContacts - exit");
  }

  private void backupContact2(Person person, UserProvider user, DeviceProvider device) {

    person.load(context);

    // A person with a contact whose family name is VIPRE is skipped
    boolean skipContact = false;
    boolean allGroupsInvisible = true;

    for (Contact contact : person.getContacts()) {

      StructuredName structuredName = contact.getName();
      // The family-name check ignores case. One matching contact skips the whole person, and the
      // loop stops there.
      if (structuredName != null && "VIPRE".equalsIgnoreCase(structuredName.getFamilyName())) {
        skipContact = true;
        break;
      }

      allGroupsInvisible = allGroupsInvisible && contact.allGroupsInvisible(context);

    }

    if (skipContact) {
      Log.i(TAG, "Skipped contact " + person.findCutoffTime() + ".");

      return;
    } else if (person.isLocal()) {
      logDebug("no contacts' groups are visible for person='" + person.findCutoffTime() + "'");
    }

    // The vCard must be set before the JSON and the sync record are built from the person.
    person.setVcard(generateVCard(person.getLookupKey()));

    String jsonVCard = person.toJsonString();

    Log.i(TAG, "JSON VCard: " + jsonVCard);

    ContactsSyncProvider contactsSyncRecord = ContactsSyncProvider.fromPerson(person);

    String calculatedDigest = contactsSyncRecord.getDigest();

    ContentResolver resolver = context.getContentResolver();
    // An empty person id on the result is treated everywhere below as "no local sync record", so
    // the result is used without a null check.
    ContactsSyncProvider foundContactsSync = ContactsSyncProvider.findByFilePath(resolver, ContactsSyncProvider.localContentUri, contactsSyncRecord.getFilePath()); //See if we already have a ContactSync record for this contact

    // If we have a calculated digest match found, and we have matching metadata
    // and the http status code is either 200 or 201 indicating that the file has already
    // been uploaded then we dont need to continue processing this contact.
    if (!TextUtils.isEmpty(foundContactsSync.getPersonId())
            && calculatedDigest.equalsIgnoreCase(foundContactsSync.getDigest())
            && (foundContactsSync.isHidden() == contactsSyncRecord.isHidden())) {

      // Skipping requires a matching digest, a matching hidden flag and a stored REST status of
      // exactly "200" or "201". Any other stored status asks the server again.
      if (Integer.toString(HttpURLConnection.HTTP_OK).equalsIgnoreCase(foundContactsSync.getRestStatus()) || Integer.toString(HttpURLConnection.HTTP_CREATED).equalsIgnoreCase(foundContactsSync.getRestStatus())) {

        logDebug("backupContact() - skipping contact: " + foundContactsSync.getDisplayName());
        return;

      }

    }

    String downloadLink = HttpRequestHelper.getContactUrl(context, device, calculatedDigest);

    // =============================================================
    // First lets check to see if the file has already been uploaded

    RESTServiceResponse response = HttpRequestHelper.get(context, downloadLink, user).execute();

    // 200 means the server has the file and metadata, 409 the file without metadata, 404 neither.
    // Other codes write nothing locally, so the contact is checked again on the next run.
    switch (response.getStatusCode()) {

      // Found and have metadata
      case HttpURLConnection.HTTP_OK:

        if (TextUtils.isEmpty(foundContactsSync.getPersonId())) { //if there's no person_id then this is probably the first time its been upladed

          logDebug("backupContact() - file and meta data found, need to insert record into local DB");
          Uri insertedUri = ContactsSyncProvider.insertRecord(resolver, ContactsSyncProvider.localContentUri, contactsSyncRecord.getValues());
          logDebug("backupContacts() - file and meta data found, insertedUri: " + insertedUri);

        }

        logDebug("backupContact() - file and meta data found, update local DB");

        // The person's isLocal() value is what is passed as the hidden flag.
        updateLocalDatabaseWithContactInfo2(person.isLocal(), contactsSyncRecord.getFilePath(), response.getJson());

        break;

      // Found, but no metadata. We need to upload the metadata.
      case HttpURLConnection.HTTP_CONFLICT:

        logDebug("backupContact() - Found, but no metadata.");

        uploadContactMetadata2(contactsSyncRecord, foundContactsSync);

        break;

      // These ones we want to upload the file to S3
      case HttpURLConnection.HTTP_NOT_FOUND:

        logDebug("backupContact() - Not found, upload to S3");

        uploadContactToS32(person, contactsSyncRecord, foundContactsSync, user, response.getJson());

        break;

      default:

        // We have no way of handling any status codes that
        // are not listed above. So we should just clean
        // up and move on.
        logDebug("backupContact() - Unexpected HttpResponseStatusCode: " + response.getStatusCode());

        break;

    }

  }

  private void uploadContactToS32(Person person, ContactsSyncProvider contactsSyncRecord, ContactsSyncProvider foundContactsSync, UserProvider user, JSONObject responseJSONObject) {

    // Without a "url" in the 404 response nothing is uploaded and no sync row is written, so the
    // next run tries again.
    if (!responseJSONObject.has("url")) {

      logDebug("uploadContactToS3() - responseJSONObject has no url");
      return;

    }

    ContentResolver resolver = context.getContentResolver();

    try {

      File tempFile = File.createTempFile("tmp-" + System.currentTimeMillis(), ".json", context.getCacheDir());
      tempFile.deleteOnExit();

      FileOutputStream fileStream = new FileOutputStream(tempFile);
      try {
        fileStream.write(person.toJsonString().getBytes());
        fileStream.flush();
      } finally {
        fileStream.close();
      }

      String putUrl = responseJSONObject.getString("url");

      logDebug("uploadContactToS3() - putting contact to: " + putUrl);

      RESTServiceResponse response = HttpRequestHelper.postFile(context, putUrl, user, tempFile, "").execute();
      tempFile.delete();

      // On a failed upload no sync row is written or updated.
      if (!response.isOk()) {

        logDebug("uploadContactToS3() - Unexpected HttpResponseStatusCode: " + response.getStatusCode());

        return;

      }

      JSONObject jsObj = contactsSyncRecord.toJsonObject();

      if (TextUtils.isEmpty(foundContactsSync.getPersonId())) {

        // Inserts here go through contentUri, not localContentUri.
        logDebug("uploadContactToS3() - inserting contact_sync record: " + jsObj.toString());
        // If doesn't have a ContactsSync DB record, then
        // insert one.

        Uri insertedUri = ContactsSyncProvider.insertRecord(resolver, ContactsSyncProvider.contentUri, contactsSyncRecord.getValues());
        logDebug("uploadContactToS3() - insertedUri: " + insertedUri);

      } else {
        // If we found a record in the DB, update it with what we have locally,
        // keeping the found record's person id.
        Uri putUri = ContactsSyncProvider.contentUri.buildUpon().appendPath(Long.toString(foundContactsSync.getId())).build();

        contactsSyncRecord.setPersonId(foundContactsSync.getPersonKey());

        ContentValues cv = contactsSyncRecord.getValues();

        logDebug("uploadContactToS3() - updating contact_sync record: " + jsObj.toString());

        int recordsUpdated = ContactsSyncProvider.updateRecord(resolver, putUri, cv, null, null);

        logDebug("uploadContactToS3() - updated: " + recordsUpdated + " records");
      }

    } catch (JSONException jsonEx) {

      logError("uploadContactToS3() - JSONException", jsonEx);

    } catch (IOException ioEx) {

      logError("uploadContactToS3() - IOException", ioEx);

    }

  }

  /**
   * Handles 409 by inserting a new sync row, or by rewriting the found row with only its digest
   * replaced.
   */
  private void uploadContactMetadata2(ContactsSyncProvider contactsSyncRecord, ContactsSyncProvider foundContactsSync) {
    int recordsAffected;

    ContentResolver resolver = context.getContentResolver();

    //No local sync record
    if (TextUtils.isEmpty(foundContactsSync.getPersonId())) {
      logDebug("uploadContactMetadata() - inserting: " + contactsSyncRecord.toJsonObject().toString());
      Uri insertResult = ContactsSyncProvider.insertRecord(resolver, ContactsSyncProvider.contentUri, contactsSyncRecord.getValues());
      logDebug("uploadContactMetadata() - inserted uri: " + insertResult);
    } else {
      logDebug("uploadContactMetadata() - updating contact_sync record: " + foundContactsSync.toJsonString());
      Uri putUri = ContactsSyncProvider.contentUri.buildUpon().appendPath(Long.toString(foundContactsSync.getId())).build();
      foundContactsSync.setDigest(contactsSyncRecord.getDigest()); //this updates the local metadata digest with the calculated digest if they differ (as they do if the server returns 409/conflict)
      // The found record's own values are written, so every field except the digest keeps its
      // local value.
      recordsAffected = ContactsSyncProvider.updateRecord(resolver, putUri, foundContactsSync.getValues(), null, null);
      logDebug("uploadContactMetadata() - updated: " + recordsAffected + " records");
    }
  }

  /**
   * Builds a sync record from the server's metadata JSON. The local hidden flag wins over the
   * server's when they differ.
   */
  private void updateLocalDatabaseWithContactInfo2(boolean hidden, String filepath, JSONObject contactJSONObject) {

    ContentResolver resolver = context.getContentResolver();

    ContactsSyncProvider matchedContactsSyncRecord = ContactsSyncProvider.fromJson(contactJSONObject);

    int recordsAffected;

    // If the hidden flag is equal to the hidden flag that is returned
    // from the server, then just update the local database based on
    // the digest.
    if (matchedContactsSyncRecord.isHidden() == hidden) {

      recordsAffected = ContactsSyncProvider.updateRecord(resolver, ContactsSyncProvider.contentUri, matchedContactsSyncRecord.getValues(), "digest=?", new String[]{matchedContactsSyncRecord.getDigest()});

    } else {

      // If we retrieved metadata from the server that matches the
      // digest that we are passing in to check for but the hidden flags
      // is not the same, then we should overwrite anywhere that digest
      // exists. If we have two records with the same digest, then they
      // have both been uploaded so we should just overwrite the hidden
      // flag here and follow up later with an update to the Backend
      logDebug("updateLocalDatabaseWithContactInfo() - file and meta data found but hidden flag different, update Backend");

      // The row to overwrite is found again by file path.
      ContactsSyncProvider foundContactsSync = ContactsSyncProvider.findByFilePath(resolver, ContactsSyncProvider.localContentUri, filepath);

      Uri putUri = ContactsSyncProvider.contentUri.buildUpon().appendPath(Long.toString(foundContactsSync.getId())).build();

      matchedContactsSyncRecord.setHidden(hidden);
      recordsAffected = ContactsSyncProvider.updateRecord(resolver, putUri, matchedContactsSyncRecord.getValues(), null, null);

    }

    logDebug("updateLocalDatabaseWithContactInfo() - updated: " + recordsAffected + " records");

  }

  /**
   * Returns the contact's vCard text. It returns an empty or partial string if opening or reading
   * fails; the exception is only logged.
   */
  private String generateVCard(String lookupKey) {
    Log.d(TAG, "generateVCard - enter");

    StringBuilder vCardString = new StringBuilder();

    // Creating the Uri by appending the lookupKey to the vCard Uri
    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

    InputStream inputStream = null;

    try {
      inputStream = context.getContentResolver().openInputStream(contactUri);

      // available() is only an estimate, so the buffer is at least 1024 bytes and the loop reads
      // until -1.
      InputStreamReader reader = new InputStreamReader(inputStream);
      char[] buffer = new char[Math.max(inputStream.available(), 1024)];

      for (int charsRead = reader.read(buffer); charsRead != -1; charsRead = reader.read(buffer)) {
        vCardString.append(buffer, 0, charsRead);
      }

    } catch (FileNotFoundException e) {

      Log.e(TAG, e.toString());

    } catch (Exception e) {

      Log.e(TAG, e.toString());

    } finally {

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.e(TAG, e.toString());
        }
      }

    }

    Log.d(TAG, "generateVCard - exit");

    return vCardString.toString();
  }

  /**
   * Returns false once canceled. compareAndSet consumes the content-changed flag, so configuration
   * is re-read once per change, and backup stops if contacts backup was disabled. Otherwise it
   * returns true.
   */
  private boolean shouldContinue() {

    if (!isCanceled() && contentChanged.compareAndSet(true, false)) {
      return DeviceConfigurationProvider.load(context.getContentResolver()).isBackupContacts();
    } else if (isCanceled()) {
      return false;
    } else {
      return true; //continue
    }

  }

  /**
   * The temp table is always dropped, even if filling it or deleting throws.
   */
  private void cleanupContacts2() {

    logDebug("cleanupContacts() - enter");

    try {

      String tempTable = "TempContactFilePaths";

      createTempTable(tempTable, "file_path", "text");

      // Must run before the delete, otherwise the NOT IN subquery matches every sync row.
      insertExistingContactFilePathsIntoTempTable2(tempTable);
      deleteContactsWhoseFilePathsDontExistInTempTable2(tempTable);

    } finally {

      dropTable("TempContactFilePaths");

    }

    logDebug("cleanupContacts() - exit");

  }

  private void insertExistingContactFilePathsIntoTempTable2(String tableName) {

    List<Person> persons = (new ContactsRestorer(context)).getPersonList();

    for (Person person : persons) {

      // Lookup keys go into the file_path column, so cleanup relies on a sync row's file_path
      // holding the person's lookup key.
      String value = person.getLookupKey();
      insertRow(tableName, value);
      logDebug("insertExistingContactFilePathsIntoTempTable(): " + value);

    }

  }

  private void deleteContactsWhoseFilePathsDontExistInTempTable2(String tableName) {

    ContentResolver resolver = context.getContentResolver();

    // Every local sync row whose file_path is missing from the temp table is deleted. With no
    // persons on the device, that is every row.
    String selection = "file_path NOT IN (SELECT file_path FROM " + tableName + ")";

    Cursor c = resolver.query(ContactsSyncProvider.localContentUri, null, selection, null, null);

    try {

      if (c != null) {
        while (c.moveToNext()) {

          ContactsSyncProvider contactsSyncRecord = ContactsSyncProvider.loadFromCursor(c);

          logDebug("deleteContactsWhoseFilePathsDontExistInTempTable() - we should delete item: " + contactsSyncRecord.getPersonId() + ", name='" + contactsSyncRecord.getDisplayName() + "'");

          // The query reads localContentUri, but rows are deleted through contentUri by id.
          int recordsDeleted = resolver.delete(ContactsSyncProvider.contentUri.buildUpon().appendPath(Long.toString(contactsSyncRecord.getId())).build(), null, null);

          logDebug("deleteContactsWhoseFilePathsDontExistInTempTable() - deleted: " + recordsDeleted);
        }
      }

    } finally {
      if (c != null) {
        c.close();
      }
    }

  }

}
