package com.mirorix.vipre;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.resources.BoolResources;

/*
 * Contains commonly used attributes and methods in the subclasses
 */
public class BaseProviderObserver extends ContentObserver {

    private final String logTag;
    private boolean debugEnabled;
    protected final Context context;
    /**
     * Creates an observer that logs under the given tag when debugging is enabled.
     *
     * @param context the context
     * @param handler the handler
     * @param logTag the log tag
     */
    public BaseProviderObserver(
            Context context, Handler handler, String logTag) {
        super(handler);
        // Keeps the application context rather than the caller's, so the observer does not hold an
        // activity or service.
        this.context = context.getApplicationContext();
        // Read once here; log() writes nothing when the debug resource is false.
        debugEnabled = context.getResources().getBoolean(BoolResources.debug);
        this.logTag = logTag;
    }

    /**
     * Messages go to Log.d under the subclass's tag.
     */
    protected final void log(String message) {
        if (debugEnabled) {
            Log.d(this.logTag, message);
        }
    }

    protected final DeviceProvider getDeviceProvider() {
        return DeviceProvider.getDevice(context.getContentResolver());
    }

    protected final DeviceConfigurationProvider getDeviceConfigurationProvider() {
        return DeviceConfigurationProvider.load(context.getContentResolver());
    }

    protected final SubscriptionDataProvider getSubscriptionDataProvider() {
        return SubscriptionDataProvider.getSubscriptionData(context.getContentResolver());
    }

    protected final Context getContext() {
        return this.context;
    }
}
