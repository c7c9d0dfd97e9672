/*
 * Static helpers that attach diagnostic data to the ACRA error reporter and send silent exception
 * reports. Each method fetches the reporter first and does nothing with it when ACRA is not
 * initialized. A bounded list of recent life-cycle events is kept in memory and written in full
 * into the LifeCycleStack custom field after each addition. User, device and configuration details
 * are stored as JSON strings under fixed keys.
 */
package com.mirorix.vipre.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class ErrorReports {
    /**
     * Holds at most 20 entries, oldest first, in a plain static list shared by all callers.
     */
    private static final List<LifeCycleEntry> lifeCycleStack = new ArrayList<LifeCycleEntry>();

	public static ErrorReporter getReporter() {
        ErrorReporter reporter = null;
        
        try {
        	reporter = ACRA.getErrorReporter();
        } catch(IllegalStateException ignore) {
        	// ACRA has not been initialized
        }

        return reporter;
    }

	public static void reportException(final Exception e) {
		final ErrorReporter reporter = getReporter();
		
		if(reporter != null) {
			// Sends a report for e while the app keeps running.
			reporter.handleSilentException(e);
		}
	}
	
    private static void updateLifeCycleData() {
        final ErrorReporter reporter = ErrorReports.getReporter();

        if(reporter != null) {
            final StringBuilder builder = new StringBuilder();
            LifeCycleEntry entry;

            // Walks from the newest entry back, so the field lists the latest event first, one
            // line per entry as "timestamp: message - className", wrapped in single quotes.
            for(int i = lifeCycleStack.size() - 1; i >= 0; i--) {
                entry = lifeCycleStack.get(i);

                builder.append(entry.timestamp + ": ");
                builder.append(entry.message + " - ");
                builder.append(entry.className + '\n');
            }

            reporter.putCustomData("LifeCycleStack", '\'' + builder.toString() + '\'');
        }
    }

	public static void recordLifeCycle(final String message, final Object o) {
        // Only the runtime class name of o is recorded, not o itself; a null o throws
        // NullPointerException.
        addLifeCycleEntry(message, o.getClass().getName());
    }

    public static void addLifeCycleEntry(final String message, final String obj) {
        final Date dt = new Date();

        // Trims to 19 entries before adding, so the list never exceeds 20; with 20 stored, the
        // oldest at index 0 is dropped.
        while(lifeCycleStack.size() >= 20) {
            lifeCycleStack.remove(0);
        }

        lifeCycleStack.add(new LifeCycleEntry(message, obj, dt));

        // The custom field is rebuilt only when ACRA is ready, but the entry is kept either way,
        // so later reports still include earlier events.
        ErrorReports.updateLifeCycleData();
    }

	public static void recordEnvironment(final String schemeServerAddress) {
        ErrorReports.putCustomData("vipremobile_environment", schemeServerAddress);
    }

	public static void putCustomData(final String key, final String value) {
		final ErrorReporter reporter = ErrorReports.getReporter();
		
		if(reporter != null) {
			reporter.putCustomData(key, value);
		}
	}

	public static void removeCustomData(final String key) {
		final ErrorReporter reporter = ErrorReports.getReporter();
		
		if(reporter != null) {
			reporter.removeCustomData(key);
		}
	}

	public static void recordLowMemory(final Object context) {
		final ErrorReporter reporter = ErrorReports.getReporter();
		
		if(reporter != null) {
			final LifeCycleEntry entry = new LifeCycleEntry(null, context.getClass().getName(), new Date());
			// Each call overwrites the previous value, so only the latest low-memory event and its
			// class are kept; no message is recorded.
			reporter.putCustomData("OnLowMemory", entry.timestamp + ": " + entry.className);
		}
    }

	public static void reportUserFromCursor(final Cursor cursor) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			// moveToFirst puts the cursor on its first row before loading; a null or empty cursor
			// stores a placeholder text instead.
			if(cursor != null && cursor.moveToFirst()) {
				reportUserDetail(UserProvider.loadFromCursor(cursor));
			} else {
				reporter.putCustomData("user_detail", "NO Rows Found in Table");
			}
		}
    }

	public static void reportUserFromResolver(final ContentResolver resolver) {
        // Unlike the cursor variant, no empty-result handling happens here; reportUserDetail does
        // the reporter check.
        ErrorReports.reportUserDetail(UserProvider.loadLocalUser(resolver));
	}

	public static void reportUserDetail(final UserProvider user) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			reporter.putCustomData("user_detail", user.toJsonString());
		}
    }

	public static boolean hasUserDetail() {
		final ErrorReporter reporter = ErrorReports.getReporter();
		boolean result = false;
		
		if(reporter != null) {
			// True whenever user_detail has been stored, including the no-rows placeholder.
			result = reporter.getCustomData("user_detail") != null;
		}
		
		return result;
	}

	public static void reportDeviceFromCursor(final Cursor cursor) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			if(cursor != null && cursor.moveToFirst()) {
				reportDeviceDetail(DeviceProvider.loadFromCursor(cursor));
			} else {
				reporter.putCustomData("device_detail", "NO Rows Found in Table");
			}
		}
	}

	public static void reportDeviceFromResolver(final ContentResolver resolver) {
		reportDeviceDetail(DeviceProvider.getDevice(resolver));
	}

	public static void reportDeviceDetail(final DeviceProvider device) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			reporter.putCustomData("device_detail", device.toJsonString());
		}
	}

	public static boolean hasDeviceDetail() {
		final ErrorReporter reporter = ErrorReports.getReporter();
		boolean result = false;

		if(reporter != null) {
			result = reporter.getCustomData("device_detail") != null;
		}

		return result;
	}

	public static void reportConfigFromCursor(final Cursor cursor) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			if(cursor != null && cursor.moveToFirst()) {
				reportConfigDetail(DeviceConfigurationProvider.loadFromCursor(cursor));
			} else {
				reporter.putCustomData("device_configuration", "NO Rows Found in Table");
			}
		}
	}

	public static void reportConfigFromResolver(final ContentResolver resolver) {
		reportConfigDetail(DeviceConfigurationProvider.load(resolver));
	}

	public static void reportConfigDetail(final DeviceConfigurationProvider config) {
		final ErrorReporter reporter = ErrorReports.getReporter();

		if(reporter != null) {
			reporter.putCustomData("device_configuration", config.toJsonString());
		}
	}
	
	public static boolean hasDeviceConfiguration() {
		final ErrorReporter reporter = ErrorReports.getReporter();
		boolean result = false;

		if(reporter != null) {
			result = reporter.getCustomData("device_configuration") != null;
		}

		return result;
	}

}
