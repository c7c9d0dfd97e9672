/*
 * Exercises ScanService under Robolectric by starting it the way jobs, receivers and screens do.
 * deliver then hands every start Robolectric has recorded to one ScanService instance, built on
 * first use, with rising start ids. Results come back two ways: progress broadcasts caught by a
 * receiver registered before each test, and answers sent to a ResultReceiver and stored by result
 * code. await polls both, delivering pending starts and idling the main looper as it goes, and a
 * negative type stands for an answer code. Scanned files are written to external storage or packed
 * into a small APK of stored entries, and the EICAR bytes are read from MimeTyper by reflection.
 */
package com.mirorix.vipre.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;

import com.caldabex.vipre.core.dex.DexParser;
import com.caldabex.vipre.core.mime.MimeTyper;
import com.caldabex.vipre.core.util.CRC8;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.engine.VipreNotifier;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.job.UpdateDefinitionJob;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.ScanLogProvider;
import com.mirorix.vipre.provider.TestAccount;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.VipreMediaActionReciever;
import com.mirorix.vipre.receiver.ViprePackageActionReceiver;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;
import com.mirorix.vipre.ui.antivirus.ScanMalwareActivity;
import com.mirorix.vipre.stubserver.AccountServer;
import com.mirorix.vipre.stubserver.DefinitionRoutes;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.FileCrc;
import com.mirorix.vipre.utils.NetworkGuard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * ScanService driven as the app drives it: each test sends the intent a job, receiver or screen
 * sends, and the start Robolectric records is handed to one service instance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ScanServiceTest {
	/**
	 * Prefix for intent extras; the action prefix below builds every action the service is sent.
	 */
	private static final String EXTRA = "com.caldabex.vipre.extra.";
	private static final String ACTION = "com.caldabex.vipre.action.";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final Application context = RuntimeEnvironment.getApplication();
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * A copy-on-write list lets await and the tests iterate without failing if a broadcast is
	 * added while they do.
	 */
	private final List<Bundle> progress = new CopyOnWriteArrayList<Bundle>();
	/**
	 * A ResultReceiver with a null handler delivers on the sending thread, so answers may arrive
	 * from the service's threads. A later answer with the same code replaces the earlier one.
	 */
	private final Map<Integer, Bundle> answers = new ConcurrentHashMap<Integer, Bundle>();
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			answers.put(resultCode, resultData);
		}
	};
	private ServiceController<ScanService> service;
	private int startId;

	@Before
	public void listen() {
		// External storage is reported as mounted for every test, since scans and the CSV export
		// work on files kept there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				progress.add(intent.getExtras());
			}
		}, new IntentFilter(ACTION + "broadcast.SCAN_PROGRESS"));
	}

	@After
	public void reset() throws Exception {
		if (service != null) {
			service.destroy();
		}
		TestDatabase.reset();
		// Both classes keep a static instance; clearing it by reflection keeps one test's state
		// out of the next.
		for (Class<?> singleton : new Class<?>[] { ScanLogManager.class, NetworkGuard.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void fullScanRecordsTheThreatByNameAndTheCleanFile() throws Exception {
		File eicar = write(new File(storage, "Download/eicar.apk"), eicar());
		File clean = write(new File(storage, "Download/notes.apk"), "just notes".getBytes(StandardCharsets.UTF_8));

		// The job's start must return true, and its completed broadcast then arrives with a scan
		// type of 1.
		assertTrue(Robolectric.setupService(FullScanJob.class).onStartJob(null));
		Bundle completed = await(2);
		long scanId = completed.getLong(EXTRA + "scanId");
		assertEquals(1, completed.getInt(EXTRA + "scanType"));
		JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// The job must still be pending with the scheduler after it has run.
		assertEquals(FullScanJob.class.getName(), jobs.getPendingJob(FullScanJob.jobId).getService().getClassName());

		Map<String, String> logged = scanLog(scanId);
		assertEquals("EICAR.Test.File", logged.get(eicar.getPath()));
		// A clean file is logged too, with an empty threat name rather than no entry.
		assertEquals("", logged.get(clean.getPath()));
		assertEquals(1, ScanDetails.getByScanId(context, scanId).getPackagesMalware());
		// Only the infected file counts among the latest packages, so the count is 1, not 2.
		assertEquals(1, Package.countLatestPackages(context));
	}

	/**
	 * An infected app installed on a registered device: the install receiver's scan finds it, the
	 * notification says so and opens the last scan, and the threat is put before the user.
	 */
	@Test
	public void installedPackageWithAThreatIsNotified() throws Exception {
		File apk = apk("assets/test.txt", eicar());
		registered();
		new VipreNotifier(context);
		PackageInfo infected = new PackageInfo();
		infected.packageName = "com.example.infected";
		infected.applicationInfo = new ApplicationInfo();
		infected.applicationInfo.packageName = infected.packageName;
		infected.applicationInfo.sourceDir = apk.getPath();
		// The installed package's sourceDir points at the infected APK, which gives the receiver
		// the path to scan.
		shadowOf(context.getPackageManager()).installPackage(infected);

		new ViprePackageActionReceiver(context).onReceive(context,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.infected")));
		Bundle found = await(5);
		// The answer is expected to name originator 2 for a scan started by the install receiver.
		assertEquals(2, found.getInt(EXTRA + "scanOriginatorId"));
		Package threat = Package.load(context, found.getLong(EXTRA + "packagePrimaryKey"));
		assertEquals("EICAR.Test.File", threat.getThreatName());
		assertEquals(apk.getPath(), threat.getAbsolutePath());

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(206173613);
		assertEquals("Threat detected", shadowOf(shown).getContentTitle().toString());
		// The threat notification must be ongoing, so it stays until something clears it.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(StartupStubFragmentActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("ScanMalwareActivity", opens.getStringExtra("GO_TO_ACTIVITY"));
		Intent alert = shadowOf(context).getNextStartedActivity();
		assertEquals(ScanMalwareActivity.class.getName(), alert.getComponent().getClassName());
	}

	/** The threat notification (it opens the threat list) stays when home asks whether a scan runs. */
	@Test
	public void threatNotificationStaysWhenHomeAsksWhetherAScanRuns() throws Exception {
		registered();
		new VipreNotifier(context);
		write(new File(storage, "eicar.apk"), eicar());
		context.startService(scan(2));
		await(2);

		context.startService(command("IS_SCAN_IN_PROGRESS"));
		// Answer code 3 is the reply to IS_SCAN_IN_PROGRESS; the notification is checked only
		// after that reply.
		await(-3);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Threat detected", shadowOf(shadowOf(notifications).getNotification(206173613)).getContentTitle().toString());
	}

	/** As the home screen's scan button does: ask, then cancel the quick scan that runs. */
	@Test
	public void cancelledScanStopsAndSaysSo() throws Exception {
		context.startService(scan(3));
		await(-1);
		// Holding the database keeps the scan at its first use of it, before its first file.
		SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase();
		// endTransaction without setTransactionSuccessful rolls back anything written on this
		// thread, and finally releases the held scan even if an assertion fails.
		database.beginTransaction();
		try {
			context.startService(command("IS_SCAN_IN_PROGRESS"));
			// While the scan is held, the in-progress query answers with code 2 and reports the
			// running scan's type 3.
			assertEquals(3, await(-2).getInt(EXTRA + "scanType"));
			context.startService(command("CANCEL_SCAN").putExtra(EXTRA + "scanType", ACTION + "CANCEL_SCAN"));
			await(-4);
		} finally {
			database.endTransaction();
		}

		// The scan can go on only once the database is released, and it then ends with progress
		// type 3, not 2.
		long scanId = await(3).getLong(EXTRA + "scanId");
		assertTrue(scanLog(scanId).isEmpty());
		assertTrue(ScanDetails.getByScanId(context, scanId).isScanCanceled());
		for (Bundle sent : progress) {
			assertFalse(sent.getInt(EXTRA + "progressType") == 2);
		}
		// the scan's activity log event is the scan id
		try (Cursor event = DatabaseHelper.getInstance(context).getDatabase().rawQuery(
				"SELECT message FROM logevent WHERE _id=?", new String[] { Long.toString(scanId) })) {
			assertTrue(event.moveToFirst());
			assertEquals("Scan canceled", event.getString(0));
		}
	}

	/** A package installed during a scan is scanned after it. */
	@Test
	public void scanAskedForDuringAScanRunsAfterIt() throws Exception {
		File apk = apk("assets/test.txt", eicar());
		context.startService(scan(3));
		await(-1);
		SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase();
		database.beginTransaction();
		try {
			// This second request arrives while the first scan is held, and the service answers it
			// with code 2.
			context.startService(scan(6).putExtra(EXTRA + "singlePackageFullFilename", apk.getPath()));
			await(-2);
		} finally {
			database.endTransaction();
		}

		// The type-5 broadcast comes from the queued scan of type 6, so it runs once the first
		// scan is let go.
		assertEquals(6, await(5).getInt(EXTRA + "scanType"));
	}

	@Test
	public void definitionsUpdateIsTakenAndItsVersionReported() throws Exception {
		// The account server runs only for this test and is stopped in finally, even if an
		// assertion fails.
		AccountServer server = AccountServer.start();
		try {
			// First run: the shipped definitions (version 1), with no device to tell yet.
			ScanService.enqueueScan(context, command("UPDATE_DEFS"));
			// enqueueScan only records a start; deliver is what hands it to the service.
			deliver();
			context.startService(command("IS_SCAN_IN_PROGRESS"));
			await(-3);
			DeviceProvider device = TestAccount.register(context, "defs@example.com");
			// From here the server offers definitions at version 2, so the job below can take
			// them.
			DefinitionRoutes.publish(definitions("version=2", null));
			onWifi();

			assertTrue(Robolectric.setupService(UpdateDefinitionJob.class).onStartJob(null));
			// Up to 200 rounds of 50 ms, about 10 seconds, each delivering any new start, until
			// the server records bdefs_version 2 for this device.
			for (int i = 0; i < 200 && !"2".equals(server.accounts.devices.get(device.getDeviceId()).optString("bdefs_version")); i++) {
				deliver();
				Thread.sleep(50);
			}
			assertEquals("2", server.accounts.devices.get(device.getDeviceId()).optString("bdefs_version"));
		} finally {
			AccountServer.stop();
		}
	}

	/** Definitions that find a threat in the app's own APK are refused, and the old ones stay. */
	@Test
	@Config(application = InstalledApp.class)
	public void definitionsUpdateThatDetectsTheAppItselfIsRefused() throws Exception {
		// A DEX of 0x70 bytes made of the parser's magic followed by zeros, and its CRC8 digest
		// below.
		byte[] dex = Arrays.copyOf(DexParser.MAGIC, 0x70);
		InstalledApp.apk = apk("classes.dex", dex);
		byte[] digest = CRC8.getInstance().calculateAsBytes(new ByteArrayInputStream(dex), false, false);
		AccountServer.start();
		try {
			// One record in a 12-byte little-endian buffer: the digest followed by the int 1236.
			// The buffer holds 12 bytes, so a digest longer than 8 bytes would overflow it.
			DefinitionRoutes.publish(definitions("version=2", ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
					.put(digest).putInt(1236).array()));
			onWifi();
			ScanService.enqueueScan(context, command("UPDATE_DEFS"));
			deliver();

			// The app's own APK, now carrying that DEX, is scanned after the refused update.
			context.startService(scan(7).putExtra(EXTRA + "singlePackageFullFilename", InstalledApp.apk.getPath()));
			ScanDetails details = ScanDetails.getByScanId(context, await(2).getLong(EXTRA + "scanId"));
			// The scan still reports definitions version 1 and finds no malware, so the update was
			// not taken.
			assertEquals("1", details.getBdefsVersion());
			assertEquals(0, details.getPackagesMalware());
			// Exactly one definitions directory stays under avdb, and it still holds its threat
			// index.
			File[] kept = new File(context.getFilesDir(), "avdb").listFiles();
			assertEquals(1, kept.length);
			assertTrue(new File(kept[0], "threat_index.def").isFile());
		} finally {
			AccountServer.stop();
		}
	}

	/** As VipreApplication registers it; the remount a picture restore sends is not scanned. */
	@Test
	public void mountedMediaIsScanned() throws Exception {
		File eicar = write(new File(storage, "eicar.apk"), eicar());
		ContentValues autoScan = new ContentValues();
		autoScan.put("auto_scan_enabled", true);
		context.getContentResolver().insert(DeviceConfigurationProvider.LOCAL_URI, autoScan);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		context.registerReceiver(new VipreMediaActionReciever(context), filter);

		// A mount carrying the IGNORE extra must start no service, even after six minutes of
		// main-looper time have passed.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage))
				.putExtra("com.caldabex.vipre.IGNORE", true));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertNull(shadowOf(context).peekNextStartedService());
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage)));
		// The mount without the extra is then given up to 200 one-minute steps of looper time
		// until a service start is recorded.
		for (int i = 0; i < 200 && shadowOf(context).peekNextStartedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			Thread.sleep(50);
		}
		long scanId = await(2).getLong(EXTRA + "scanId");

		// A scan started by a mount is expected to be recorded with type 2.
		assertEquals(2, ScanDetails.getByScanId(context, scanId).getScanType());
		assertEquals("EICAR.Test.File", scanLog(scanId).get(eicar.getPath()));
	}

	/** As the last scan screen's menu asks for it. */
	@Test
	public void scanLogIsExportedAsCsv() throws Exception {
		File eicar = write(new File(storage, "eicar.apk"), eicar());
		context.startService(scan(7).putExtra(EXTRA + "singlePackageFullFilename", eicar.getPath()));
		long scanId = await(2).getLong(EXTRA + "scanId");

		// The export runs on its own, so the loop below waits up to about 10 seconds for the CSV
		// to have content.
		context.startService(command("DUMP_SCANLOG"));
		deliver();
		File csv = new File(storage, "VIPRE_Scanlog.csv");
		for (int i = 0; i < 200 && csv.length() == 0; i++) {
			Thread.sleep(50);
		}
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		assertEquals("Scan ID,Scanned At,Path,Engine Version,Threat Name,Threat ID,Threat Type,Threat Level", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith(scanId + ","));
		// The test expects engine version 1 and threat id 0 in the row for the EICAR file.
		assertTrue(lines.get(1), lines.get(1).contains("," + eicar.getPath() + ",1,EICAR.Test.File,0,"));
	}

	/** A threat the user keeps, or one gone from its file, no longer counts. */
	@Test
	public void keptOrCleanedThreatIsNoLongerCounted() throws Exception {
		File kept = write(new File(storage, "kept.apk"), eicar());
		File cleaned = write(new File(storage, "cleaned.apk"), eicar());
		context.startService(scan(2));
		await(2);
		assertEquals(2, Package.countLatestPackages(context));

		// The file is whitelisted by its CRC32, so the next scan no longer counts it.
		Package.setWhiteListed(context, FileCrc.computeCrc32(kept.getPath()), true);
		write(cleaned, "no longer infected".getBytes(StandardCharsets.UTF_8));
		// Clearing the list leaves only the second scan's broadcasts for the check below.
		progress.clear();
		context.startService(scan(2));
		await(2);

		assertEquals(0, Package.countLatestPackages(context));
		for (Bundle sent : progress) {
			assertFalse(sent.getInt(EXTRA + "progressType") == 5);
		}
	}

	@Test
	public void scanOfAFileThatIsGoneAnswersSo() throws Exception {
		context.startService(scan(7).putExtra(EXTRA + "singlePackageFullFilename", new File(storage, "gone.apk").getPath()));
		// A single-file scan of a missing path is answered with code 8.
		await(-8);
	}

	/** The app as installed from an APK the test makes. */
	public static class InstalledApp extends AppContext {
		static File apk;

		@Override
		public String getPackageCodePath() {
			// Points the app's code path at the APK the test built, and falls back to the real
			// code path while none is set.
			return apk != null ? apk.getPath() : super.getPackageCodePath();
		}
	}

	/** A user and a device with its configuration (auto-scan on), as registration leaves them. */
	private void registered() {
		ContentValues user = new ContentValues();
		user.put("user_id", "u-1");
		context.getContentResolver().insert(UserProvider.LOCAL_CONTENT_URI, user);
		ContentValues device = new ContentValues();
		device.put("device_id", "d-1");
		context.getContentResolver().insert(DeviceProvider.LOCAL_URI, device);
		ContentValues config = new ContentValues();
		config.put("auto_scan_enabled", true);
		context.getContentResolver().insert(DeviceConfigurationProvider.LOCAL_URI, config);
	}

	private Intent command(String action) {
		// Every command carries the test's ResultReceiver, so every answer ends up in answers.
		return new Intent(context, ScanService.class).setAction(ACTION + action).putExtra(EXTRA + "resultReceiver", receiver);
	}

	private Intent scan(int scanType) {
		return command("SCAN").putExtra(EXTRA + "scanType", scanType);
	}

	/** Hands every start the app asked for to the service. */
	private void deliver() {
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
			if (service == null) {
				// The first recorded intent builds and creates the service once; later starts
				// reuse that instance.
				service = Robolectric.buildService(ScanService.class, started).create();
			}
			// Start ids rise across the whole test, as the system would number repeated starts to
			// one service.
			service.withIntent(started).startCommand(0, ++startId);
		}
	}

	/**
	 * The first progress broadcast of this type, or with a negative type the first answer of that
	 * code, waiting for the scan.
	 */
	private Bundle await(int type) throws InterruptedException {
		// Up to 1200 rounds of 25 ms, about 30 seconds of sleeping. For a negative type the answer
		// is checked first: await(-3) returns answers.get(3). Otherwise the first broadcast of
		// that progress type is returned. If nothing matches in time, the error lists everything
		// that did arrive.
		for (int i = 0; i < 1200; i++) {
			deliver();
			shadowOf(Looper.getMainLooper()).idle();
			if (type < 0 && answers.containsKey(-type)) {
				return answers.get(-type);
			}
			for (Bundle sent : progress) {
				if (sent.getInt(EXTRA + "progressType") == type) {
					return sent;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type + " in " + progress + " " + answers);
	}

	/** Path to threat name, for one scan. */
	private Map<String, String> scanLog(long scanId) {
		Map<String, String> logged = new HashMap<String, String>();
		// Reads every row and keeps only this scan's; if a path appears twice, the later row's
		// threat name wins.
		Cursor cursor = context.getContentResolver().query(ScanLogProvider.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			ScanLogProvider row = ScanLogProvider.fromCursor(cursor);
			if (row.getScanId() == scanId) {
				logged.put(row.getPath(), row.getThreatName());
			}
		}
		cursor.close();
		return logged;
	}

	private void onWifi() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The shipped definitions with this version and, if given, this DEX hash list. */
	private static Map<String, byte[]> definitions(String version, byte[] dexHashes) {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// The version line is always written, while dex_hash.dat is added only when hashes are
		// given.
		files.put("vcore.properties", version.getBytes(StandardCharsets.US_ASCII));
		if (dexHashes != null) {
			files.put("dex_hash.dat", dexHashes);
		}
		return files;
	}

	/** The EICAR test file, which the core keeps as bytes. */
	private static byte[] eicar() throws ReflectiveOperationException {
		Field signature = MimeTyper.class.getDeclaredField("magicNumEicar");
		signature.setAccessible(true);
		// A private static field, read with a null target.
		return (byte[]) signature.get(null);
	}

	private static File write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		// Files.write creates the file or replaces whatever it held, which is how the cleaned file
		// gets new content.
		Files.write(file.toPath(), content);
		return file;
	}

	/** An APK holding one more stored member. */
	private File apk(String member, byte[] content) throws IOException {
		// A new folder for each call keeps two APKs in one test from sharing a path.
		File apk = new File(tmp.newFolder(), "app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// A 100-byte zeroed manifest plus the given member; Map.of gives no fixed order, so
			// the order of entries in the archive may vary.
			for (Map.Entry<String, byte[]> entry : Map.of("AndroidManifest.xml", new byte[100], member, content).entrySet()) {
				ZipEntry stored = new ZipEntry(entry.getKey());
				CRC32 crc = new CRC32();
				crc.update(entry.getValue());
				// A stored entry needs its size and CRC set before putNextEntry, or
				// ZipOutputStream throws a ZipException.
				stored.setMethod(ZipEntry.STORED);
				stored.setSize(entry.getValue().length);
				stored.setCrc(crc.getValue());
				zip.putNextEntry(stored);
				zip.write(entry.getValue());
			}
		}
		return apk;
	}
}
