/*
 * Checks the badge and click rules of the sliding menu with no server, writing the configuration
 * and device rows straight into the local providers. Before each test five rows are registered on
 * SlidingMenuAdapter, each pointing at a plain Android activity class; after it the test database
 * is reset. One test reads badges through a BadgedMenuAdapter before and after a premium device is
 * stored, the other clicks rows in a SlidingBasePreferenceActivity's menu with that device stored.
 */
package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AliasActivity;
import android.app.ExpandableListActivity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sliding menu's rule for premium features: which rows are badged PREMIUM or RESTRICTED, and
 * which rows a premium device may not open.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** The rows as the dashboard adds them; each target class stands for a feature screen. */
	@Before
	public void addRows() {
		// addItem is called on the class itself, so these rows are registered before any adapter
		// exists, and the adapters built later serve them at positions 0 to 4.
		SlidingMenuAdapter.addItem(0, R.string.home_btn_security, R.drawable.ic_title_home, Activity.class);
		SlidingMenuAdapter.addItem(1, R.string.home_btn_backup, R.drawable.ic_title_home, ListActivity.class);
		SlidingMenuAdapter.addItem(2, R.string.home_btn_activity_history, R.drawable.ic_title_home, PreferenceActivity.class);
		SlidingMenuAdapter.addItem(3, R.string.home_btn_lost_device, R.drawable.ic_title_home, ExpandableListActivity.class);
		SlidingMenuAdapter.addItem(4, R.string.home_btn_privacy_explorer, R.drawable.ic_title_home, AliasActivity.class);
	}

	@After
	public void closeDatabase() throws Exception {
		// Resetting drops the stored premium device and configuration, so they do not carry into
		// the next test.
		TestDatabase.reset();
	}

	/**
	 * Stores both a configuration with premium_license and premium_enabled set and a device whose
	 * license_type is premium; the RESTRICTED badges are expected with both present.
	 */
	private void storePremiumDevice() {
		ContentValues config = new ContentValues();
		config.put("premium_license", true);
		config.put("premium_enabled", true);
		resolver.insert(DeviceConfigurationProvider.LOCAL_URI, config);
		ContentValues device = new ContentValues();
		device.put("device_id", "d-1");
		device.put("license_type", "premium");
		resolver.insert(DeviceProvider.LOCAL_URI, device);
	}

	/**
	 * A row with no BadgeHolder tag has no badge and gives null.
	 */
	private static String badgeOf(BadgedMenuAdapter adapter, int position) {
		View row = adapter.getView(position, null, null);
		BadgeHolder holder = (BadgeHolder) row.getTag();
		return holder == null ? null : holder.badge.getText().toString();
	}

	@Test
	public void badgesFollowTheDevicesLicense() {
		BadgedMenuAdapter adapter = new BadgedMenuAdapter(RuntimeEnvironment.getApplication());
		assertNull(badgeOf(adapter, 0));
		for (int row = 1; row <= 4; row++) {
			assertEquals("PREMIUM", badgeOf(adapter, row));
		}

		// The same adapter is used before and after storing, so its getView must read the stored
		// data on each call for the badges to change.
		storePremiumDevice();
		assertNull(badgeOf(adapter, 0));
		// On a premium device rows 1 to 3 read RESTRICTED, row 4 loses its badge, and row 0 is
		// unbadged in both states.
		for (int row = 1; row <= 3; row++) {
			assertEquals("RESTRICTED", badgeOf(adapter, row));
		}
		assertNull(badgeOf(adapter, 4));
	}

	@Test
	public void premiumDeviceCannotOpenRestrictedRows() {
		storePremiumDevice();
		SlidingBasePreferenceActivity activity = Robolectric.buildActivity(SlidingBasePreferenceActivity.class).setup().get();
		ListView list = activity.menuList;

		// Row 1 is RESTRICTED: clicking it starts nothing and leaves the activity open.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Row 4 opens its target, passes its position 4 as SELECTED_MENU_POSITION and finishes the
		// current screen.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AliasActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("SELECTED_MENU_POSITION", -1));
		assertTrue(activity.isFinishing());
	}
}
