/*
 * Tests the app's update path against the account server the tests run. CheckApplicationUpdateJob
 * stores UPDATE_AVAILABLE in the default shared preferences and reschedules itself.
 * UpdateActivity, bound to an AppUpdateService, downloads a published APK, checks it and starts
 * the install. Before each test, signUp adds an email user and writes a small temporary APK, and
 * publish puts that file on the server under a version. The screen tests call publish before
 * confirmUpdate, which fakes the downloaded archive's package info so its package and signature
 * match the installed app.
 */
package com.mirorix.vipre.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.stubserver.AccountServer;
import com.mirorix.vipre.stubserver.UpdateRoutes;
import com.mirorix.vipre.job.CheckApplicationUpdateJob;
import com.mirorix.vipre.ui.update.UpdateActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app update against the stand-in server: the check that sets UPDATE_AVAILABLE, and the
 * update screen driving AppUpdateService through download, checks and install.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends WithAccountServer {
	/**
	 * The preference key for the update flag; the tests clear, set and read it directly rather
	 * than through the app.
	 */
	private static final String UPDATE_AVAILABLE = "com.caldabex.vipre.UPDATE_AVAILABLE";
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private File apk;
	private ActivityController<UpdateActivity> screen;

	/** A signed-up user (the check needs one with an email) and an APK file to publish. */
	@Before
	public void signUp() throws Exception {
		// The nanoTime suffix gives each run its own address, so no two runs sign up the same one.
		UserProvider.insertEmailUser(context, "ann" + System.nanoTime() + "@example.com", "secret", true);
		// Waits for the local user to be synced before any test runs the check.
		awaitSynced(UserProvider.LOCAL_CONTENT_URI, 1);
		apk = File.createTempFile("update", ".apk");
		// Begins with the zip header bytes PK 3 4 so the file reads as an archive; the
		// wrong-checksum test rewrites only the last three bytes.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4, 1, 2, 3 });
	}

	@After
	public void closeScreen() {
		// Only the tests that call confirmUpdate open the screen, so it is null in the others.
		if (screen != null) {
			screen.destroy();
			// Runs what destroying the screen posted to the main looper before the next test
			// starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
		apk.delete();
	}

	private void publish(String version) throws Exception {
		UpdateRoutes.publish(AccountServer.start(), apk, version);
	}

	/** One run of the scheduled check job; gives what it stored and when it runs next. */
	private boolean runCheckJob() throws Exception {
		// Cleared first so the result comes from this run alone; a missing key reads as false
		// below.
		prefs.edit().remove(UPDATE_AVAILABLE).commit();
		CheckApplicationUpdateJob job = Robolectric.setupService(CheckApplicationUpdateJob.class);
		// Returning true means the job keeps working in the background, so the test then waits
		// until it reports it has finished.
		assertTrue(job.onStartJob(null));
		await("the check", () -> shadowOf(job).getIsJobFinished());
		// The job schedules its next run before finishing, and its minimum latency must be the
		// regular interval, not the five-minute retry.
		JobInfo next = context.getSystemService(JobScheduler.class).getPendingJob(CheckApplicationUpdateJob.jobId);
		assertEquals(CheckApplicationUpdateJob.intervalMillis, next.getMinLatencyMillis());
		return prefs.getBoolean(UPDATE_AVAILABLE, false);
	}

	@Test
	public void onlyANewerVersionOnTheServerIsAnUpdate() throws Exception {
		// 1.0.1 is newer than the installed 1.0.0, so the flag is set.
		publish("1.0.1");
		assertTrue(runCheckJob());

		// the installed version is 1.0.0; a suffix does not make a version newer
		publish("1.0.0-beta2");
		assertFalse(runCheckJob());
	}

	@Test
	public void failedCheckKeepsTheFlagAndRetriesInFiveMinutes() throws Exception {
		// A null update record on the server makes the check fail.
		server.putRecord("", "update", null);
		// Set beforehand so the test can see that a failed check leaves the flag as it was.
		prefs.edit().putBoolean(UPDATE_AVAILABLE, true).commit();
		Intent check = new Intent("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE").setClass(context, AppUpdateService.class);
		// Starts the service directly with the check action instead of going through the job.
		Robolectric.buildService(AppUpdateService.class, check).create().startCommand(0, 1);

		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		await("the retry", () -> scheduler.getPendingJob(CheckApplicationUpdateJob.jobId) != null);
		// 300000 ms is the five-minute retry, unlike the regular intervalMillis that runCheckJob
		// expects.
		assertEquals(300000L, scheduler.getPendingJob(CheckApplicationUpdateJob.jobId).getMinLatencyMillis());
		assertTrue(prefs.getBoolean(UPDATE_AVAILABLE, false));
	}

	/** The alert dialog showing the given text, or null. */
	private AlertDialog showing(int text) {
		// Only the latest alert dialog is looked at, so one that a later dialog replaced reads as
		// null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& context.getString(text).equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
	}

	/**
	 * Opens the update screen bound to a running AppUpdateService and waits for its confirm
	 * dialog. The downloaded file is given this app's package and signature.
	 */
	private void confirmUpdate() throws Exception {
		// The same signature goes on the installed package and on the downloaded archive, so the
		// two compare equal.
		Signature signature = new Signature("30820122");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { signature };
		PackageInfo download = new PackageInfo();
		download.packageName = context.getPackageName();
		download.versionName = "1.1.0";
		download.signatures = new Signature[] { signature };
		// Registered under the path the download is written to, vipre.apk in the external cache
		// directory, which the install test reads back.
		File target = new File(context.getExternalCacheDir(), "vipre.apk");
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), download);

		// Created here and its binder handed to the shadow, so the activity's bind reaches this
		// instance.
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class).create().get();
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, AppUpdateService.class),
				service.onBind(new Intent(context, AppUpdateService.class)));
		screen = Robolectric.buildActivity(UpdateActivity.class).setup();

		await("the confirm dialog", () -> showing(R.string.update_dlg_confirm_text) != null);
		// Pressing the positive button is what starts the download.
		showing(R.string.update_dlg_confirm_text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void downloadWithTheRightChecksumIsInstalledThroughTheFileProvider() throws Exception {
		publish("1.1.0");
		confirmUpdate();

		Intent[] started = new Intent[1];
		// The array lets the lambda hand back the intent; getNextStartedActivity takes it off the
		// list, so it can be read only once.
		await("the install", () -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// The APK is handed over as a content URI of the app's provider authority, not as a file
		// path.
		assertTrue(install.getData().toString().matches("content://com\\.mirorix\\.vipre\\.provider/update/.*/vipre\\.apk"));
		// Without the read grant, the installer could not open that content URI.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(apk.length(), new File(context.getExternalCacheDir(), "vipre.apk").length());
	}

	@Test
	public void downloadWithAWrongChecksumEndsInTheFailureDialog() throws Exception {
		publish("1.1.0");
		// Rewritten after publishing, so the downloaded bytes no longer match what was published.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4, 9, 9, 9 });
		confirmUpdate();

		await("the failure dialog", () -> showing(R.string.update_dlg_failed_text) != null);
		// No install was started after the failure.
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
