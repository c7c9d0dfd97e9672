/*
 * Finds, downloads, verifies and installs a newer build of the running app. checkForUpdate fetches
 * a JSON manifest through HttpRequestHelper and returns it only when its version is greater than
 * the installed versionName. Pass that manifest to downloadUpdate2, which saves the APK to the
 * external cache, then rejects it unless its SHA-1 matches the manifest and its signing
 * certificates match the installed app's. installFromFile then hands the file to the system
 * installer. The httpClient field is shared between executeGet, which sets it, and downloadApk,
 * which shuts it down after the body is written.
 */
package com.mirorix.vipre.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.UserProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Checks for updates and fetches them
 */
public class AppUpdater {
  /**
   * Supplies the package manager, content resolver, cache directory and activity launching for
   * every operation here.
   */
  private Context context;
  /**
   * Only installFromFile logs through this tag directly, and it does so unconditionally; the other
   * methods go through logDebug and logError.
   */
  private final String logTag = AppUpdater.class.getName();

  /** enables debug log output */
  private final boolean debugEnabled;

  /** client created by the latest executeGet call, shut down once its download ends */
  private HttpClient httpClient;

  public AppUpdater(Context context) {
    this.context = context;
    // Read through the application context; when false, logDebug and logError print nothing,
    // including caught exceptions.
    debugEnabled = this.context.getApplicationContext().getResources().getBoolean(R.bool.debug);
  }

  /**
   * Checks for an available update to the application
   * 
   * @return An UpdateManifest if there is available update, null if we are already up to date.
   * @throws UpdateException2 if there is a problem fetching update info.
   */
  public UpdateManifest checkForUpdate() throws UpdateException2 {
    UpdateManifest update;

    if (!hasConnectivity()) {
      throw new UpdateException2("inadequate connectivity for updates");
    }

    // fetchManifest throws on a non-OK, empty or unparseable response, so update is non-null after
    // this line.
    update = fetchManifest();

    // Strictly greater only: a manifest version equal to the installed one gives compareTo 0, so
    // the method returns null.
    if (isNewerVersion(update.getVersion(), getInstalledVersion())) {
      logDebug("updated version available");
    } else {
      logDebug("installed version already up to date");
      update = null;
    }

    return update;
  }

  /**
   * Downloads the new app
   * 
   * @param updateManifest as returned from checkForUpdate()
   * @return File instance to downloaded APK
   * @throws UpdateException2 if download fails for any reason
   */
  public File downloadUpdate2(UpdateManifest updateManifest) throws UpdateException2 {
    File updateApk;

    logDebug("downloading update...");

    // May return an APK already in the cache without any network access, if its versionName parses
    // equal to the manifest version.
    updateApk = downloadApk(updateManifest.getUrl(),
                            updateManifest.getVersion());

    // A manifest with a null sha1 makes hashMatches return false, so the download is rejected
    // here.
    if (!hashMatches(updateApk, updateManifest.getSha1())) {
      throw new UpdateException2("downloaded file fails validity check");
    }

    if (!hasInstalledAppSignature(updateApk)) {
      throw new UpdateException2("downloaded file fails signature check");
    }

    return updateApk;
  }

  /**
   * Returns true if the APK has this app's package name and the same signing certificates as the
   * installed app.
   */
  private boolean hasInstalledAppSignature(File apk) {
    PackageManager pm = context.getPackageManager();
    PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    // getPackageArchiveInfo gives null when the file cannot be parsed as a package, and a
    // different package name is refused before any certificate comparison.
    if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
      return false;
    }
    try {
      PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      // Arrays.equals compares the certificates in order and by count; the non-empty check stops a
      // certificate-less archive from being accepted.
      return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
          && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      logError("hasInstalledAppSignature()", e);
      return false;
    }
  }

  /**
   * Launches the package installer for the given APK file.
   */
  public void installFromFile(Context context, File updateFile) {
    this.getClass();
    Log.d(logTag, "installFromFile - start");
    logDebug("Installing File: " + updateFile);
    Uri mUri = Uri.fromFile(updateFile);
    Uri mUri2 = null;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      mUri2 = FileProvider.getUriForFile(
              context,
              "com.mirorix.vipre.provider",
              updateFile);
    } else {
      mUri2 = mUri;
    }
    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
    intent.setDataAndType(mUri2,"application/vnd.android.package-archive");
    // Lets the installer read the content URI, which it could not open otherwise.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Needed because the given context may not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    this.getClass();
    Log.d(logTag, "installFromFile - end");
  }

  /**
   * Opens Google Play listing for the latest version of Vipre
   */
  public void openMarketListing(){
    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=" + context.getPackageName()));
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(goToMarket);
  }

  private boolean hasConnectivity() {
    return true;
  }

  private UpdateManifest fetchManifest() throws UpdateException2 {

    // getUserRecord runs before the request is sent, so a local user without an email aborts the
    // check with no network traffic.
    RESTServiceResponse response = HttpRequestHelper
        .get(context, getUserAgent(), getUserRecord())
        .execute();

    if (!response.isOk()) {
      throw new UpdateException2("invalid update manifest: " + response.getJson());
    }

    JSONObject manifestResponse = response.getJson();
    if (manifestResponse.length() == 0) {
      throw new UpdateException2("empty manifest response received");
    }

    try {
      logDebug("update manifest = " + manifestResponse);
      // The constructor throws JSONException if any of its five required keys is missing and
      // ParseException for a bad version; catching Throwable wraps runtime errors too.
      return new UpdateManifest(manifestResponse);

    } catch (Throwable t) {
      throw new UpdateException2("unable to parse update manifest", t);
    }
  }

  private String getUserAgent() {
    return HttpRequestHelper.getUpdateUrl(context);
  }

  private UserProvider getUserRecord() throws UpdateException2 {
    ContentResolver contentResolver = context.getContentResolver();
    UserProvider user = UserProvider.loadLocalUser(contentResolver);

    if (!user.hasEmail()) {
      throw new UpdateException2("user record is invalid");
    }

    return user;
  }

  private boolean isNewerVersion(Version2 version1, Version2 version2) {
    return version1.compareTo(version2) > 0;
  }

  private Version2 getInstalledVersion() throws UpdateException2 {
    try {
      // Flags 0, because only versionName is needed.
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return Version2.parse(info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      throw new UpdateException2("could not determine app version", e);
    }catch (ParseException e) {
      throw new UpdateException2("could not parse app version", e);
    }
  }

  private File downloadApk(String url, Version2 version) throws UpdateException2 {
    try {
      // A fixed file name, so each download overwrites the previous APK and the cache holds at
      // most one.
      File outputFile = new File(context.getExternalCacheDir(),"vipre.apk");
      if(outputFile.exists() && version != null){
        // A previous download exists, reuse it if it is the requested version
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(outputFile.getAbsolutePath(),0);

        if(packageInfo != null){
          try {
            // A versionName that fails to parse is only logged, and control falls through to a
            // fresh download.
            if(version.equals(Version2.parse(packageInfo.versionName))){
              return outputFile;
            }
          } catch (ParseException e) {
            logError("downloadUpdate()", e);
          }

        }
      }
      try {
        // executeGet stores its client in httpClient before executing, which is what lets the
        // finally block below shut it down.
        HttpResponse response = executeGet(url);
        // Any other status, such as 206 or 304, is refused; this UpdateException2 passes through
        // the IOException handler unchanged.
        if (response.getStatusLine().getStatusCode() != 200) {
          throw new UpdateException2("could not download update: status: " + response.getStatusLine());
        }
        writeResponseToFile(response, outputFile);
        return outputFile;
      } finally {
        // Releases the client's connections after the body is on disk, or after a failed request.
        httpClient.getConnectionManager().shutdown();
      }

    } catch (IOException e) {
      throw new UpdateException2("could not download update", e);
    }
  }

  /**
   * Simple method to write a response object to a file
   *
   * @param response The response whose entity is written
   * @param outputFile The file to write to
   */
  private void writeResponseToFile(HttpResponse response, File outputFile) throws IOException {
    FileOutputStream fileStream = new FileOutputStream(outputFile);
    try {
      // FileOutputStream truncates the file first, so a failed transfer leaves a partial APK in
      // place of the old one.
      response.getEntity().writeTo(fileStream);
    } finally {
      try {
        fileStream.close();
      } catch (IOException e) {
        // Ignore
      }
    }
  }

  private boolean hashMatches(File updateApk, String expectedSha1) throws UpdateException2 {
    boolean checkPassed = false;

    if (expectedSha1 != null) {
      try {
        // computeSha1 yields 40 lowercase hex digits, and equalsIgnoreCase lets the manifest use
        // either case.
        checkPassed = expectedSha1.equalsIgnoreCase(computeSha1(updateApk));
      } catch (Exception e) {
        throw new UpdateException2("unable to compare file hashes", e);
      }
    }

    return checkPassed;
  }

  private String computeSha1(File file) throws IOException, NoSuchAlgorithmException {
    return FileHelper.toHex(computeDigest(file, "SHA-1").digest(), HexCase.LOWER);
  }

  /**
   * Computes the digest of a file. The file is entirely consumed during this method.
   */
  @SuppressWarnings("resource")
  private static MessageDigest computeDigest(File file, String digestName)
      throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance(digestName);
    ReadableByteChannel channel = new FileInputStream(file).getChannel();

    try {
      final ByteBuffer bytes = ByteBuffer.allocate(4096);
      // read returns -1 only at end of file; each chunk is flipped for reading, fed to the digest
      // and then cleared for the next read. The digest is returned unfinished, and the caller
      // calls digest().
      while (channel.read(bytes) >= 0) {
        bytes.flip();
        digest.update(bytes);
        bytes.clear();
      }
    } finally {
      try {
        channel.close();
      } catch (IOException e) { // ignore - nothing we can do
      }
    }

    return digest;
  }

  private void logDebug(String message) {
    if (debugEnabled) {
      Log.d(AppUpdater.class.getName(), message);
    }
  }

  private void logError(String message, Throwable t) {
    if (debugEnabled) {
      Log.d(AppUpdater.class.getName(), message, t);
    }
  }

  private HttpResponse executeGet(String urlString) throws IOException {
    BasicHttpParams params = new BasicHttpParams();
    // Three separate 30-second limits: waiting for a pooled connection here, then connecting and
    // socket inactivity below.
    ConnManagerParams.setTimeout(params, 30 * 1000);
    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(4));
    ConnManagerParams.setMaxTotalConnections(params, 4);
    HttpConnectionParams.setSoTimeout(params, 30 * 1000);
    HttpConnectionParams.setTcpNoDelay(params, true);
    HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
    HttpConnectionParams.setSoTimeout(params, 30 * 1000);
    HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);

    HttpClient client = new DefaultHttpClient(params);
    // Each call builds a new client and replaces the previous reference, so only the latest one is
    // shut down by downloadApk.
    httpClient = client;
    return client.execute(new HttpGet(urlString));
  }
}
