/*
 * Exercises BackupAndRestoreService by calling onHandleIntent on a newly created instance for each
 * intent. Before that, the test reproduces the trigger that would start the service: a content
 * observer, NetworkChangeReceiver, or a pending-restore flag. Each test starts from setUp's
 * registered device, whose configuration has been synced from and back to the server, on Wi-Fi
 * with storage mounted. Results are read from three places: the server's per-device lists, the
 * local sync tables (digest and REST status), and the device's own providers. Pending restores are
 * restore_pending_<kind> booleans in the default SharedPreferences; the tests check that a
 * successful restore clears them and a failed one keeps them.
 */
package com.mirorix.vipre.backup.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.UserDictionary;

import com.mirorix.vipre.NetworkChangeReceiver;
import com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider;
import com.mirorix.vipre.backup.contacts.ContactsObserver;
import com.mirorix.vipre.backup.contacts.ContactsSyncProvider;
import com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider;
import com.mirorix.vipre.backup.dictionary.UserDictionaryObserver;
import com.mirorix.vipre.backup.media.ImageMediaObserver;
import com.mirorix.vipre.backup.media.MediaSyncProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Backup and restore as the app starts them (the observers, the Wi-Fi trigger, the restore after a
 * device replace) through BackupAndRestoreService, against the stand-in account server. The
 * device's contacts, pictures and user dictionary are test-only providers (DeviceContent), since
 * Robolectric has none.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreServiceTest extends WithAccountServer {
	/**
	 * The counter is static because JUnit makes a new instance for each test, and every
	 * registration needs a new number.
	 */
	private static int users;
	private String deviceId;

	/**
	 * A registered device on Wi-Fi with its storage mounted, whose settings back up contacts and
	 * pictures (as the manage-backups screen saves them) and the dictionary (set on the server).
	 */
	@Before
	public void setUp() throws Exception {
		// DeviceContent is installed before each test; tests call it again to give the device
		// empty content.
		DeviceContent.install(context);
		deviceId = registerUserAndDevice("backup" + ++users + "@example.com").getDeviceId();
		synchronized (server) {
			// The flag is set only on the server, so only the sync that follows brings it to the
			// device.
			server.record(deviceId, "configuration").put("dictionary_backup_enabled", true);
		}
		// The query on CONTENT_URI is closed at once. Together with the wait for one synced
		// LOCAL_URI row, it brings the server's configuration, with the dictionary flag, into the
		// local table before it is edited.
		resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
		config.setBackupContacts(true).setBackupPictures(true);
		config.save(resolver);
		// The second wait holds until the saved contacts and pictures settings are synced back.
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every test starts on Wi-Fi, the same state that wifiConnected's broadcast reports.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws ReflectiveOperationException {
		// Storage is reset after every test because one test switches it off, and a failure midway
		// would otherwise leave it off for the next test.
		server.storageAvailable = true;
	}

	private static NetworkInfo wifi() {
		// This describes a connected, available Wi-Fi network with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
	}

	private void run(Intent intent) {
		// The handling runs on the test thread, so its server writes and local rows can be checked
		// once it returns.
		Robolectric.buildService(BackupAndRestoreService.class).create().get().onHandleIntent(intent);
	}

	private Intent backup(int mask) {
		// The mask selects the kinds to back up. The tests here pass 1 and then check only the
		// contacts.
		return new Intent(context, BackupAndRestoreService.class).setAction(BackupAndRestoreService.ACTION_BACKUP)
				.putExtra(BackupAndRestoreService.EXTRA_BACKUP_MASK, mask);
	}

	/** The service start the last change led to, once the main thread has delivered it. */
	private Intent startedService() throws InterruptedException {
		// The loop makes up to 100 rounds of idling plus 50 ms of sleep, about five seconds,
		// before it fails.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The shadow returns the oldest recorded start that has not been taken yet, so a start
			// left unread from earlier would come back first.
			Intent intent = shadowOf(context).getNextStartedService();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no service started");
	}

	/** Connects Wi-Fi as the system announces it, which starts a backup or a pending restore. */
	private Intent wifiConnected() throws InterruptedException {
		// The receiver is called directly with the connectivity intent and the Wi-Fi info that the
		// system broadcast would carry.
		new NetworkChangeReceiver().onReceive(context,
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi()));
		return startedService();
	}

	private void restorePending(String kind) {
		// commit writes synchronously, so the service run that follows sees the flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("restore_pending_" + kind, true).commit();
	}

	private boolean isRestorePending(String kind) {
		// A flag that was cleared and one that was never set both read as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("restore_pending_" + kind, false);
	}

	private List<JSONObject> onServer(String kind) {
		synchronized (server) {
			// The list is copied under the server's lock, so callers can iterate over it without
			// holding the lock.
			return new ArrayList<JSONObject>(server.list(deviceId, kind));
		}
	}

	private JSONObject onServer(String kind, String key, String value) {
		for (JSONObject item : onServer(kind)) {
			// optString gives an empty string for a missing key, so a record without the key only
			// matches an empty value.
			if (value.equals(item.optString(key))) {
				return item;
			}
		}
		throw new AssertionError("not on the server: " + value);
	}

	private long addContact(String name, String phone) {
		// An empty raw contact supplies the id that the name row and the phone row below attach
		// to.
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		// The name needs at least two words, or split(" ")[1] throws. "Ann Lee" gives the given
		// name Ann and the family name Lee.
		values.put(StructuredName.GIVEN_NAME, name.split(" ")[0]);
		values.put(StructuredName.FAMILY_NAME, name.split(" ")[1]);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return rawId;
	}

	private void changePhone(long rawId, String phone) {
		ContentValues values = new ContentValues();
		values.put(Phone.NUMBER, phone);
		// Only this raw contact's phone row changes; its name row is left as it was.
		resolver.update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=? AND mimetype=?",
				new String[] { Long.toString(rawId), Phone.CONTENT_ITEM_TYPE });
	}

	/** The contacts backup the contacts observer schedules, as its alarm starts it. */
	private void contactsBackupAfterChange(int people) throws Exception {
		// Idling delivers the contacts observer's change callback, which schedules the alarm taken
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm, the observer's here, is run by handing its saved intent to the
		// service.
		run(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		// people is the number of rows expected in the local contacts table once the backup is
		// done.
		awaitSynced(ContactsSyncProvider.localContentUri, people);
	}

	private ContactsSyncProvider localPerson(String name) {
		// Every contact in these tests has a unique name, so the first matching row is that
		// person's.
		Cursor cursor = resolver.query(ContactsSyncProvider.localContentUri, null, "display_name=?", new String[] { name }, null);
		try {
			cursor.moveToFirst();
			return ContactsSyncProvider.loadFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	/** The device's contact names (starred or not), phone numbers and raw contacts, each in order. */
	private List<String> deviceContacts() {
		List<String> contacts = new ArrayList<String>();
		// Names are sorted by display name and phones by number, so two snapshots compare equal
		// whatever the insert order.
		Cursor names = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "display_name", "starred" }, null,
				null, "display_name");
		Cursor phones = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" }, "mimetype=?",
				new String[] { Phone.CONTENT_ITEM_TYPE }, "data1");
		Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		try {
			while (names.moveToNext()) {
				// The star is part of the text, so a restore has to bring it back too.
				contacts.add(names.getString(0) + (names.getInt(1) == 1 ? " (starred)" : ""));
			}
			while (phones.moveToNext()) {
				contacts.add(phones.getString(0));
			}
			// Raw contacts appear only as a count, not by id.
			contacts.add(raw.getCount() + " raw contacts");
		} finally {
			names.close();
			phones.close();
			raw.close();
		}
		return contacts;
	}

	/** New people are uploaded, unchanged ones skipped, changed ones updated, removed ones deleted. */
	@Test
	public void aChangedContactIsTheOnlyOneBackedUpAgain() throws Exception {
		// registered as the application registers it
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
				new ContactsObserver(context, new Handler(Looper.getMainLooper())));
		long ann = addContact("Ann Lee", "555-0101");
		addContact("Bob Ray", "555-0102");
		contactsBackupAfterChange(2);

		assertEquals(2, onServer("contacts").size());
		// Bob's record is copied through its text, so this snapshot stays fixed for the equality
		// check later.
		JSONObject bob = new JSONObject(onServer("contacts", "display_name", "Bob Ray").toString());
		String annDigest = onServer("contacts", "display_name", "Ann Lee").getString("digest");
		// 201 marks a row that was created on the server; after an update the row reads 200, as
		// checked below.
		assertEquals("201", localPerson("Ann Lee").getRestStatus());
		synchronized (server) {
			// The uploaded file is looked up by the path part of the record's url.
			byte[] file = server.files.get(Uri.parse(bob.getString("url")).getPath());
			assertEquals("Bob Ray", new JSONObject(new String(file, "UTF-8")).getJSONObject("person").getString("display_name"));
		}

		changePhone(ann, "555-0199");
		contactsBackupAfterChange(2);

		assertEquals(2, onServer("contacts").size());
		JSONObject annNow = onServer("contacts", "display_name", "Ann Lee");
		// The new phone number changes Ann's digest, so she is uploaded again. Bob's record stays
		// identical and his row keeps 201.
		assertNotEquals(annDigest, annNow.getString("digest"));
		assertEquals("555-0199", annNow.getString("phone_number"));
		assertEquals(bob.toString(), onServer("contacts", "display_name", "Bob Ray").toString());
		assertEquals("200", localPerson("Ann Lee").getRestStatus());
		assertEquals("201", localPerson("Bob Ray").getRestStatus());

		// Deleting on the device must delete the server record, which leaves one local row and one
		// record on the server.
		resolver.delete(ContactsContract.Contacts.CONTENT_URI, "display_name=?", new String[] { "Bob Ray" });
		contactsBackupAfterChange(1);
		assertEquals(1, onServer("contacts").size());
		assertEquals("Ann Lee", onServer("contacts").get(0).getString("display_name"));
	}

	@Test
	public void restoreOntoAnEmptyDeviceBringsThePeopleBack() throws Exception {
		addContact("Ann Lee", "555-0101");
		addContact("Bob Ray", "555-0102");
		ContentValues starred = new ContentValues();
		starred.put(ContactsContract.Contacts.STARRED, 1);
		// Ann is starred, so the comparison after the restore also checks that the star comes
		// back.
		resolver.update(ContactsContract.Contacts.CONTENT_URI, starred, "display_name=?", new String[] { "Ann Lee" });
		// With no restore pending, Wi-Fi starts a backup, which fills the server first.
		run(wifiConnected());
		awaitSynced(ContactsSyncProvider.localContentUri, 2);
		List<String> before = deviceContacts();

		// Installing again empties the device's contacts before the restore.
		DeviceContent.install(context);
		restorePending("contacts");
		Intent restore = wifiConnected();
		// With a restore flag set, the same Wi-Fi event starts a restore instead of a backup.
		assertEquals(BackupAndRestoreService.ACTION_RESTORE, restore.getAction());
		run(restore);

		// The full snapshot of names with stars, phones and the raw contact count must equal the
		// one taken before.
		assertEquals(before, deviceContacts());
		assertEquals("200", localPerson("Bob Ray").getRestStatus());
		assertFalse(isRestorePending("contacts"));
	}

	/** A restore that can't reach the server restores nothing and stays pending for the next try. */
	@Test
	public void aRestoreWithTheServerOutOfReachStaysPending() throws Exception {
		// Both kinds are flagged, so the test checks that neither flag is dropped.
		restorePending("contacts");
		restorePending("dictionary");
		stopServer();
		try {
			run(new Intent(context, BackupAndRestoreService.class).setAction(BackupAndRestoreService.ACTION_RESTORE));
		} finally {
			// The server is restarted in finally, so the tests that follow still have a server.
			startServer();
		}
		assertTrue(isRestorePending("contacts"));
		assertTrue(isRestorePending("dictionary"));
	}

	@Test
	public void kindsSwitchedOffInTheSettingsAreNotBackedUp() throws Exception {
		DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
		config.setBackupContacts(false).setBackupPictures(false);
		config.save(resolver);
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		addContact("Ann Lee", "555-0101");
		UserDictionary.Words.addWord(context, "vipre", 250, null, null);
		// Premium is bought after the switch-off, and the dictionary, which setUp enabled on the
		// server, is the only kind expected on the server.
		buyPremium(DeviceProvider.getDevice(resolver));

		run(wifiConnected());

		assertEquals(0, onServer("contacts").size());
		assertEquals(1, onServer("dictionary").size());
	}

	@Test
	public void aFailedUploadLeavesTheRowForTheNextRun() throws Exception {
		long ann = addContact("Ann Lee", "555-0101");
		run(backup(1));
		awaitSynced(ContactsSyncProvider.localContentUri, 1);
		// The digest after the first successful upload is kept to compare with later runs.
		String uploaded = localPerson("Ann Lee").getDigest();

		// With the server's storage unavailable, the upload fails and the local row keeps its old
		// digest and its 201.
		server.storageAvailable = false;
		changePhone(ann, "555-0199");
		run(backup(1));
		assertEquals(uploaded, localPerson("Ann Lee").getDigest());
		assertEquals("201", localPerson("Ann Lee").getRestStatus());

		server.storageAvailable = true;
		run(backup(1));
		// Once storage is back, the same row is tried again, and its new digest must appear on
		// both the local row and the server.
		awaitSynced(ContactsSyncProvider.localContentUri, 1);
		assertNotEquals(uploaded, localPerson("Ann Lee").getDigest());
		assertEquals(localPerson("Ann Lee").getDigest(), onServer("contacts", "display_name", "Ann Lee").getString("digest"));
	}

	/** A picture file on the storage, in the media store. */
	private File addPicture(byte[] pixels) throws Exception {
		// The path is fixed, so calling this again overwrites the same file.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), pixels);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		// SIZE is the byte count of the pixels, which is 3 in the free-device test.
		values.put(MediaStore.Images.Media.SIZE, pixels.length);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return picture;
	}

	/** Pictures are a premium backup: a free device's Wi-Fi backup uploads its contacts only. */
	@Test
	public void aFreeDeviceBacksUpContactsOnlyAPremiumOnePicturesToo() throws Exception {
		addContact("Ann Lee", "555-0101");
		addPicture(new byte[] { 1, 2, 3 });
		run(wifiConnected());
		// The wait for the contact shows the backup has finished before the test checks that no
		// picture went up.
		awaitSynced(ContactsSyncProvider.localContentUri, 1);
		assertEquals(1, onServer("contacts").size());
		assertEquals(0, onServer("pictures").size());

		// After buying premium, a second Wi-Fi event picks up the same picture.
		buyPremium(DeviceProvider.getDevice(resolver));
		run(wifiConnected());
		awaitSynced(MediaSyncProvider.localMediaContentUri, 1);
		assertEquals(1, onServer("pictures").size());
	}

	@Test
	public void aBookmarkPostedThroughItsProviderIsOnTheServer() throws Exception {
		resolver.insert(BrowserBookmarkSyncProvider.CONTENT_URI,
				new BrowserBookmarkSyncProvider().setTitle("News").setUrl("http://127.0.0.1/news").getValues());
		// Inserting at the provider's content URI posts the bookmark, and the local table then
		// holds one row.
		awaitSynced(BrowserBookmarkSyncProvider.LOCAL_CONTENT_URI, 1);
		assertEquals("http://127.0.0.1/news", onServer("bookmarks", "title", "News").getString("url"));
	}

	@Test
	public void aPictureMakesTheRoundTrip() throws Exception {
		buyPremium(DeviceProvider.getDevice(resolver));
		// registered as the application registers it
		resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				new ImageMediaObserver(context, new Handler(Looper.getMainLooper())));
		byte[] pixels = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9 };
		File picture = addPicture(pixels);
		// The image observer's change starts the service, and startedService takes that start
		// request.
		run(startedService());
		awaitSynced(MediaSyncProvider.localMediaContentUri, 1);
		assertNotNull(onServer("pictures", "file_path", picture.getPath()).getString("media_id"));

		// With the file deleted and pictures flagged, the restore must write the exact bytes back
		// to the same path.
		picture.delete();
		restorePending("pictures");
		run(new Intent(context, BackupAndRestoreService.class).setAction(BackupAndRestoreService.ACTION_RESTORE));

		assertArrayEquals(pixels, Files.readAllBytes(picture.toPath()));
		assertFalse(isRestorePending("pictures"));
	}

	/** A movie's row is deleted at the movies address it was posted to (the server keeps none). */
	@Test
	public void aMovieRowDeletedThroughItsAddressGoes() throws Exception {
		Uri movie = resolver.insert(MediaSyncProvider.moviesContentUri,
				new MediaSyncProvider().setDigest("d41d8").setFilePath("/sdcard/DCIM/beach.mp4").getValues());
		// The row posted at moviesContentUri is counted at localContentUri.
		awaitSynced(MediaSyncProvider.localContentUri, 1);
		// The row is deleted through the URI the insert returned, and the local table must end
		// with zero rows.
		resolver.delete(movie, null, null);
		awaitSynced(MediaSyncProvider.localContentUri, 0);
	}

	/** Three words come back from two pages; the third page's 404 ends the restore. */
	@Test
	public void dictionaryWordsComeBackFromEveryPage() throws Exception {
		buyPremium(DeviceProvider.getDevice(resolver));
		// registered as the application registers it
		resolver.registerContentObserver(UserDictionary.Words.CONTENT_URI, true,
				new UserDictionaryObserver(context, new Handler(Looper.getMainLooper())));
		for (String word : new String[] { "backup", "restore", "vipre" }) {
			// Each word is added with frequency 250, and each change reaches the observer
			// registered above.
			UserDictionary.Words.addWord(context, word, 250, null, null);
		}
		// A single service run uploads all three words and records them locally.
		run(startedService());
		assertEquals(3, onServer("dictionary").size());
		assertEquals(3, count(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, null));

		DeviceContent.install(context);
		restorePending("dictionary");
		run(new Intent(context, BackupAndRestoreService.class).setAction(BackupAndRestoreService.ACTION_RESTORE));

		for (String word : new String[] { "backup", "restore", "vipre" }) {
			// Each word must appear exactly once, so restoring a page twice would show up as a
			// count of 2.
			assertEquals(1, count(UserDictionary.Words.CONTENT_URI, word));
		}
		assertFalse(isRestorePending("dictionary"));
	}

	private int count(Uri uri, String word) {
		// With a null word, every row at the URI is counted.
		Cursor cursor = resolver.query(uri, null, word != null ? "word=?" : null, word != null ? new String[] { word } : null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
