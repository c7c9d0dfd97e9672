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

	/** The first service intent started with the action, among all the app has started. */
	private Intent startedService(String action) {
		for (Intent intent : shadowOf(context).getAllStartedServices()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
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
		await("reply", () -> startedService(VipreRESTService.ACTION_REGISTER) != null);

		// Each reply is stored before the call returns, so the service must watch before it calls.
		try (AutoCloseable fast = answerBeforeTheCallReturns()) {
			service.onStartCommand(startedService(VipreRESTService.ACTION_REGISTER), 0, 1);
			await("reply", wizard::isFinishing);
		}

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
