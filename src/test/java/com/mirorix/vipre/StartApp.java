package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.slidingmenu.lib.app.SlidingActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a test: no surefire pattern matches the name). Starts the app
 * from its launcher through the manifest's Application against the stand-in account server, follows
 * each activity that the one before starts, runs the services they start, writes a PNG of every
 * screen that stays open (and of a dialog it shows, and at the end of its sliding menu) to
 * target/screens and prints its visible texts. With -Dregistered=true a user, device and device
 * configuration are first made through the providers, as registration makes them, and the server's
 * ticker for the device is set, so the start goes on to home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends WithAccountServer {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("registered")) {
			DeviceProvider device = registerWithConfiguration("ann@example.com");
			// what the account server's ticker says to this device
			synchronized (server) {
				server.devices.get(device.getDeviceId()).put("ticker_message", "Go Premium: backup, lost device and activity monitor.")
						.put("ticker_action_text", "Upgrade").put("ticker_url", "http://127.0.0.1:28765/upgrade");
			}
			DeviceProvider.fetchDevice(resolver, device);
			await("the ticker", () -> DeviceProvider.getDevice(resolver).getTickerMessage() != null);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		int screen = 1;
		for (; next != null && screen <= 10; screen++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
			if (!activity.isFinishing()) {
				draw(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())));
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing() && dialog != drawnDialog) {
					drawnDialog = dialog;
					draw(dialog.getWindow().getDecorView(), new File(dir, String.format("%02d-%s-dialog.png", screen, type.getSimpleName())));
				}
			}
			next = nextScreen();
		}
		// the last screen's sliding menu, as the action bar's home button opens it
		if (activity instanceof SlidingActivityBase && !activity.isFinishing()) {
			((SlidingActivityBase) activity).showMenu();
			settle();
			System.out.println("== its sliding menu");
			draw(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s-menu.png", screen - 1,
					activity.getClass().getSimpleName())));
		}
	}

	/**
	 * The next activity of the app that was started; a request to the system (the permissions
	 * dialog, a link) is printed and granted as a user would.
	 */
	private Intent nextScreen() {
		Intent next;
		while ((next = shadowOf(context).getNextStartedActivity()) != null && next.getComponent() == null) {
			System.out.println("   (asks the system: " + next.getAction() + ")");
			String[] permissions = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			if (permissions != null) {
				shadowOf(context).grantPermissions(permissions);
			}
		}
		return next;
	}

	/** Writes a PNG of the window and prints its visible texts. */
	private static void draw(View root, File png) throws Exception {
		// lays out what changed since the last frame, as the next frame would
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   " + png);
		printTexts(root);
	}

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Dialog drawnDialog;

	/**
	 * Lets four seconds pass: the main thread runs what the app posted, the services it started take
	 * their commands, as Android would run them, and its background calls answer.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
				String name = started.getComponent().getClassName();
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
				}
				services.get(name).withIntent(started).startCommand(0, i);
			}
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   | " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
