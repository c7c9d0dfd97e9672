/*
 * Abstract base for the app's fragment activities. It adds debug-gated logging, dialog and Crouton
 * helpers, an ActionBarCompat menu helper and optional single-pane hosting. onCreate reads the
 * debug flag, creates the helper, sets the Up target, hosts the single-pane fragment and fetches
 * the shared DatabaseHelper. While resumed, it observes the device's detail URI to refresh the
 * premium logo. onDestroy unbinds the view tree and releases the helper.
 */
package com.mirorix.vipre.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.resources.DrawableResources;
import com.mirorix.vipre.resources.IdResources;
import com.mirorix.vipre.resources.Layouts;
import com.mirorix.vipre.resources.MenuResources;
import com.mirorix.vipre.resources.Styles;
import com.mirorix.vipre.tracking.TrackedFragmentActivity;
import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.ErrorReports;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link android.support.v4.app.FragmentActivity} subclass with a default log tag
 * and debug-only logging.
 *
 */
public abstract class BaseFragmentActivity extends TrackedFragmentActivity {
    /**
     * Index passed to splitMenu in portrait; landscapeIndex is used in every other orientation.
     */
    protected int portraitIndex = 0;
    protected int landscapeIndex = 2;

    /**
     * Static and shared by every subclass and instance; null turns Up navigation off.
     */
    private static Class parentActivityClass = null;

    public static Class setParentActivityClass(Class v){
        parentActivityClass = v;
        return parentActivityClass;
    }

    private static final String TAG = "com.mirorix.vipre.ui.BaseFragmentActivity";
    private ActionBarCompat menuHelper;
    /**
     * Read from a boolean resource at the very start of onCreate; until then, every log method
     * writes nothing.
     */
    protected boolean debugEnabled;
    protected DatabaseHelper database = null;
    private ContentChangeListener observerListener = new ActivityStatusListener(this);
    private FragmentOrActivityContentObserver uriObserver;

    /**
     * Static, so listeners receive every instance's callbacks. The copy-on-write list lets a
     * listener be added or removed during a notification loop without a
     * ConcurrentModificationException.
     */
    private final static List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();

    public BaseFragmentActivity() {
    }

    /**
     * Use this method as a convenience replacement for the Log class.
     *
     * @param msg The message
     * @return this activity
     */
    public BaseFragmentActivity log(String msg) {
        // All four log methods return this for chaining and write only at debug level; log and
        // logException always use the class tag.
        if (this.debugEnabled) {
            Log.d(TAG, msg);
        }
        return this;
    }

    public BaseFragmentActivity logException(String msg, Throwable tr) {
        if (this.debugEnabled) {
            Log.d(TAG, msg, tr);
        }
        return this;
    }

    public BaseFragmentActivity logMessage(String tag, String msg) {
        if (this.debugEnabled) {
            Log.d(tag, msg);
        }
        return this;
    }

    public BaseFragmentActivity logMessageAndException(String tag, String msg, Throwable tr) {

        if (this.debugEnabled) {
            Log.d(tag, msg, tr);
        }
        return this;
    }

    public DatabaseHelper getDatabase() {
        return this.database;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledResult = super.onTouchEvent(event);

        return handledResult;
    }

    public AlertDialog createDialog(int titleResId, int bodyResId) {

        // Each dialog helper wraps this activity in the AlertDialog style theme before calling
        // DialogUtils.
        return DialogUtils.showInfoDialog(
                new android.view.ContextThemeWrapper(this, Styles.AlertDialog),
                titleResId,
                bodyResId,
                null);
    }

    public AlertDialog createDialog(int titleResId, int bodyResId, int iconResId) {
        return DialogUtils.showOkDialog(
                new android.view.ContextThemeWrapper(this, Styles.AlertDialog),
                titleResId,
                bodyResId,
                iconResId,
                null);
    }

    public AlertDialog createInfoDialog(String titleText, String bodyText) {
        return DialogUtils.showIconOkDialog(
                new android.view.ContextThemeWrapper(this, Styles.AlertDialog),
                android.R.drawable.ic_dialog_info,
                titleText,
                bodyText,
                null);
    }

    protected Fragment createSinglePaneFragment() {
        return null;
    }

    /**
     * Puts the intent's data URI under the _uri key, then all extras, into toFill, and creates a
     * Bundle when toFill is null. Extras are copied last, so an extra named _uri replaces the URI.
     * With a null intent, toFill is returned unchanged, possibly null.
     */
    public static Bundle mergeIntentExtras(Intent intent, Bundle toFill) {
        if (intent != null) {
            if (toFill == null)
                toFill = new Bundle();

            Uri data = intent.getData();
            if (data != null)
                toFill.putParcelable("_uri", data);

            if (intent.getExtras() != null)
                toFill.putAll(intent.getExtras());
        }
        return toFill;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuResources.default_menu_items, menu);
        // With the defaults, portrait passes 0 and landscape passes 2 to splitMenu.
        int currentDevicePos = 0;
        if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
            currentDevicePos = portraitIndex;
        } else{
            currentDevicePos = landscapeIndex;
        }

        return menuHelper.splitMenu(MenuResources.moreoverflow_menu_item, currentDevicePos,
                menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home with a parent class set starts the parent and returns true. Any other item returns
        // false only when neither the helper nor the framework handles it.
        boolean result = true;
        if (parentActivityClass != null && item.getItemId() == android.R.id.home) {
            Intent i = new Intent(this, parentActivityClass);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        else if (!menuHelper.showOverflow(item) && !super.onOptionsItemSelected(item))
            result = false;

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees the key first; the platform default runs only if it returns false.
        return menuHelper.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        menuHelper.populateMenu(savedInstanceState);
    }

    @Override
    protected void onResume() {
        ErrorReports.recordLifeCycle("onResume()", this);
        super.onResume();
        updatePremiumLogo();
        for (ActivityLifecycleListener listener : listeners)
            listener.onStop(BaseFragmentActivity.this);

        DeviceProvider device = DeviceProvider.getDevice(this.getContentResolver());
        // For device id 42 this observes DETAIL_URI/42. Each resume registers a fresh observer
        // that onPause unregisters, so the two calls must stay paired.
        Uri deviceUri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build();
        uriObserver = FragmentOrActivityContentObserver.registerObserver3(this,
                observerListener, deviceUri);
    }

    @Override
    protected void onPause()
    {
        ErrorReports.recordLifeCycle("onPause()", this);
        super.onPause();

        for (ActivityLifecycleListener listener : listeners)
            listener.onDestroy(BaseFragmentActivity.this);

        FragmentOrActivityContentObserver.unregisterObserver(uriObserver);
    }

    @Override
    protected void onDestroy() {
        ErrorReports.recordLifeCycle("onDestroy()", this);
        logMessage(TAG, "onDestroy - enter: class=" + getClass().getName());

        super.onDestroy();
        // Only the subtree under IdResources.root is cleaned; a layout without it only logs.
        View toplevel = this.findViewById(IdResources.root);
        if (toplevel != null)
            unbindDrawables3(toplevel);
        else
            logMessage(TAG,"root view not found!");
        for (ActivityLifecycleListener listener : listeners)
            listener.onStart(BaseFragmentActivity.this);

        // From here on, getMenuHelper returns null for this instance.
        menuHelper.release();
        menuHelper = null;

        // Only this reference is dropped; the shared DatabaseHelper is not closed here.
        this.database = null;

        // cancelAllCroutons clears every queued Crouton, not only this activity's.
        cancelCroutons();
        logMessage(TAG, "onDestroy - exit");
    }

    /**
     * Same depth-first walk as the fragment cleanup, except that backgrounds stay set and only
     * their callbacks are cleared. AdapterView children stay attached because AdapterView does not
     * support removeAllViews.
     */
    private void unbindDrawables3(View view)
    {

        Drawable drawable = view.getBackground();
        if (drawable != null) {
            logMessage(TAG,"unbindDrawables() - cleaning callback on view: " + view.toString());
            drawable.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                unbindDrawables3(((ViewGroup) view).getChildAt(i));

            if (!(view instanceof AdapterView<?>))
                ((ViewGroup) view).removeAllViews();
        }
    }

    protected ActionBarCompat getMenuHelper() {
        return menuHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.debugEnabled = this.getResources().getBoolean(BoolResources.debug);
        logMessage(TAG, "onCreate() - enter");

        ErrorReports.recordLifeCycle("onCreate()", this);
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        menuHelper = ActionBarCompat.create(this);
        if(parentActivityClass != null) {
            Intent parentIntent = new Intent(context, parentActivityClass);
            parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuHelper.setIntent(parentIntent);
        }
        // A subclass that returns a fragment gets the single-pane layout. With the default null,
        // the subclass sets its own content view.
        Fragment fragment = this.createSinglePaneFragment();
        if (fragment != null) {
            logMessage(TAG, "onCreate() - setContentView() - activity_singlepane_empty");

            setContentView(Layouts.activity_singlepane_empty);
            // The intent's data and extras are merged into any arguments the fragment already has,
            // and intent values win on equal keys.
            fragment.setArguments(mergeIntentExtras(this.getIntent(), fragment.getArguments()));

            // On first creation the fragment is added. On recreation, the restored fragment in
            // root_container is replaced by the new instance under the same tag, so only one
            // remains.
            if (savedInstanceState == null) {
                logMessage(TAG,"onCreate() - add single pane fragment");
                getSupportFragmentManager().beginTransaction()
                        .add(IdResources.root_container, fragment, "singlePaneFragmentTag").commit();
            } else {
                logMessage(TAG,"onCreate() - replace single pane fragment");
                getSupportFragmentManager().beginTransaction()
                        .replace(IdResources.root_container, fragment, "singlePaneFragmentTag").commit();
            }
        }

        this.database = DatabaseHelper.getInstance(context);

        for (ActivityLifecycleListener listener : listeners)
            listener.onCreate(BaseFragmentActivity.this, savedInstanceState);

        logMessage(TAG, "onCreate - exit");
    }   //end of onCreate()

    /**
     * Needs the helper from onCreate. For eligible devices, the home icon is swapped when the
     * helper has no action bar view, and below API 11 the helper's logo is set too. Nothing is
     * reverted for ineligible devices.
     */
    void updatePremiumLogo() {
        if(DeviceUtils.isDeviceEligible(getApplicationContext())){
            if(getMenuHelper().getActionBarView() == null) {
                ImageView logo = (ImageView) findViewById(android.R.id.home);
                if (logo != null) {
                    logo.setImageResource(DrawableResources.ic_action_logo_premium);
                }
            }
            if(Build.VERSION.SDK_INT < 11) {
                getMenuHelper().setLogo(DrawableResources.ic_action_logo_premium);
            }
        }
    }

    /**
     * Replaces any configuration on the crouton with one that sets only the duration in
     * milliseconds, then queues it for display.
     */
    public void showCrouton(Crouton crouton, int timeMillis){
    /* shows it */
        crouton.setConfiguration(new Configuration.Builder()
                .setDuration(timeMillis).build());
        crouton.show();
    }

    public void cancelCroutons(){
        Crouton.cancelAllCroutons();
    }

    public Crouton makeCrouton(String text, Style style, View view){
        // The view must be a ViewGroup or null; any other view makes the cast throw
        // ClassCastException.
        return Crouton.makeText(this, text, style, (ViewGroup) view);
    }

}
