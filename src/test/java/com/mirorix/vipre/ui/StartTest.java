/*
 * Follows the program's start from the launcher intent. startUp builds the splash screen, idles
 * until it finishes, builds the startup stub from the intent the splash started, and returns what
 * the stub started next, plainly or for a result; the stub is kept in a field so tests can feed it
 * results. The tests check where a fresh or registered start leads, open each menu row, and drive
 * scans through deliver, which hands each started service intent to a single ScanService
 * controller and then runs the main looper's replies.
 */
package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.ui.antivirus.AntivirusSideAFragment;
import com.mirorix.vipre.ui.antivirus.ScanDetailsThreatsAndAttentionListFragment;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.registration.WelcomeActivity;
import com.mirorix.vipre.ui.utils.FirstScanPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start from its launcher: registration on a fresh install, home once a user and a
 * device are registered, home's sliding menu and its quick-scan toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithAccountServer {

	/**
	 * Set by startUp; later receiveResult calls go to this stub.
	 */
	private StartupStubFragmentActivity stub;

	/** Launches the app and returns the intent the startup stub hands on with. */
	private Intent startUp() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// The splash started the stub through the application context, so the intent is read from
		// the context's shadow.
		stub = Robolectric.buildActivity(StartupStubFragmentActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
		Intent next = shadowOf(stub).getNextStartedActivity();
		// The stub may start its next screen plainly or for a result; the welcome screen's result
		// is what the registration tests feed back.
		return next != null ? next : shadowOf(stub).getNextStartedActivityForResult().intent;
	}

	@Test
	public void freshInstallOpensTheWelcomeScreenAndAFinishedRegistrationHome() throws Exception {
		Intent welcome = startUp();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// The welcome screen must stay open while registration is pending.
		assertFalse(Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get().isFinishing());

		registerWithConfiguration("cy@example.com");
		// With registration done on the server, a result other than RESULT_CANCELED makes the stub
		// open home and finish.
		shadowOf(stub).receiveResult(welcome, 42, null);
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(stub).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stub.isFinishing());
	}

	@Test
	public void registrationLeftUnfinishedClosesTheApp() {
		Intent welcome = startUp();
		// A canceled registration starts nothing and closes the stub.
		shadowOf(stub).receiveResult(welcome, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(stub).getNextStartedActivity());
		assertTrue(stub.isFinishing());
	}

	@Test
	public void registeredStartOpensHomeWhoseMenuOpensEachFeature() throws Exception {
		// Registering before startUp sends the stub straight to home.
		registerWithConfiguration("ann@example.com");
		Intent home = startUp();
		assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
		HomeFragmentActivity activity = Robolectric.buildActivity(HomeFragmentActivity.class, home).setup().get();
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.banner_fragment));
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment));
		// the application services started: the build information went to the server
		awaitSynced(BuildInformationProvider.LOCAL_URI, 1);

		ListView list = ((SlidingBaseFragmentActivity) activity).menuList;
		// Starts from row 1; each clicked row must start its own targetClass, and only this
		// program's classes are also built to check they stay open.
		for (int row = 1; row < list.getCount(); row++) {
			Class<?> target = ((MenuItem2) list.getAdapter().getItem(row)).targetClass;
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(target.getName(), started.getComponent().getClassName());
			if (target.getName().startsWith("com.mirorix.vipre.")) {
				assertFalse(target.getName(), Robolectric.buildActivity(target.asSubclass(Activity.class), started).setup().get().isFinishing());
			}
		}
		assertFalse(activity.isFinishing());
	}

	/** The scan requests among the sent intents, as "action type". */
	private static List<String> scans(List<Intent> sent) {
		List<String> scans = new ArrayList<String>();
		for (Intent intent : sent) {
			String action = intent.getAction();
			if (action != null && (action.endsWith(".SCAN") || action.endsWith(".CANCEL_SCAN"))) {
				scans.add(action.substring(action.lastIndexOf('.') + 1) + " " + intent.getExtras().get("com.caldabex.vipre.extra.scanType"));
			}
		}
		return scans;
	}

	@Test
	public void homeStartsTheFirstScanFlipsToItsResultAndThenTheToggleStartsAQuickScan() throws Exception {
		registerWithConfiguration("bob@example.com");
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		ViewGroup sides = (ViewGroup) home.findViewById(R.id.frag_container);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof ScanDetailsThreatsAndAttentionListFragment);
		List<Intent> sent = new ArrayList<Intent>();
		// Up to 200 rounds of at least 50 ms each, until the first scan has stored its details.
		for (int i = 0; i < 200 && ScanDetails.getLatest(context) == null; i++) {
			deliver(sent);
		}
		// Home's first visit sends exactly one scan request, of type 3, and marks the first scan
		// as done.
		assertEquals(Arrays.asList("SCAN 3"), scans(sent));
		assertFalse(FirstScanPrefs.isFirstScanUnmarked(context));
		deliver(sent);
		// Advancing the main looper's clock by three seconds runs the delayed tasks that flip the
		// container to the scan result's side.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof AntivirusSideAFragment);
		assertEquals(1, sides.getChildCount());
		// home asked while that scan ran; now it is over, the toggle offers a scan again
		assertEquals(context.getString(R.string.scan_now_short), quickScanLabel(home));

		// The index where intents sent after the toggle's click begin; subList keeps the earlier
		// first-scan requests out.
		int scan = sent.size();
		shadowOf(home).clickMenuItem(R.id.actionbar_action_quickscan);
		for (int i = 0; i < 100 && scans(sent.subList(scan, sent.size())).isEmpty(); i++) {
			deliver(sent);
		}
		assertEquals(Arrays.asList("SCAN 3"), scans(sent.subList(scan, sent.size())));
		// the service stops itself, with that SCAN's start id or a later one, once the scan is over
		while (!sent.get(scan).getAction().endsWith(".SCAN")) {
			scan++;
		}
		for (int i = 0; i < 200 && shadowOf(scanService.get()).getStopSelfId() <= scan; i++) {
			deliver(sent);
		}
	}

	/** Home's first visit asks how definitions are updated; the mode picked and confirmed is kept. */
	@Test
	public void theDefinitionsUpdateModeChosenOnHomeIsKept() throws Exception {
		// Home's first visit opens the update-mode dialog; the second item is picked and
		// confirmed.
		registerWithConfiguration("dee@example.com");
		Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen mode must be synced before it is loaded and compared.
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertEquals(1, DeviceConfigurationProvider.load(resolver).getUpdateMode());
	}

	private static String quickScanLabel(HomeFragmentActivity home) {
		// Reads the quick-scan item's title from the options menu the shadow holds.
		return String.valueOf(shadowOf(home).getOptionsMenu().findItem(R.id.actionbar_action_quickscan).getTitle());
	}

	/**
	 * Created from the first ScanService intent and reused, so every command reaches the same
	 * service instance.
	 */
	private ServiceController<ScanService> scanService;

	/** Hands the started services' intents to the scan service, as Android would, and runs the replies. */
	private void deliver(List<Intent> sent) throws InterruptedException {
		// Drains all started services; intents for other services are only recorded in sent.
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
			sent.add(started);
			if (ScanService.class.getName().equals(started.getComponent().getClassName())) {
				if (scanService == null) {
					scanService = Robolectric.buildService(ScanService.class, started).create();
				}
				// The start id is sent's size after adding, so the intent at index k gets id k +
				// 1.
				scanService.withIntent(started).startCommand(0, sent.size());
			}
		}
		// The pause lets background work progress before the idle runs the replies it posted to
		// the main looper.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
