/*
 * Restores pictures from the server into external storage. The task checks for Wi-Fi, clears the
 * local sync table, then fetches pages of picture entries numbered from 1 until a page fails,
 * lacks a pictures array, Wi-Fi drops or the task is cancelled. For each entry it downloads the
 * file when it is missing or its digest differs, then adds a local record unless one with that
 * digest exists. Broadcasts sent on start, cancel and completion bracket the run with media
 * unregister and register actions. At the end the restore-pending flag is cleared only if every
 * listed picture was restored, and a media-mounted broadcast is sent either way.
 */
package com.mirorix.vipre.backup.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestorePicturesTask extends AbstractTask {
	public RestorePicturesTask(Context context) {
		super(context, "com.mirorix.vipre.backup.media.RestorePicturesTask");
	}

	@Override
	protected final void notifyStarted() {
		super.notifyStarted();
		// Sent before work begins; the cancel and complete hooks below send the register action
		// instead.
		Intent unregisterIntent = new Intent("com.caldabex.vipre.action.media.unregister");
		getContext().sendBroadcast(unregisterIntent);
	}

	@Override
	protected final void notifyCanceled() {
		super.notifyCanceled();
		Intent unregisterIntent = new Intent("com.caldabex.vipre.action.media.register");
		getContext().sendBroadcast(unregisterIntent);
	}

	@Override
	protected final void notifyCompleted() {
		super.notifyCompleted();
		Intent unregisterIntent = new Intent("com.caldabex.vipre.action.media.register");
		getContext().sendBroadcast(unregisterIntent);
	}

	@Override
	public final Task runTask() {
		logDebug("runTask() - enter");
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		// Page 1's URL is built before the Wi-Fi check; without Wi-Fi the task returns before
		// touching the local table.
		String url = buildRestoreUrl(context, device, 1);
		boolean connected = isWifiConnected();
		if (!connected) {
			logDebug("runTask() - wi-fi not connected");
			return this;
		}
		// Every local sync record is deleted before any page is fetched, so the table is rebuilt
		// from the server's entries.
		resetMediaSyncProvider(resolver);
		int totalPictures = 0;
		int totalRestored = 0;
		int pageCount = 0;

		try {
			RESTServiceRequest request = createRequest(user, url);

			RESTServiceResponse response = request.execute();
			boolean shouldProcess = response.isOk();
			pageCount++;
			// Paging stops at the first non-OK response, a dropped Wi-Fi connection or a page
			// without a pictures key.
			while ((shouldProcess) && (connected)
					&& (response.getJson().has("pictures"))) {
				JSONObject json = response.getJson();
				JSONArray picturesJsonArray = json.getJSONArray("pictures");
				totalPictures += picturesJsonArray.length();
				totalRestored += restorePictures(resolver, picturesJsonArray);

				connected = isWifiConnected();
				// This break handles cancellation while still connected; a Wi-Fi drop ends the
				// loop through its condition instead.
				if ((isCanceled()) && (connected)) {
					logDebug("runTask() - canceled");
					break;
				}
				pageCount++;
				url = buildRestoreUrl(context, device, pageCount);
				logDebug("runTask() - url = " + url);

				request = createRequest(user, url);

				response = request.execute();
				shouldProcess = response.isOk();
			}

			logDebug("runTask() - successfully restored " + totalRestored + " of " + totalPictures
					+ " pictures");
		} catch (JSONException e) {
			logDebug("runTask() - " + e.getMessage());
		} finally {
			// Equal totals clear the flag, including 0 of 0 when the first page is not OK; an
			// exception partway through a page leaves totalPictures ahead, so the flag stays set.
			if (totalRestored == totalPictures) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				prefs.edit().putBoolean("restore_pending_pictures", false).commit();
			}
			// Sent on every exit from the try block, pointing at the external storage root and
			// carrying the IGNORE extra.
			Intent intent = new Intent("android.intent.action.MEDIA_MOUNTED",
					Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			intent.putExtra("com.caldabex.vipre.IGNORE", true);
			context.sendBroadcast(intent);
		}
		logDebug("runTask() - exit");
		return this;
	}

	private boolean isWifiConnected() {
		return DeviceUtils.isWifiConnected(getContext());
	}

	private int restorePictures(ContentResolver resolver, JSONArray picturesJsonArray) {
		logDebug("restorePictures() - enter");

		int count = 0;
		int numberOfPictures = picturesJsonArray.length();

		for (int i = 0; i < numberOfPictures; i++) {
			try {
				boolean connected = isWifiConnected();
				// Cancellation and Wi-Fi are checked before each picture, so a page can stop
				// partway through.
				if (isCanceled() || !connected) {
					logDebug("restorePictures() - canceled or wi-fi not connected");
					break;
				}
				JSONObject jsonObject = picturesJsonArray.getJSONObject(i);
				logDebug("restorePictures() - media item " + i + " detail: "
						+ jsonObject.toString());
				MediaSyncProvider media = MediaSyncProvider.fromJson(jsonObject);
				if (!restorePicture(resolver, media)) {
					logDebug("restorePictures() - failed restore of picture: "
							+ media.toJsonString());
				} else {
					logDebug("restorePictures() - successful restore of picture: "
							+ media.toJsonString());
					count++;
				}
			} catch (JSONException e) {
				logDebug(e.getMessage());
				break;
			}
		}
		logDebug("restorePictures() - exit");
		return count;
	}

	private void resetMediaSyncProvider(ContentResolver resolver) {
		logDebug("resetMediaSyncProvider() - resetting table");
		resolver.delete(MediaSyncProvider.localContentUri, null, null);
	}

	private boolean restorePicture(ContentResolver resolver, MediaSyncProvider media) {
		logDebug("restorePicture() - enter");
		boolean success = true;
		String filePath = media.getFilePath();
		String url = media.getUrl();
		String digest = media.getDigest();

		File pictureFile = new File(filePath);
		File pictureParent = pictureFile.getParentFile();

		// The checks run in order, and each failure counts as an unrestored picture.
		if (!isInExternalStorage(pictureFile)) {
			logDebug("restorePicture() - skipping: " + filePath + " outside external storage");
			success = false;
		} else if (ensureDirectory(pictureParent)) {
			logDebug("restorePicture() - failed to create path: " + pictureParent);
			success = false;
		} else if (TextUtils.isEmpty(url)) {
			logDebug("restorePicture() - skipping: " + filePath + " due to empty URL");
			success = false;
		} else {
			// A file already present with the same digest is not downloaded again and still counts
			// as restored.
			boolean differentPicture = pictureFile.exists() ? pictureDiffers(
					pictureFile, digest) : true;

			if (differentPicture) {
				logDebug("restorePicture() - getting picture: " + url);
				success = getPicture(url, filePath);
			} else {
				logDebug("restorePicture() - dont need picture: " + filePath);
			}

			// A local record is added only when no row has this digest, so a repeated digest on a
			// later page adds no second row.
			MediaSyncProvider existingPictureWithDigest = MediaSyncProvider.findByDigest(resolver,
					MediaSyncProvider.localContentUri, media.getDigest());
			if (TextUtils.isEmpty(existingPictureWithDigest.getDigest())) {
				ContentValues values = media.getValues();
				values.put(DbBase.restStatusColumn.name, Integer.toString(200));

				Uri inserted = MediaSyncProvider.insertRecord(resolver,
						MediaSyncProvider.localContentUri, values);
				logDebug("inserted picture to: " + inserted.toString());
			}

			logDebug("restorePicture() - exit: " + success);
		}

		return success;
	}

	private boolean pictureDiffers(File pictureFile, String digest) {
		String localDigest = FileUtil.generateSHA256StringFromFile(pictureFile);
		return !localDigest.equalsIgnoreCase(digest);
	}

	private boolean isInExternalStorage(File file) {
		try {
			String base = Environment.getExternalStorageDirectory().getCanonicalPath();
			// Appending the separator keeps a sibling directory from matching, for example
			// /sdcard2/a.jpg against the base /sdcard.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			logDebug("isInExternalStorage() - " + e.getMessage());
			// A path that cannot be resolved is treated as outside external storage.
			return false;
		}
	}

	// Returns true when the directory is missing and could not be created
	private boolean ensureDirectory(File pictureParent) {
		return (pictureParent != null) && (!pictureParent.exists()) && (!pictureParent.mkdirs());
	}

	private boolean getPicture(String url, String path) {
		logDebug("getPicture() - enter");
		boolean retVal = true;
		try {
			HttpResponse response = executeGet(url);
			// Only a 200 response writes the file, and it overwrites anything already at the path.
			if (response.getStatusLine().getStatusCode() == 200) {
				logDebug("getPicture() - got picture at: " + url);
				FileOutputStream fos = new FileOutputStream(path);
				try {
					response.getEntity().writeTo(fos);
				} finally {
					fos.close();
				}
			} else {
				logDebug("getPicture() - failed: " + response.getStatusLine().getStatusCode());
				retVal = false;
			}
		} catch (IOException ex) {
			logDebug("getPicture() - " + ex.getMessage());
			retVal = false;
		}

		logDebug("getPicture() - exit: " + retVal);
		return retVal;
	}

	private RESTServiceRequest createRequest(UserProvider user, String url) {
		return HttpRequestHelper.get(getContext(), url, user);
	}

	private String buildRestoreUrl(Context context, DeviceProvider device, int pageNumber) {
		return HttpRequestHelper.getPicturesPageUrl(context, device, pageNumber);
	}

	private Pair<HttpClient, HttpGet> buildHttpGet(String url) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are 20 seconds each, and the socket buffer is 8 KiB.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		// A new client is built for each download.
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(url);

		return new Pair(client, request);
	}

	private HttpResponse executeGet(String url) throws IOException {
		Pair<HttpClient, HttpGet> pair = buildHttpGet(url);
		return (HttpResponse) ((HttpClient) pair.first).execute((HttpGet) pair.second);
	}
}
