/*
 * Backs up the device's pictures to a remote service, keyed by each file's SHA-256 digest. A file
 * is skipped when the local sync table already has a record for its path with the same digest.
 * Otherwise the server is asked about the digest, and its status code decides the next step:
 * upload the file and record it, only insert or update the local metadata, or copy the server's
 * record into the local table. The task runs either for one given path or over every image row in
 * external MediaStore, and a full scan ends with a cleanup of local records whose paths MediaStore
 * no longer lists. shouldContinue is checked before work starts and again before each row, so
 * losing the network, cancelling or disabling picture backup stops the scan midway.
 */
package com.mirorix.vipre.backup.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.backup.base.BackupTask;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupPicturesTask extends BackupTask {
	/**
	 * Null selects a full MediaStore scan; a path selects single-picture mode, which also lets the
	 * upload run on any network instead of only Wi-Fi.
	 */
	private final String filePath;

	public BackupPicturesTask(Context context) {
		super(context, "com.mirorix.vipre.backup.media.BackupPicturesTask");
		this.filePath = null;
	}

	public BackupPicturesTask(Context context, String path) {
		super(context, "com.mirorix.vipre.backup.media.BackupPicturesTask");
		this.filePath = path;
	}

	@Override
	public final Task runTask() {
		logDebug("runTask - enter");
		try {
			// Work starts five seconds after the task runs; an interrupt is only logged and the
			// task carries on.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			logError("runTask() - exception: ", e);
		}
		// Nothing is backed up while a restore is pending; RestorePicturesTask clears this flag
		// once it has restored every picture it was sent.
		if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
				"restore_pending_pictures", false)
				&& shouldContinue()) {
			try {
				// The observer is registered before any work, and the finally block unregisters it
				// even if a backup step throws.
				registerObserver();
				if (this.filePath != null) {
					backupSinglePicture();
				} else {
					backupPictures();
					// Cleanup deletes every local record whose path MediaStore does not list, so
					// it runs only after a full scan and only while storage is mounted.
					if (DeviceUtils.isExternalStorageMounted()) {
						cleanupPictures();
					}
				}
			} finally {
				unregisterObserver();
			}
			logDebug("runTask - exit");
		} else {
			logDebug("runTask() - bail due to restore pending or we should not continue");
		}
		return this;
	}

	private void backupPictures() {
		logDebug("backupPictures() - enter");
		ContentResolver resolver = this.context.getContentResolver();
		Cursor cursor = resolver
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					if (!shouldContinue()) {
						logDebug("backupPictures - shouldn't continue: breaking off backup");
						break;
					}
					backupPictureFromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		logDebug("backupPictures() - exit");
	}

	private void backupSinglePicture() {
		MediaSyncProvider mediaSync = new MediaSyncProvider();
		mediaSync.setFilePath(this.filePath);
		File file = new File(this.filePath);
		mediaSync.setFileSize((int) file.length());
		// The MIME type is fixed to JPEG whatever the file actually holds.
		mediaSync.setMimeType("image/jpeg");
		// This digest is the key for both the local skip test and the server lookup.
		mediaSync.setDigest(FileUtil.generateSHA256StringFromFile(file));
		logDebug("backupSinglePicture got provider and digest");
		backupPicture(mediaSync);
	}

	private void backupPictureFromCursor(Cursor cursor) {
		logCursor(cursor, "backupPicture() - picture: ");
		MediaSyncProvider mediaSync = MediaSyncProvider.loadFromCursor(cursor);
		// Rows with an empty file path are skipped. That value is used as the file
		// path further on.
		if (!TextUtils.isEmpty(mediaSync.getFilePath())) {
			backupPicture(mediaSync);
		}
	}

	private void backupPicture(MediaSyncProvider mediaSync) {
		String digest = mediaSync.getDigest();
		ContentResolver resolver = this.context.getContentResolver();
		MediaSyncProvider ml = MediaSyncProvider.findByFilePath(resolver,
				MediaSyncProvider.localMediaContentUri, mediaSync.getFilePath());
		// A record for this path with a matching digest (compared ignoring case) means the file is
		// unchanged; a same-path file with new content falls through to the server check.
		if (!TextUtils.isEmpty(ml.getMediaId()) && digest.equalsIgnoreCase(ml.getDigest())) {
			logDebug("backupPicture() - Skipping file: " + mediaSync.getFilePath());
		} else {
			logDebug("backupPicture() - Checking file: " + mediaSync.getFilePath());
			UserProvider user = UserProvider.loadLocalUser(resolver);
			DeviceProvider device = DeviceProvider.getDevice(resolver);
			// The server is queried by content digest, not by path, so identical files at
			// different paths resolve to the same server entry.
			String url = HttpRequestHelper.getPictureUrl(this.context, device, digest);
			RESTServiceRequest request = HttpRequestHelper.get(this.context, url, user);
			RESTServiceResponse response = request.execute();
			// 404 means the server lacks the file, 409 means it has the file but no metadata, and
			// 200 means it has both; any other code is only logged.
			switch (response.getStatusCode()) {
				case 404: {
					logDebug("backupPicture() - Not found, upload to S3");
					uploadPictureToS3(mediaSync, ml, user, response.getJson());
					break;
				}
				case 409: {
					logDebug("backupPicture() - Found, but no metadata.");
					uploadPictureMetadata(mediaSync, ml);
					break;
				}
				case 200: {
					logDebug("backupPicture() - file and meta data found, update local DB");
					updateLocalDatabaseWithPictureInfo(response.getJson());
					break;
				}
				default:
					logDebug("backupPicture() - Unexpected HttpResponseStatusCode: "
							+ response.getStatusCode());
					break;
			}
		}
	}

	private void uploadPictureToS3(MediaSyncProvider mediaSync, MediaSyncProvider localMedia,
			UserProvider user, JSONObject responseJSONObject) {
		// The 404 body must carry the upload URL; without it, nothing is uploaded or recorded.
		if (!responseJSONObject.has("url")) {
			logDebug("uploadPictureToS3() - responseJSONObject has no url");
		} else {
			try {
				String url = responseJSONObject.getString("url");
				logDebug("uploadPictureToS3() - putting file to: " + url);
				RESTServiceRequest request = HttpRequestHelper.postFile(this.context, url, user,
						new File(mediaSync.getFilePath()), "");
				RESTServiceResponse response = request.execute();
				// The local table is changed only after a successful upload, so a failed upload
				// leaves the file to be tried again on a later run.
				if (!response.isOk()) {
					logDebug("uploadPictureToS3() - Unexpected HttpResponseStatusCode: "
							+ response.getStatusCode());
				} else {
					// Built only for the log lines below.
					JSONObject json = mediaSync.toJsonObject();
					ContentResolver resolver = this.context.getContentResolver();
					// An empty media id means no local record exists for this path, so one is
					// inserted; otherwise the existing row is updated by its id, with only the
					// digest replaced by the new one.
					if (TextUtils.isEmpty(localMedia.getMediaId())) {
						logDebug("uploadPictureToS3() - inserting media record: "
								+ json.toString());
						Uri insertedUri = MediaSyncProvider.insertRecord(resolver,
								MediaSyncProvider.mediaContentUri, mediaSync.getValues());
						logDebug("uploadPictureToS3() - insertedUri: " + insertedUri);
					} else {
						Uri updateUri = MediaSyncProvider.mediaContentUri.buildUpon()
								.appendPath(Long.toString(localMedia.getId())).build();
						localMedia.setDigest(mediaSync.getDigest());
						logDebug("uploadPictureToS3() - updating media record: "
								+ json.toString());
						int updates = MediaSyncProvider.updateRecord(resolver, updateUri,
								localMedia.getValues(), null, null);
						logDebug("uploadPictureToS3() - updated: " + updates + " records");
					}
				}
			} catch (JSONException e) {
				logError("uploadPictureToS3() - JSONException", e);
			}
		}
	}

	/**
	 * Makes the same insert-or-update choice as the upload path but sends no file, because on this
	 * branch the server already holds it.
	 */
	private void uploadPictureMetadata(MediaSyncProvider mediaSync, MediaSyncProvider localMedia) {
		ContentResolver resolver = this.context.getContentResolver();
		Uri insertedUri;
		if (TextUtils.isEmpty(localMedia.getMediaId())) {
			logDebug("uploadPictureMetadata() - inserting media record: "
					+ mediaSync.toJsonObject().toString());
			insertedUri = MediaSyncProvider.insertRecord(resolver,
					MediaSyncProvider.mediaContentUri, mediaSync.getValues());

			logDebug("uploadPictureMetadata() - inserted uri: " + insertedUri);
		} else {
			// we already have data about this item, need to update it.
			logDebug("uploadPictureMetadata() - updating media record: "
					+ localMedia.toJsonString());
			Uri updateUri = MediaSyncProvider.mediaContentUri.buildUpon()
					.appendPath(Long.toString(localMedia.getId())).build();

			localMedia.setDigest(mediaSync.getDigest());
			int updates = MediaSyncProvider.updateRecord(resolver, updateUri,
					localMedia.getValues(), null, null);
			logDebug("uploadPictureMetadata() - updated: " + updates + " records");
		}
	}

	private void updateLocalDatabaseWithPictureInfo(JSONObject responseJSONObject) {
		MediaSyncProvider mediaSyncUpdate = MediaSyncProvider.fromJson(responseJSONObject);
		logDebug("updateLocalDatabaseWithPictureInfo() - updating record: "
				+ mediaSyncUpdate.toJsonString());
		ContentResolver resolver = this.context.getContentResolver();
		// Every local row with this digest is overwritten with the server's values; if none
		// matches, nothing changes.
		int updates = MediaSyncProvider.updateRecord(resolver,
				MediaSyncProvider.localMediaContentUri, mediaSyncUpdate.getValues(), "digest=?",
				new String[] {
					mediaSyncUpdate.getDigest()
				});
		logDebug("updateLocalDatabaseWithPictureInfo() - updated: " + updates + " records");
	}

	private boolean shouldContinue() {
		boolean shouldContinue = true;

		// Single-picture mode needs only a network connection, while a full scan needs Wi-Fi and
		// mounted external storage.
		if (this.filePath != null) {
			if (DeviceUtils.isConnectedToNetwork(getContext())) {
				logDebug("shouldContinue() - network is available.  Will upload single picture");
			} else {
				logDebug("shouldContinue() - no network available to for uploading single picture");
				shouldContinue = false;
			}
		} else if (!DeviceUtils.isWifiConnected(getContext())
				|| !DeviceUtils.isExternalStorageMounted()) {
			logDebug("shouldContinue() - no wifi or SD card not present");
			shouldContinue = false;
		} else {
			// compareAndSet consumes the content-changed flag, so the picture backup setting is
			// reloaded once per change; with no pending change and no cancel, the result stays
			// true.
			if ((!isCanceled()) && (this.contentChanged.compareAndSet(true, false))) {
				ContentResolver resolver = this.context.getContentResolver();
				DeviceConfigurationProvider deviceConfigurationProvider = DeviceConfigurationProvider
						.load(resolver);
				shouldContinue = deviceConfigurationProvider.isBackupPictures();
			} else if (isCanceled()) {
				shouldContinue = false;
			}
		}

		return shouldContinue;
	}

	private void cleanupPictures() {
		logDebug("cleanupPictures() - enter");
		// The finally block drops this temporary table even if filling it or deleting records
		// throws.
		String tableName = "TempPictureFilePaths";
		try {
			createTempTable(tableName, "file_path", "text");
			insertExistingPictureFilePathsIntoTempTable(tableName);
			deletePicturesWhoseFilePathsDontExistInTempTable(tableName);
		} finally {
			dropTable(tableName);
		}
		logDebug("cleanupPictures() - exit");
	}

	private void insertExistingPictureFilePathsIntoTempTable(String tableName) {
		ContentResolver resolver = this.context.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			try {
				// The _data column holds the absolute file path, which is compared against
				// file_path in the sync table.
				int filePathIdx = cursor.getColumnIndex("_data");

				while (cursor.moveToNext()) {
					String filePath = cursor.getString(filePathIdx);
					insertRow(tableName, filePath);
					logDebug("insertExistingPictureFilePathsIntoTempTable(): " + filePath);
				}
			} finally {
				cursor.close();
			}
		}
	}

	private void deletePicturesWhoseFilePathsDontExistInTempTable(String tableName) {
		ContentResolver resolver = this.context.getContentResolver();
		// Selects local sync rows whose file_path is absent from the temporary table, meaning
		// MediaStore no longer lists that file.
		String where = "file_path NOT IN (SELECT file_path FROM " + tableName + ")";
		Cursor cursor = resolver.query(MediaSyncProvider.localMediaContentUri, null, where, null,
				null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					MediaSyncProvider pictureToDelete = MediaSyncProvider.fromCursor(cursor);
					logDebug("deletePicturesWhoseFilePathsDontExistInTempTable() - we should delete item: "
							+ pictureToDelete.getMediaId());
					// Each stale row is deleted by its row id through the media content URI.
					Uri deleteUri = MediaSyncProvider.mediaContentUri.buildUpon()
							.appendPath(Long.toString(pictureToDelete.getId())).build();
					resolver.delete(deleteUri, null, null);
					logDebug("deletePicturesWhoseFilePathsDontExistInTempTable() - delete uri: "
							+ deleteUri);
				}
			} finally {
				cursor.close();
			}
		}
	}
}
