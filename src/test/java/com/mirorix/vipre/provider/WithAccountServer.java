package com.mirorix.vipre.provider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.stubserver.AccountServer;
import com.mirorix.vipre.stubserver.Accounts;
import com.mirorix.vipre.task.AbstractTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of tests that run the app against the stand-in account server: starts and stops it, drops
 * the database after each test, waits for the app's background calls and registers a user and a
 * device through the providers as registration does.
 */
public abstract class WithAccountServer {
	protected static Accounts server;
	protected final Application context = RuntimeEnvironment.getApplication();
	protected final ContentResolver resolver = context.getContentResolver();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountServer.start().accounts;
	}

	@AfterClass
	public static void stopServer() {
		AccountServer.stop();
	}

	@After
	public void closeDatabase() throws Exception {
		TestDatabase.reset();
	}

	/**
	 * Runs what the main thread has queued until the condition holds, for up to thirty seconds.
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("not reached: " + what);
	}

	/**
	 * Has the app's server calls run on the thread that sends them until closed, so that each
	 * reply is stored before the call that sent it returns, as a fast server can make it.
	 */
	protected static AutoCloseable answerBeforeTheCallReturns() throws Exception {
		Field field = AbstractTask.class.getDeclaredField("EXECUTOR");
		field.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
		CountDownLatch held = new CountDownLatch(1);
		Runnable hold = () -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		executor.setMaximumPoolSize(1);
		await("the calls' only thread held", () -> {
			try {
				if (executor.getPoolSize() <= 1) {
					executor.execute(hold);
					return true;
				}
			} catch (RejectedExecutionException e) {
				// its one thread is still busy
			}
			return false;
		});
		executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		return () -> {
			executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
			executor.setMaximumPoolSize(Integer.MAX_VALUE);
			held.countDown();
		};
	}

	/**
	 * Waits until the URI gives count rows and none of them waits for the server.
	 */
	protected void awaitSynced(Uri localUri, int count) throws Exception {
		TestAccount.awaitSynced(resolver, localUri, count);
	}

	protected DeviceProvider registerUserAndDevice(String email) throws Exception {
		return TestAccount.register(context, email);
	}

	/**
	 * Makes the device premium as a store purchase does: the server keeps a purchase in force for
	 * it, and the app fetches the device again.
	 */
	protected void buyPremium(DeviceProvider device) throws Exception {
		synchronized (server) {
			server.list("", "products").add(new JSONObject().put("vendor_sku", "premium_year")
					.put("type", "subscription").put("duration_months", 12));
			server.list(device.getDeviceId(), "purchases").add(new JSONObject().put("purchase_token", "t1")
					.put("product_id", "premium_year").put("purchase_state", "PURCHASED")
					.put("purchase_time", System.currentTimeMillis()));
		}
		DeviceProvider.fetchDevice(resolver, device);
		await("premium device", () -> DeviceProvider.getDevice(resolver).isPremium());
	}

	/**
	 * Registers as registerUserAndDevice does and fetches the device's configuration.
	 */
	protected DeviceProvider registerWithConfiguration(String email) throws Exception {
		DeviceProvider device = registerUserAndDevice(email);
		resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		return device;
	}
}
