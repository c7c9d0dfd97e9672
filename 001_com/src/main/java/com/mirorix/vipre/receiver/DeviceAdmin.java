/*
 * Device-admin receiver that keeps DeviceConfigurationProvider in step with the admin state and
 * password quality. It also drives a ReceiverCallback through a wrong-password countdown. The
 * listener and the attempt thresholds are static, so they survive across the separate receiver
 * instances the system creates per broadcast; setListener sets them and onPasswordFailed reads
 * them. requestAdmin and removeAdmin change the admin state, and the system reports the change
 * through onEnabled and onDisabled, which store it.
 */
package com.mirorix.vipre.receiver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.resources.StringResources;

import java.util.concurrent.TimeUnit;

/**
 * Device administration receiver: tracks the admin state and password events
 * and notifies a listener after repeated wrong passwords.
 */
public final class DeviceAdmin extends DeviceAdminReceiver {

	private static boolean initialized = false;
	
	//Listeners
	private static ReceiverCallback listener = null;
	
	/**
	 * Failure count at which the listener gets its final callbacks; alertAttempts is the earlier
	 * count at which it gets onStart.
	 */
	private static int maxFailedAttempts = 3;
	private static int alertAttempts = 2;
	/**
	 * Fallback counter, used only when the policy manager's count cannot be read; a successful
	 * password resets it.
	 */
	private static int failedAttempts = 0;
	
	public DeviceAdmin() {
		Log.d("DeviceAdmin", "in DeviceAdmin constructor");
	}
	
	// Add / Remove listener methods
	public static void setListener(ReceiverCallback listener, boolean add) {
		setListener(listener, add, 0);
	}
	
	/**
	 * Only a positive wrongAttempts with add true changes the thresholds: 5 gives max 5 and alert
	 * 4, 2 gives max 2 and alert 1, and 1 gives 1 and 1. Removing the listener keeps the
	 * thresholds. The two-argument overload passes 0, so it never changes them. wrongAttempts is
	 * unboxed only when add is true.
	 */
	public static void setListener(ReceiverCallback listener, boolean add, Integer wrongAttempts) {
		DeviceAdmin.listener = (add) ?listener :null;
		
		if(add && wrongAttempts > 0) {
			maxFailedAttempts = wrongAttempts;
			
			if(wrongAttempts > 2) {
				alertAttempts = wrongAttempts - 1;
			} else {
				alertAttempts = 1;
			}
		}
		Log.d("DeviceAdmin", String.format("Listener %s set to %b", (listener != null) ?listener.getClass().getSimpleName() :null, add));
	}
	
	public static boolean isAdminActive2(Context c) {
		ComponentName name = new ComponentName(c, DeviceAdmin.class);
		DevicePolicyManager mgr = (DevicePolicyManager)c.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		return mgr.isAdminActive(name);
	}
	
	public static void requestAdmin(final Activity activity) {
		final ComponentName componentName = new ComponentName(activity, DeviceAdmin.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);

		// The system prompt starts only when this component is not yet admin; the outcome arrives
		// later through onEnabled.
		if (!devicePolicyManager.isAdminActive(componentName)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(StringResources.device_admin_explanation));
			activity.startActivity(intent);
		}
	}
	
	public static void removeAdmin(Context c) {
		
		ComponentName name = new ComponentName(c, DeviceAdmin.class);
		DevicePolicyManager mgr = (DevicePolicyManager)c.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		if (mgr.isAdminActive(name)) {
			mgr.removeActiveAdmin(name);
		}
	}
	
	public static void setAdminEnabled(Activity activity, boolean enabled) {
		if (enabled) {
			requestAdmin(activity);
		}
		else {
			// Removal failures are only logged, so a caller turning admin off gets no error.
			try {
				removeAdmin(activity);
			} catch (Exception e) {
				Log.d("com.mirorix.vipre", "exception: ", e);
			}
		}
	}
	
	
	/**
	 * Password has been entered successfully, reset max time to 20 minutes.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		ComponentName componentName = intent.getComponent();
		
		DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		failedAttempts = 0;
		
		// hasGrantedPolicy needs API 11; when the force-lock policy is granted, the lock timeout
		// becomes 20 × 60 seconds, i.e. 1,200,000 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (dpm.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_FORCE_LOCK)) {
				dpm.setMaximumTimeToLock(componentName, TimeUnit.SECONDS.toMillis(20L * 60L));
			}
		}
	}
	
	/**
	 * Called when the user password has been entered incorrectly
	 */
	@Override
	public void onPasswordFailed(final Context context, final Intent intent) {
		Log.d("DeviceAdmin", "onPasswordFailed()");
		
		DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		int failed = 0;
		
		try {
			// The count comes from the policy manager; if that call throws a NullPointerException,
			// the static fallback counter is incremented and used instead.
			failed = policyManager.getCurrentFailedPasswordAttempts();
		} catch(NullPointerException e) {
			failedAttempts++;
			failed = failedAttempts;
		}
		
		Log.d("DeviceAdmin", String.format("Wrong password entered %d %s.", failed, (failed == 1) ?"time" :"times"));
		
		// Both checks test equality, so each fires on exactly one failure count. With max 3 and
		// alert 2, the second failure calls onStart; the third calls onFinish, onCancel, then
		// onResult(true) after a 500 ms pause; a fourth calls nothing. When alert equals max, e.g.
		// both 1, onStart runs before the final callbacks on the same failure.
		if(failed == alertAttempts && listener != null) {
			listener.onStart();
		}
		
		if(failed == maxFailedAttempts && listener != null) {
			listener.onFinish();
			
			listener.onCancel();
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			listener.onResult(true);
		}
	}
	
	//OnPasswordChange DeviceAdminReceiver
	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		Log.d("DeviceAdmin", "onPasswordChanged()");
		
		ComponentName componentName = intent.getComponent();
				
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		ContentResolver contentResolver = context.getContentResolver();
		
		DeviceConfigurationProvider deviceConfigurationProvider = DeviceConfigurationProvider.load(contentResolver);
		
		if (deviceConfigurationProvider.isPasswordCheckEnabled()) {
			// The stored flag is rewritten and saved only when the sufficiency reported by the
			// policy manager differs from it.
			boolean passwordSufficient = devicePolicyManager.isActivePasswordSufficient();
			
			if (passwordSufficient != deviceConfigurationProvider.isPasswordSufficient()) {
				deviceConfigurationProvider.setPasswordSufficient(passwordSufficient);
			
				deviceConfigurationProvider.save(contentResolver);
			}
		}
	}
	
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return context.getString(StringResources.disable_vipre_mobile_device_admin);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		applyConfiguration(context, false);
	}

	
	@Override
	public String toString() {
		return "DeviceAdmin" + "{" +
					"}";
	}

	@Override
	public void onEnabled(Context context, Intent intent) {		
		// Marks admin as enabled, then runs the same password-sufficiency sync as
		// onPasswordChanged.
		applyConfiguration(context, true);
		
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		ContentResolver contentResolver = context.getContentResolver();
	
		DeviceConfigurationProvider deviceConfigurationProvider = DeviceConfigurationProvider.load(contentResolver);
		
		if (deviceConfigurationProvider.isPasswordCheckEnabled()) {
			boolean passwordSufficient = devicePolicyManager.isActivePasswordSufficient();
			
			if (passwordSufficient != deviceConfigurationProvider.isPasswordSufficient()) {
				deviceConfigurationProvider.setPasswordSufficient(passwordSufficient);
			
				deviceConfigurationProvider.save(contentResolver);
			}
		}
	}
	
	/**
	 * Loads the configuration, sets the admin-enabled flag and returns the save result, which
	 * onEnabled and onDisabled both ignore.
	 */
	private int applyConfiguration(Context context, boolean enable) {
		ContentResolver contentResolver = context.getContentResolver();
		
		DeviceConfigurationProvider deviceConfigurationProvider = DeviceConfigurationProvider.load(contentResolver);
		
		deviceConfigurationProvider.setDeviceAdminEnabled(enable);
		
		return deviceConfigurationProvider.save(contentResolver);
	}
}
