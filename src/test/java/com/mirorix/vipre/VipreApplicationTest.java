/*
 * Starts VipreApplication through initializeApp after granting the permissions it reports missing,
 * except any that a test withholds. The effects are watched from outside. Crash reports are found
 * by polling the account server's crash_reports list. Application and premium services are judged
 * by whether their receivers are registered with the shadow application, and the contacts watch by
 * the content observers on the contacts URI. After each control broadcast the main looper is
 * idled, so the receivers it queued run before the check.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.receiver.ViprePackageActionReceiver;
import com.mirorix.vipre.utils.ErrorReports;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * The Application's start sequence, as the home screen runs it once the permissions are granted:
 * crash reports, and the application services it starts and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class VipreApplicationTest extends WithAccountServer {

	/**
	 * Withheld permissions stay denied, and every other missing permission is granted before
	 * initializeApp runs. For example, start(READ_CONTACTS) leaves the contacts unreadable.
	 */
	private VipreApplication start(String... withheld) {
		VipreApplication app = (VipreApplication) context;
		List<?> missing = app.getMissingPermissions();
		for (Object permission : missing) {
			// With no arguments the varargs array is empty, so start() grants everything that is
			// missing.
			if (!java.util.Arrays.asList(withheld).contains(permission)) {
				shadowOf(context).grantPermissions((String) permission);
			}
		}
		app.initializeApp();
		return app;
	}

	@Test
	public void aCrashReportReachesTheServer() throws Exception {
		start();
		ErrorReports.reportException(new IllegalStateException("reported on purpose"));
		await("the report", () -> {
			synchronized (server) {
				// Crash reports are listed under an empty device id, not under the registered
				// device.
				return !server.list("", "crash_reports").isEmpty();
			}
		});
		JSONObject report;
		synchronized (server) {
			report = server.list("", "crash_reports").get(0);
		}
		assertTrue(report.getString("STACK_TRACE").contains("reported on purpose"));
	}

	private boolean registered(Class<?> receiver) {
		// These are the receivers registered in code through the context; receivers declared in
		// the manifest are not counted.
		for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
			if (receiver.isInstance(wrapper.getBroadcastReceiver())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void servicesStopAlsoWhenContactsWereNeverWatched() throws Exception {
		registerWithConfiguration("services@example.com");
		// With READ_CONTACTS withheld the contacts are never watched, yet the stop broadcast must
		// still remove the package receiver.
		start(Manifest.permission.READ_CONTACTS);
		assertTrue(registered(ViprePackageActionReceiver.class));

		context.sendBroadcast(new Intent("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES"));
		// Idling runs the broadcast delivery that is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(registered(ViprePackageActionReceiver.class));
	}

	/** A contacts restore stops watching the contacts while it writes them, and watches them again after. */
	@Test
	public void contactsAreWatchedAgainAfterARestore() throws Exception {
		registerWithConfiguration("contacts@example.com");
		start();
		// The order matters: unregister comes first and register last, so the contacts should end
		// up watched.
		for (String action : new String[] { "unregister", "register" }) {
			context.sendBroadcast(new Intent("com.caldabex.vipre.action.contacts." + action));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(shadowOf(context.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
	}

	/** A licence that lapses (DeviceObserver stops the premium services on each change) and is bought again. */
	@Test
	public void premiumServicesStopTwiceAndStartAgain() throws Exception {
		buyPremium(registerWithConfiguration("lapsed@example.com"));
		start();
		// The test waits until the device record with the bought licence is synced locally, so the
		// premium receiver can be registered.
		awaitSynced(DeviceProvider.LOCAL_URI, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(registered(DictionaryObserverReceiver.class));
		// The receiver must be absent after each STOP_STOP_SERVICES broadcast and present after
		// START_PREMIUM_SERVICES. The second stop runs on services that are already stopped.
		for (String action : new String[] { "STOP_STOP_SERVICES", "STOP_STOP_SERVICES", "START_PREMIUM_SERVICES" }) {
			context.sendBroadcast(new Intent("com.caldabex.vipre.action." + action));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(action.startsWith("START"), registered(DictionaryObserverReceiver.class));
		}
	}
}
