/*
 * Walks the registration screens against the account server from WithAccountServer, driving them
 * as a user would. type fills EditText fields, buttons are clicked, and replies are awaited before
 * dialogs or the next screen are checked. awaitDialog waits for an AlertDialog that is not a
 * ProgressDialog; shownMessage reads that dialog's text; press clicks one of its buttons and runs
 * the main looper. Results are checked in three places: the activity started next, read through
 * Screens; the local providers; and the server's users, devices and deviceOwners maps. The Screens
 * helpers prepare accounts and devices on the server before a screen is opened.
 */
package com.mirorix.vipre.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The registration screens as a person goes through them, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest extends WithAccountServer {

	/**
	 * Replaces the field's whole text, so a second call on the same field leaves only the new
	 * value.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test with an assertion when no dialog has been shown at all, instead of a
		// NullPointerException below.
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	private static void awaitDialog() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; without that, the wait
		// could end on the progress dialog while the call is still running.
		await("reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so that whatever the click posts, such as starting the next
		// screen, happens before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eulaDeclinedClosesAndAcceptedOpensTheFeatures() {
		WelcomeActivity declined = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		declined.findViewById(R.id.decline_button).performClick();
		assertTrue(declined.isFinishing());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.accept_button).performClick();
		assertEquals(FeaturesOverviewActivity.class.getName(), Screens.lastStarted());
		// Acceptance is stored under eula.accepted in the "eula" preferences file.
		assertTrue(context.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
	}

	@Test
	public void featuresGetStartedOpensLoginAndAStepLeftInProgressIsResumed() {
		FeaturesOverviewActivity features = Robolectric.buildActivity(FeaturesOverviewActivity.class).setup().get();
		features.findViewById(R.id.get_started_button).performClick();
		assertEquals(CurrentUserLoginActivity.class.getName(), Screens.lastStarted());
		// Feeds the login screen's result back with code 42; the features screen must finish and
		// pass the same code on.
		shadowOf(features).receiveResult(shadowOf(features).getNextStartedActivity(), 42, null);
		assertTrue(features.isFinishing());
		assertEquals(42, shadowOf(features).getResultCode());

		// A value under this key marks the device step as left in progress; a newly opened
		// features screen then starts CreateDeviceRegistrationActivity by itself.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("com.mirorix.vipre.ui.registration.CreateDeviceRegistrationActivity.GettingDeviceConfig", "x").commit();
		Robolectric.buildActivity(FeaturesOverviewActivity.class).setup();
		assertEquals(CreateDeviceRegistrationActivity.class.getName(), Screens.lastStarted());
	}

	@Test
	public void logInWithAnExistingAccountAndTheServersErrorIsShown() throws Exception {
		Screens.signUp("ann@example.com", "secret");
		Screens.forgetLocally(true);

		CurrentUserLoginActivity login = Robolectric.buildActivity(CurrentUserLoginActivity.class).setup().get();
		type(login, R.id.account_setup_email, "ann@example.com");
		type(login, R.id.account_setup_password, "wrong");
		login.findViewById(R.id.login_button).performClick();
		awaitDialog();
		// The dialog shows the server's error text, and a refused login stores no user locally.
		assertEquals("Invalid email or password.\n\nis invalid.", shownMessage());
		assertFalse(UserProvider.hasUser(resolver));

		// Dismisses the error, then retries with the right password on the same screen.
		press(AlertDialog.BUTTON_POSITIVE);
		type(login, R.id.account_setup_password, "secret");
		login.findViewById(R.id.login_button).performClick();
		// A successful login moves on to UpdateDeviceRegistrationActivity and stores the user
		// locally.
		Screens.awaitStarted(UpdateDeviceRegistrationActivity.class);
		assertTrue(UserProvider.hasUser(resolver));
	}

	@Test
	public void anEmptyOrMalformedEmailIsRefusedBeforeAnyCall() {
		// The server's user count beforehand, to show afterwards that no request reached it.
		int users = server.users.size();
		CurrentUserLoginActivity login = Robolectric.buildActivity(CurrentUserLoginActivity.class).setup().get();
		NewUserRegistrationActivity signUp = Robolectric.buildActivity(NewUserRegistrationActivity.class).setup().get();
		// An empty address, one without a domain, and one with a space must each be refused on
		// both screens. The message is read with no wait, so the refusal happens on the click
		// itself.
		for (String email : new String[] { "", "ann@", "ann example.com" }) {
			type(login, R.id.account_setup_email, email);
			type(login, R.id.account_setup_password, "secret");
			login.findViewById(R.id.login_button).performClick();
			assertEquals(context.getString(R.string.registration_email_blank_or_empty), shownMessage());
			type(signUp, R.id.account_setup_email, email);
			type(signUp, R.id.account_setup_password, "secret");
			type(signUp, R.id.account_setup_password_confirm, "secret");
			signUp.findViewById(R.id.create_user_button).performClick();
			assertEquals(context.getString(R.string.registration_email_blank_or_empty), shownMessage());
		}
		// After all six attempts (three addresses on two screens) there is no local user and no
		// new server user.
		assertEquals(0, UserProvider.queryLocalUsers(resolver).getCount());
		assertEquals(users, server.users.size());
	}

	@Test
	public void createANewAccount() throws Exception {
		NewUserRegistrationActivity signUp = Robolectric.buildActivity(NewUserRegistrationActivity.class).setup().get();
		type(signUp, R.id.account_setup_email, "bob@example.com");
		type(signUp, R.id.account_setup_password, "secret");
		type(signUp, R.id.account_setup_password_confirm, "secret");
		signUp.findViewById(R.id.create_user_button).performClick();
		// A new account leads straight on to registering this device.
		Screens.awaitStarted(CreateDeviceRegistrationActivity.class);

		String userId = UserProvider.loadLocalUser(resolver).getUserId();
		// The server keeps the new user under the id stored locally.
		assertEquals("bob@example.com", server.users.get(userId).getString("email"));
	}

	/** Paused but not stopped while its call runs, as under another app's dialog, the screen goes on once resumed. */
	@Test
	public void aSignUpPausedWhileItsCallRunsGoesOnWhenResumed() throws Exception {
		ActivityController<NewUserRegistrationActivity> controller = Robolectric.buildActivity(NewUserRegistrationActivity.class).setup();
		NewUserRegistrationActivity signUp = controller.get();
		type(signUp, R.id.account_setup_email, "eli@example.com");
		type(signUp, R.id.account_setup_password, "secret");
		type(signUp, R.id.account_setup_password_confirm, "secret");
		// the server answers once the screen is paused
		synchronized (server) {
			signUp.findViewById(R.id.create_user_button).performClick();
			// Runs the click's posted work so its call is under way before the screen is paused.
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause();
		}
		// Waits for the user row to be synced while the screen is still paused; resuming must then
		// carry the flow on.
		awaitSynced(UserProvider.LOCAL_CONTENT_URI, 1);
		controller.resume();
		Screens.awaitStarted(CreateDeviceRegistrationActivity.class);
	}

	@Test
	public void aTakenAddressShowsTheServersMessage() throws Exception {
		Screens.signUp("cy@example.com", "secret");
		Screens.forgetLocally(true);

		NewUserRegistrationActivity signUp = Robolectric.buildActivity(NewUserRegistrationActivity.class).setup().get();
		type(signUp, R.id.account_setup_email, "cy@example.com");
		type(signUp, R.id.account_setup_password, "other");
		type(signUp, R.id.account_setup_password_confirm, "other");
		signUp.findViewById(R.id.create_user_button).performClick();
		awaitDialog();
		// The server's message for a taken address is shown, and no next screen may be started.
		assertEquals("Email has already been taken.\n\nhas already been taken.", shownMessage());
		assertEquals(null, Screens.lastStarted());
	}

	@Test
	public void registerThisDeviceThenFinishWith42() throws Exception {
		Screens.signUp("dee@example.com", "secret");

		CreateDeviceRegistrationActivity create = Robolectric.buildActivity(CreateDeviceRegistrationActivity.class).setup().get();
		assertEquals("dee's device", ((EditText) create.findViewById(R.id.account_setup_device_name)).getText().toString());
		create.findViewById(R.id.create_device_button).performClick();
		Screens.awaitStarted(RegistrationFinishedActivity.class);

		String deviceId = DeviceProvider.getDevice(resolver).getDeviceId();
		assertEquals("dee's device", server.devices.get(deviceId).getString("name"));
		// Registering also loads the device configuration and sends build and system information
		// records to the server.
		assertTrue(DeviceConfigurationProvider.load(resolver).isReady());
		assertNotNull(server.record(deviceId, "build_information"));
		assertNotNull(server.record(deviceId, "system_information"));

		RegistrationFinishedActivity finished = Robolectric.buildActivity(RegistrationFinishedActivity.class).setup().get();
		finished.findViewById(R.id.get_started_button).performClick();
		// The finished screen's get-started button ends it with result code 42.
		assertEquals(42, shadowOf(finished).getResultCode());
	}

	/**
	 * An account with one device, "Phone A", that this device does not know yet.
	 */
	private UpdateDeviceRegistrationActivity openWithDeviceOnAccount(String email) throws Exception {
		Screens.signUp(email, "secret");
		Screens.addDevice("Phone A");
		Screens.forgetLocally(false);
		// Opening the update screen must ask at once whether this is a new device or a restore,
		// because the account already has a device.
		UpdateDeviceRegistrationActivity update = Robolectric.buildActivity(UpdateDeviceRegistrationActivity.class).setup().get();
		awaitDialog();
		assertEquals(context.getString(R.string.new_or_restore_device_msg), shownMessage());
		return update;
	}

	private void assertRestorePending() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both choices on the update screen must leave a restore pending for contacts, dictionary
		// and pictures.
		for (String what : new String[] { "contacts", "dictionary", "pictures" }) {
			assertTrue(prefs.getBoolean("restore_pending_" + what, false));
		}
	}

	@Test
	public void withDevicesOnTheAccountChooseANewDevice() throws Exception {
		UpdateDeviceRegistrationActivity update = openWithDeviceOnAccount("eve@example.com");
		// The negative button takes the new-device path: the name is prefilled from the email and
		// a second device is created.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("eve's device", ((EditText) update.findViewById(R.id.account_setup_device_name)).getText().toString());
		update.findViewById(R.id.create_device_button).performClick();
		Screens.awaitStarted(RegistrationFinishedActivity.class);

		String userId = UserProvider.loadLocalUser(resolver).getUserId();
		// Two devices now belong to the user on the server: Phone A and this one.
		assertEquals(2, java.util.Collections.frequency(server.deviceOwners.values(), userId));
		assertEquals("eve's device", server.devices.get(DeviceProvider.getDevice(resolver).getDeviceId()).getString("name"));
		assertRestorePending();
	}

	@Test
	public void aReplaceKeepsTheDeviceIdTheServerGave() throws Exception {
		String serverId = null;
		UpdateDeviceRegistrationActivity update = openWithDeviceOnAccount("fay@example.com");
		// Finds the server's id for Phone A, the only device of this account at this point.
		for (String id : server.devices.keySet()) {
			JSONObject device = server.devices.get(id);
			if (server.users.get(server.deviceOwners.get(id)).getString("email").equals("fay@example.com")) {
				serverId = device.getString("device_id");
			}
		}
		// The positive button takes the restore path: the field shows Phone A's name and the
		// existing server record is reused.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Phone A", ((EditText) update.findViewById(R.id.account_setup_device_name)).getText().toString());
		update.findViewById(R.id.create_device_button).performClick();
		Screens.awaitStarted(RegistrationFinishedActivity.class);

		assertEquals(serverId, DeviceProvider.getDevice(resolver).getDeviceId());
		// The owner still has exactly one device, so no new record was created.
		assertEquals(1, java.util.Collections.frequency(server.deviceOwners.values(), server.deviceOwners.get(serverId)));
		assertRestorePending();
	}

	@Test
	public void repliesStoredBeforeTheScreenWatchesAreSeen() throws Exception {
		UpdateDeviceRegistrationActivity update;
		// Inside this block, replies may be stored before the screen watches for them, and the
		// flow must still reach the finished screen; try-with-resources ends that mode when the
		// block exits.
		try (AutoCloseable fast = answerBeforeTheCallReturns()) {
			update = openWithDeviceOnAccount("gil@example.com");
			press(AlertDialog.BUTTON_POSITIVE);
			update.findViewById(R.id.create_device_button).performClick();
			Screens.awaitStarted(RegistrationFinishedActivity.class);
		}
		// The configuration and the system information still arrived even though their replies
		// came early.
		assertTrue(DeviceConfigurationProvider.load(resolver).isReady());
		assertNotNull(server.record(DeviceProvider.getDevice(resolver).getDeviceId(), "system_information"));
	}
}
