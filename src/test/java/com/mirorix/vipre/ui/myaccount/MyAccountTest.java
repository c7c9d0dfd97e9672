/*
 * Tests the My Account preference screens against the account server from WithAccountServer. Each
 * test first signs up and adds devices through the Screens helpers. Summaries are read as strings
 * through summary. Renaming calls the device name preference's change listener directly, the same
 * path the name dialog's OK takes. One test checks that an accepted name reaches both the server's
 * device record and the summary. Another checks that a name already used on the account is refused
 * with a dialog and the device is read again. The header form is checked on an xlarge landscape
 * configuration, where it runs in multi-pane mode.
 */
package com.mirorix.vipre.ui.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceActivity;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My Account: the account, device and subscription summary, and renaming the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends WithAccountServer {

	private static String summary(PreferenceActivity screen, String key) {
		// String.valueOf turns a null summary into the text "null" instead of throwing, so a
		// failed assertion still shows a readable value.
		return String.valueOf(screen.findPreference(key).getSummary());
	}

	/** What the name dialog's OK does with the typed name. */
	private static void rename(Preference name, String typed) {
		name.getOnPreferenceChangeListener().onPreferenceChange(name, typed);
	}

	@Test
	public void summaryAndRename() throws Exception {
		Screens.signUp("gus@example.com", "secret");
		Screens.addDevice("Gus's phone");
		String deviceId = DeviceProvider.getDevice(resolver).getDeviceId();

		MyAccountPreferences screen = Robolectric.buildActivity(MyAccountPreferences.class).setup().get();
		assertEquals("gus@example.com", summary(screen, "account_name"));
		assertEquals("Gus's phone", summary(screen, "device_name"));
		assertEquals(deviceId, summary(screen, "device_id"));
		// A freshly added device is on the free license, so both the mode and the renewal lines
		// must show the free texts.
		assertEquals(context.getString(R.string.free_license_text), summary(screen, "current_mode"));
		assertEquals(context.getString(R.string.free_renewal_format), summary(screen, "subscription"));

		rename(screen.findPreference("device_name"), "Gus's tablet");
		// Both sides must change: the server's device record and the screen's summary, the latter
		// only after the reply comes back.
		await("reply", () -> "Gus's tablet".equals(server.devices.get(deviceId).optString("name"))
				&& "Gus's tablet".equals(summary(screen, "device_name")));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void theHeaderScreenOpensTheAccountFragment() throws Exception {
		Screens.signUp("ida@example.com", "secret");
		Screens.addDevice("Ida's phone");

		PreferenceActivity screen = Robolectric.buildActivity(MyAccountPreferencesHC.class).setup().get();
		// Runs the posted main-thread work so the header's fragment is attached before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.onIsMultiPane());
		// In multi-pane mode, the first attached fragment is expected to be the account one,
		// opened without any click.
		PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
		assertEquals("ida@example.com", String.valueOf(fragment.findPreference("account_name").getSummary()));
	}

	@Test
	public void aRefusedNameShowsTheDialogAndTheDeviceIsReadAgain() throws Exception {
		Screens.signUp("hal@example.com", "secret");
		Screens.addDevice("Hal's tablet");
		// This device ends up as the second one, "Hal's phone", so renaming it to the first
		// device's name clashes with an existing name.
		Screens.addDevice("Hal's phone");

		MyAccountPreferences screen = Robolectric.buildActivity(MyAccountPreferences.class).setup().get();
		Preference name = screen.findPreference("device_name");
		rename(name, "Hal's tablet");
		// The refusal, then the device read again from the server.
		await("reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "200".equals(DeviceProvider.getDevice(resolver).getRestStatus())
				&& "Hal's phone".equals(DeviceProvider.getDevice(resolver).getName()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.device_name_invalid_input_existing_name), shadowOf(dialog).getMessage().toString());
		// The local name stays the old one, as read again from the server after the refusal.
		assertEquals("Hal's phone", DeviceProvider.getDevice(resolver).getName());
		assertEquals("Hal's phone", summary(screen, "device_name"));
	}
}
