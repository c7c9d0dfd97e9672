/*
 * Drives the antivirus screens end to end under Robolectric, with every service start routed to
 * one real ScanService. runUntil does the shared pumping: it hands each pending start to a
 * controller built on first use, idles the main looper and polls a condition, so each test that
 * waits on a scan goes through it. Threat rows come either from a scan of a file written with
 * MimeTyper's signature bytes or from storeThreat. The tests then act on the malware list, the
 * result screen and the settings screen. After each test the service is destroyed and the test
 * database reset.
 */
package com.mirorix.vipre.ui.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.vipre.core.mime.MimeTyper;
import com.mirorix.vipre.DeviceConfigurationObserver;
import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.FileCrc;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Security screens with the real scan service behind them: each start of the service that a
 * screen asks for is handed to one service instance, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SecurityScreensTest {
	/**
	 * The Robolectric application; its shadow records the service and activity starts that the
	 * tests drain.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * External storage root where the test files are written; mountStorage marks it mounted before
	 * each test.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Stays null until runUntil sees the first service start, then is reused for the rest of the
	 * test so every start reaches the same instance.
	 */
	private ServiceController<ScanService> service;
	/**
	 * Counts the starts handed to the service; pre-incrementing gives the first start id 1 and
	 * each later start a new id.
	 */
	private int startId;

	@Before
	public void mountStorage() {
		// Set before each test so the screens and the scan see external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopService() throws Exception {
		// Tests that never reach runUntil build no service, so there may be nothing to destroy.
		if (service != null) {
			service.destroy();
		}
		// Resets the test database after every test, whether or not a service was built.
		TestDatabase.reset();
	}

	/** Hands the service starts to the service and runs the main looper until the condition holds. */
	private void runUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1200 rounds with a 25 ms sleep each gives a scan roughly 30 seconds before the
		// test fails with an AssertionError.
		for (int i = 0; i < 1200; i++) {
			// Drains every pending start in this round; starts made while the looper idles below
			// are picked up in the next round.
			for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
				if (service == null) {
					// The controller is only built and created from the first intent; that start,
					// like every later one, is then delivered through startCommand.
					service = Robolectric.buildService(ScanService.class, started).create();
				}
				service.withIntent(started).startCommand(0, ++startId);
			}
			// Runs posted main-thread work, such as service results reaching the screens, before
			// the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Gives the scan's background work real time to advance between rounds.
			Thread.sleep(25);
		}
		throw new AssertionError("the scan did not get there");
	}

	/**
	 * Pops the next activity the given screen started, or null if none is pending.
	 */
	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static File eicar(File file) throws Exception {
		// Reads the content of MimeTyper's static field magicNumEicar by reflection; get(null)
		// works because the field is static.
		Field signature = MimeTyper.class.getDeclaredField("magicNumEicar");
		// Lets the test read the field whatever its declared access.
		signature.setAccessible(true);
		// The result is ignored; if the folders are still missing, Files.write fails with an
		// exception.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (byte[]) signature.get(null));
		return file;
	}

	/**
	 * Calls the preference's click listener directly instead of clicking its list row; the key
	 * must name a preference that has a listener.
	 */
	private static void click(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void fullScanListsTheThreatAndDeleteRemovesFileAndRow() throws Exception {
		// The signature bytes under an .apk name in Download, so the full scan is expected to
		// report exactly one threat, at this path.
		File threat = eicar(new File(storage, "Download/eicar.apk"));
		PreferenceActivity settings = Robolectric.buildActivity(AntivirusPreferences.class).setup().get();
		// Its questions to the service are not this job's.
		shadowOf(context).clearStartedServices();
		// The full_scan preference starts ScanActivity; that intent is taken from the settings
		// screen and built below.
		click(settings, "full_scan");
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, nextStarted(settings)).setup().get();

		// ScanActivity finishes when the scan ends and starts the threats list.
		runUntil(() -> scan.isFinishing());
		Intent threats = nextStarted(scan);
		assertEquals(ScanMalwareActivity.class.getName(), threats.getComponent().getClassName());
		ScanMalwareActivity malware = Robolectric.buildActivity(ScanMalwareActivity.class, threats).setup().get();
		// Runs posted main-thread work before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) malware.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(threat.getPath(), ((ThreatAttentionItem) list.getAdapter().getItem(0)).getPackage().getAbsolutePath());

		// Clicking the row opens a dialog whose positive button deletes; afterwards the file, its
		// row and the list entry are all expected to be gone.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(threat.exists());
		assertEquals(0, Package.countLatestPackages(context));
		assertEquals(0, ((ListView) malware.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void cancelledQuickScanShowsItsResult() throws Exception {
		// With the full-scan extra set to false, the activity runs a quick scan.
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
				new Intent().putExtra(context.getString(R.string.fullscan_extra_keyword), false)).setup().get();
		// Holding the database keeps the scan before its first file until it is cancelled.
		SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase();
		// The transaction stays open until the cancel has been delivered; ending it in finally
		// releases the scan even if a wait fails.
		database.beginTransaction();
		try {
			// Waits until the screen shows progress text and every service start has been
			// delivered, so the cancel acts on a running scan.
			runUntil(() -> ((TextView) scan.findViewById(R.id.scan_file_progress_text)).getText().length() > 0
					&& shadowOf(context).peekNextStartedService() == null);
			scan.findViewById(R.id.cancel_scan_button).performClick();
			// Delivers the service start that the cancel button made.
			runUntil(() -> shadowOf(context).peekNextStartedService() == null);
		} finally {
			database.endTransaction();
		}
		// Once the transaction ends, the cancelled scan stops and ScanActivity starts the result
		// screen.
		runUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);

		ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, nextStarted(scan)).setup().get();
		assertEquals(context.getString(R.string.scan_canceled), ((TextView) result.findViewById(R.id.header_text)).getText().toString());
		assertEquals("1", ((TextView) result.findViewById(R.id.definitions_details)).getText().toString());
	}

	@Test
	public void openedCleanApkGoesToTheInstaller() throws Exception {
		// Plain text under an .apk name: the scan finds nothing, so OpenApkActivity passes the
		// file on.
		File clean = new File(storage, "Download/notes.apk");
		clean.getParentFile().mkdirs();
		Files.write(clean.toPath(), "just notes".getBytes(StandardCharsets.UTF_8));
		OpenApkActivity open = Robolectric.buildActivity(OpenApkActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(clean))).setup().get();

		// For a clean file OpenApkActivity starts the installer and finishes.
		runUntil(() -> open.isFinishing());
		Intent installer = nextStarted(open);
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", installer.getComponent().getClassName());
		// The installer receives the same file URI that was opened.
		assertEquals(Uri.fromFile(clean), installer.getData());
	}

	@Test
	public void openedInfectedApkShowsTheThreat() throws Exception {
		// Same .apk route as the clean case, but with the signature bytes, so the open is stopped
		// and a threat dialog shows.
		File infected = eicar(new File(storage, "Download/game.apk"));
		OpenApkActivity open = Robolectric.buildActivity(OpenApkActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(infected))).setup().get();

		// The threat dialog is recognised by its neutral button.
		runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL) != null);
		AlertDialog threat = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(threat).getMessage().toString().contains("EICAR.Test.File"));
		// Nothing has been started while the dialog is up; the installer is not reached.
		assertNull(nextStarted(open));

		// The neutral button opens the scan result screen, finishes OpenApkActivity and leaves the
		// file on disk.
		threat.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScanResultActivity.class.getName(), nextStarted(open).getComponent().getClassName());
		assertTrue(open.isFinishing());
		assertTrue(infected.exists());
	}

	/** A threat row as a scan leaves it. */
	private long storeThreat(File file) {
		// The row names the file and records the detection EICAR.Test.File, then is saved through
		// DatabaseHelper.
		Package threat = new Package(file.getPath(), file.getName(), "0", 1, 1, file.getPath(), "EICAR.Test.File", "high", "virus", 0);
		// Stores the CRC32 of the file's current contents with the row.
		threat.setCrc32(FileCrc.computeCrc32(file.getPath()));
		DatabaseHelper.getInstance(context).save(threat);
		// The id is read after save, which assigns it.
		return threat.getId();
	}

	@Test
	public void ignoredThreatLeavesTheListAndStaysOnDisk() throws Exception {
		// The row is made with storeThreat, without running a scan.
		File kept = eicar(new File(storage, "Download/kept.apk"));
		Intent alert = new Intent(context, ScanMalwareActivity.class);
		// With a package key in its intent, the activity opens a dialog for that one threat as
		// soon as it is set up.
		ScanMalwareActivity.putPackageKey(alert, storeThreat(kept));
		ScanMalwareActivity malware = Robolectric.buildActivity(ScanMalwareActivity.class, alert).setup().get();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button ignores the threat: the file stays and the list empties.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kept.exists());
		assertEquals(0, ((ListView) malware.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void threatThatCannotBeDeletedStaysListed() throws Exception {
		// The stored path is a non-empty folder named like an apk; deleting it is expected to
		// leave its row in place.
		File folder = new File(storage, "Download/unremovable.apk");
		eicar(new File(folder, "inside"));
		storeThreat(folder);
		// Built without an intent, the activity lists the stored rows, here the one threat.
		ScanMalwareActivity malware = Robolectric.buildActivity(ScanMalwareActivity.class).setup().get();
		ListView list = (ListView) malware.findViewById(R.id.list);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Package.countLatestPackages(context));
	}

	/** Answers, on the main thread, each question the screens asked the scan service. */
	private void answerScanService(int resultCode, Bundle resultData) {
		// Each pending start carries a ResultReceiver extra; every one gets the same code and
		// data, and the looper is then idled so the screens handle the answers.
		for (Intent asked; (asked = shadowOf(context).getNextStartedService()) != null; ) {
			((ResultReceiver) asked.getParcelableExtra("com.caldabex.vipre.extra.resultReceiver")).send(resultCode, resultData);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsFollowTheScanService() throws Exception {
		// A scan stored three days and one minute ago (3 × 86400000 ms + 60000 ms), which the
		// screen shows as 3 days ago.
		DatabaseHelper.getInstance(context).save(ScanDetails.newWithScanId(1).setTimestamp(System.currentTimeMillis() - 3 * 86400000L - 60000));
		ActivityController<AntivirusPreferences> controller = Robolectric.buildActivity(AntivirusPreferences.class).setup();
		AntivirusPreferences settings = controller.get();
		// Result code 3 with no extras leaves quick scan enabled and shows the last scan's age.
		answerScanService(3, new Bundle());
		assertEquals("3 days ago", settings.findPreference("last_scan").getSummary().toString());
		assertTrue(settings.findPreference("quick_scan").isEnabled());

		// Pausing and resuming makes the screen query the service again, so new starts are pending
		// for the next answer.
		controller.pause().resume();
		Bundle quickScan = new Bundle();
		quickScan.putInt("com.caldabex.vipre.extra.scanType", 3);
		// Code 2 with scan type 3 puts the screen into its in-progress state: both scan entries
		// are disabled and last_scan opens ScanActivity.
		answerScanService(2, quickScan);
		assertFalse(settings.findPreference("full_scan").isEnabled());
		assertFalse(settings.findPreference("quick_scan").isEnabled());
		assertEquals(context.getString(R.string.antivirus_scan_in_progress), settings.findPreference("quick_scan").getSummary().toString());
		click(settings, "last_scan");
		assertEquals(ScanActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void settingChangeReschedulesTheScan() throws Exception {
		ContentValues config = new ContentValues();
		// 3600 seconds is shown on the screen as 01:00.
		config.put("scheduled_scan_time", 3600);
		context.getContentResolver().insert(DeviceConfigurationProvider.LOCAL_URI, config);
		ContentValues device = new ContentValues();
		device.put("device_id", "d-1");
		context.getContentResolver().insert(DeviceProvider.LOCAL_URI, device);
		// As VipreApplication watches the configuration.
		DeviceConfigurationProvider.load(context.getContentResolver())
				.registerObserver(context.getContentResolver(), new DeviceConfigurationObserver(context, null));
		PreferenceActivity settings = Robolectric.buildActivity(AntivirusPreferences.class).setup().get();
		ListPreference time = (ListPreference) settings.findPreference("scheduled_scan_time");
		assertEquals("01:00", time.getSummary().toString());
		JobScheduler jobs = context.getSystemService(JobScheduler.class);
		// No full scan job is scheduled before the setting changes.
		assertNull(jobs.getPendingJob(FullScanJob.jobId));

		// 7200 seconds is written through to the configuration provider, and the registered
		// observer then schedules FullScanJob.
		time.setValue("7200");
		assertEquals(7200, DeviceConfigurationProvider.load(context.getContentResolver()).getScheduledScanTimeSeconds());
		assertEquals(FullScanJob.class.getName(), jobs.getPendingJob(FullScanJob.jobId).getService().getClassName());
	}

	@Test
	public void largeScreenShowsTheLastScanBesideTheSettings() throws Exception {
		// A saved scan with definitions version 4, which the last scan fragment reads back.
		DatabaseHelper.getInstance(context).save(ScanDetails.newWithScanId(1).setTimestamp(System.currentTimeMillis()).setBdefsVersion("4"));
		// EXTRA_SHOW_FRAGMENT opens the security screen with the last scan result fragment
		// showing.
		SecurityPreferencesHC security = Robolectric.buildActivity(SecurityPreferencesHC.class,
				new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LastScanResultFragmentHC.class.getName())).setup().get();
		// Idles so the fragment's views are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(context.getString(R.string.scan_complete), ((TextView) security.findViewById(R.id.header_text)).getText().toString());
		assertEquals("4", ((TextView) security.findViewById(R.id.definitions_details)).getText().toString());
	}
}
