package com.mirorix.vipre.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreRESTService;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.Screens;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The access-code wizard registers user and device through VipreRESTService and its record
 * observers.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardTest extends WithAccountServer {
	private VipreRESTService service;
	private ActivityController<RegistrationWizardActivity> wizardController;

	/**
	 * The service's clients outlive it, so the wizard is closed, which takes its messenger off them.
	 */
	@After
	public void closeTheWizard() {
		wizardController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first service intent started with the action, among all the app has started. */
	private Intent startedService(String action) {
		for (Intent intent : shadowOf(context).getAllStartedServices()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** Binds the service, then fills in the wizard and sends it, which starts the registration. */
	private RegistrationWizardActivity sendTheWizard(String name, String code) throws Exception {
		service = Robolectric.setupService(VipreRESTService.class);
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName(context, VipreRESTService.class), service.onBind(new Intent()));

		wizardController = Robolectric.buildActivity(RegistrationWizardActivity.class).setup();
		RegistrationWizardActivity wizard = wizardController.get();
		assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
		((EditText) wizard.findViewById(R.id.enter_username_edittext)).setText(name);
		((EditText) wizard.findViewById(R.id.enter_accesscode_edittext)).setText(code);
		assertTrue(wizard.findViewById(R.id.next_button).isEnabled());
		wizard.findViewById(R.id.next_button).performClick();
		await("reply", () -> startedService(VipreRESTService.ACTION_REGISTER) != null);
		return wizard;
	}

	@Test
	public void registerWithANameAndAnAccessCode() throws Exception {
		RegistrationWizardActivity wizard = sendTheWizard("Ivy", "K3Y-1");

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

	@Test
	public void aBusyMainThreadStillRegistersOneDevice() throws Exception {
		RegistrationWizardActivity wizard = sendTheWizard("Zoe", "ACCESS-7731");
		service.onStartCommand(startedService(VipreRESTService.ACTION_REGISTER), 0, 1);
		// The main thread runs its queue only every 300 ms, so a step's insert and its reply are
		// both queued to its observer before the first is handled.
		await("reply", () -> {
			Thread.sleep(300);
			return wizard.isFinishing();
		});

		String userId = UserProvider.loadLocalUser(resolver).getUserId();
		assertEquals(1, Collections.frequency(server.deviceOwners.values(), userId));
	}
}
