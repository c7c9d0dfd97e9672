package com.mirorix.vipre.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreRESTService;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The access-code wizard registers user and device through VipreRESTService and its record
 * observers.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardTest extends WithAccountServer {

	/** The action of the service intent started last; a bind is recorded as a start too. */
	private String lastStartedAction() {
		Intent intent;
		while ((intent = shadowOf(context).peekNextStartedService()) != null
				&& intent.getAction() == null) {
			shadowOf(context).getNextStartedService();
		}
		return intent == null ? null : intent.getAction();
	}

	@Test
	public void registerWithANameAndAnAccessCode() throws Exception {
		VipreRESTService service = Robolectric.setupService(VipreRESTService.class);
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName(context, VipreRESTService.class), service.onBind(new Intent()));

		RegistrationWizardActivity wizard = Robolectric.buildActivity(RegistrationWizardActivity.class).setup().get();
		assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
		((EditText) wizard.findViewById(R.id.enter_username_edittext)).setText("Ivy");
		((EditText) wizard.findViewById(R.id.enter_accesscode_edittext)).setText("K3Y-1");
		assertTrue(wizard.findViewById(R.id.next_button).isEnabled());
		wizard.findViewById(R.id.next_button).performClick();
		await("reply", () -> VipreRESTService.ACTION_REGISTER.equals(lastStartedAction()));

		Intent register = shadowOf(context).getNextStartedService();
		service.onStartCommand(register, 0, 1);
		await("reply", wizard::isFinishing);

		assertEquals(42, shadowOf(wizard).getResultCode());
		String userId = UserProvider.loadLocalUser(resolver).getUserId();
		assertEquals("Ivy", server.users.get(userId).getString("name"));
		String deviceId = DeviceProvider.getDevice(resolver).getDeviceId();
		assertEquals("Ivy device", server.devices.get(deviceId).getString("name"));
		assertTrue(DeviceConfigurationProvider.load(resolver).isReady());
		assertNotNull(server.record(deviceId, "build_information"));
		assertNotNull(server.record(deviceId, "system_information"));
	}
}
