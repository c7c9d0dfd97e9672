/*
 * Exercises the backup settings screens against the account server from WithAccountServer, with a
 * newly registered user and device for each test. Each test drives a screen by tapping rows and
 * waits with awaitSynced or await. It then checks the screen, the local device configuration and
 * the server's configuration record for the device. All server reads go through
 * serverConfiguration, under the server's lock.
 */
package com.mirorix.vipre.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mirorix.vipre.ui.PreferenceRows.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.mirorix.vipre.DeviceConfigurationObserver;
import com.mirorix.vipre.backup.service.BackupAndRestoreService;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The backup settings screens against the stand-in account server: a choice made on the screen is
 * stored in the device configuration and sent to the server, and the screens follow changes made
 * elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupPreferencesTest extends WithAccountServer {
	private static int users;
	private DeviceProvider device;

	@Before
	public void registerDevice() throws Exception {
		// Keeps the registered device, whose id is used for the server reads.
		device = registerUserAndDevice("settings" + ++users + "@example.com");
		// The configuration query is run and its cursor closed unread; the wait that follows lets
		// the configuration sync before any screen is built.
		resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
	}

	private JSONObject serverConfiguration() {
		// Server reads take its lock; a put on the returned object is expected to change what the
		// server holds.
		synchronized (server) {
			return server.record(device.getDeviceId(), "configuration");
		}
	}

	@SuppressWarnings("deprecation")
	private static CheckBoxPreference box(PreferenceActivity screen, String key) {
		return (CheckBoxPreference) screen.findPreference(key);
	}

	@Test
	public void automaticBackupTickedOnTheScreenIsSavedAndSentToTheServer() throws Exception {
		BackupPreferences screen = Robolectric.buildActivity(BackupPreferences.class,
				new Intent(context, BackupPreferences.class)).setup().get();
		// A newly registered device starts with automatic backup off.
		assertFalse(box(screen, "automatic_backup").isChecked());

		// One tap ticks the box, and the change must reach both the local configuration and the
		// server.
		tap(screen, "automatic_backup");
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertTrue(box(screen, "automatic_backup").isChecked());
		assertTrue(DeviceConfigurationProvider.load(resolver).isAutomaticBackupEnabled());
		assertTrue(serverConfiguration().getBoolean("automatic_backup_enabled"));
	}

	/**
	 * The box follows the server's configuration. Switched off, the configuration's change starts
	 * no backup; switched on, it does.
	 */
	@Test
	public void theBoxFollowsTheServerAndAChangeStartsABackupOnlyWithItTicked() throws Exception {
		BackupPreferences screen = Robolectric.buildActivity(BackupPreferences.class,
				new Intent(context, BackupPreferences.class)).setup().get();
		// Changes only the server's copy; the local configuration and the box still say off.
		serverConfiguration().put("automatic_backup_enabled", true);

		// Fetching pulls the server's value into the local configuration, which the open screen
		// follows.
		DeviceConfigurationProvider.fetchConfiguration(resolver, DeviceConfigurationProvider.load(resolver));
		await("box ticked", () -> box(screen, "automatic_backup").isChecked());
		// registered as the application registers it
		DeviceConfigurationProvider.load(resolver).registerObserver(resolver, new DeviceConfigurationObserver(context, null));
		// Drops the service starts made so far, so only starts caused by the taps are checked.
		shadowOf(context).clearStartedServices();

		// The box was ticked, so this tap switches automatic backup off and no backup starts.
		tap(screen, "automatic_backup");
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertNull(shadowOf(context).getNextStartedService());

		// Ticking it again makes the configuration change start a backup.
		tap(screen, "automatic_backup");
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertEquals(BackupAndRestoreService.ACTION_BACKUP, shadowOf(context).getNextStartedService().getAction());
	}

	@Test
	public void manageBackupsOpensFromTheBackupScreenAndSendsTheContactsChoice() throws Exception {
		BackupPreferences backup = Robolectric.buildActivity(BackupPreferences.class,
				new Intent(context, BackupPreferences.class)).setup().get();
		// The manage_backups row starts the manage screen, which is then built from that intent.
		tap(backup, "manage_backups");
		Intent opened = shadowOf(backup).getNextStartedActivity();
		assertEquals(ManageBackupsPreferences.class.getName(), opened.getComponent().getClassName());

		ManageBackupsPreferences screen = Robolectric.buildActivity(ManageBackupsPreferences.class, opened).setup().get();
		tap(screen, "backup_contacts");
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertTrue(box(screen, "backup_contacts").isChecked());
		// Only the tapped choice is on; pictures stay off on the server.
		assertTrue(serverConfiguration().getBoolean("backup_contacts"));
		assertFalse(serverConfiguration().getBoolean("backup_pictures"));
	}

	/**
	 * Pictures are a premium choice; the screen follows the device's license while it is shown,
	 * also after it was left and shown again.
	 */
	@Test
	public void picturesBecomeAChoiceWhenTheDeviceTurnsPremium() throws Exception {
		ActivityController<ManageBackupsPreferences> controller = Robolectric.buildActivity(
				ManageBackupsPreferences.class, new Intent(context, ManageBackupsPreferences.class)).setup();
		// The same preference object is kept and checked again after the license changes.
		CheckBoxPreference pictures = box(controller.get(), "backup_pictures");
		assertFalse(pictures.isEnabled());
		assertEquals("Pictures (Premium feature)", pictures.getTitle().toString());
		// The screen is left and shown again before the purchase, so it must still follow the
		// license after a pause and resume.
		controller.pause().resume();

		buyPremium(device);
		await("pictures enabled", pictures::isEnabled);
		// After the purchase the title drops the premium note.
		assertEquals("Pictures", pictures.getTitle().toString());
	}
}
