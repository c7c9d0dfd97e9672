/*
 * Checks the dashboard grid on a restricted device: a configuration row with flag_enabled and
 * restricted set is inserted, a DashboardFragment is added to a host activity, and then a
 * restricted button and an unrestricted button are clicked.
 */
package com.mirorix.vipre.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.antivirus.AntivirusPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older dashboard grid: on a device whose configuration restricts it, the restricted features
 * carry their badge and show the restricted dialog; the others open.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void aRestrictedDeviceGetsTheDialogInsteadOfTheRestrictedFeatures() {
		Application context = RuntimeEnvironment.getApplication();
		ContentValues config = new ContentValues();
		config.put("flag_enabled", true);
		config.put("restricted", true);
		// Stored before the fragment exists, so the grid is checked as it first appears on a
		// restricted device.
		context.getContentResolver().insert(DeviceConfigurationProvider.LOCAL_URI, config);
		TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
		DashboardFragment grid = new DashboardFragment();
		// Fragment commits are asynchronous; idling the main looper runs this one so the
		// fragment's view exists.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commit();
		shadowOf(Looper.getMainLooper()).idle();

		// The badge field is read directly from the fragment.
		assertEquals(View.VISIBLE, grid.backupRestrictedBadge.getVisibility());
		// The backup button shows the restricted dialog and starts nothing.
		grid.getView().findViewById(R.id.home_btn_backup).performClick();
		assertEquals(context.getString(R.string.restricted_dialog_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(host).getNextStartedActivity());

		// Security is not restricted here, so it opens the antivirus settings.
		grid.getView().findViewById(R.id.home_btn_security).performClick();
		assertEquals(AntivirusPreferences.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
