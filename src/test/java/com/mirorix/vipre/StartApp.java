package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: no surefire pattern matches the name). Starts the app
 * from its launcher through the manifest's Application against the stand-in account server, follows
 * each activity that the one before starts, writes a PNG of every screen that stays open to
 * target/screens and prints its visible texts. With -Dregistered=true a user, device and device
 * configuration are first made through the providers, as registration makes them, so the start goes
 * on to home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends WithAccountServer {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("registered")) {
			registerUserAndDevice("ann@example.com");
			resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
			awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (int screen = 1; next != null && screen <= 10; screen++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
			if (!activity.isFinishing()) {
				View root = activity.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("   " + png);
				printTexts(root);
			}
			next = nextScreen();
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

	/** Lets the main thread run what the app posted and its background calls answer. */
	private static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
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
