package com.mirorix.vipre.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.PremiumFooterController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.utils.ListFileStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A header-based preference activity. It binds PrivacyService and supplies per-category arguments
 * to its fragments.
 */
public class PrivacyExplorerPreferencesHC extends SlidingBasePreferenceActivity implements ArgumentsProvider
{
	private final PremiumFooterController activityDelegate = new PremiumFooterController(this);
	Bundle savedState;
	private boolean debug = false;
	Messenger serviceMessenger = null;
	/**
	 * Replies from the service arrive on this messenger and are handled by PreferencesHandler.
	 */
	final Messenger replyMessenger = new Messenger(new PreferencesHandler(this));
	private final ServiceConnection serviceConnection = new PreferencesServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		debug = getResources().getBoolean(R.bool.debug);

		logDebug("onCreate() - enter");
		// Must be requested before super.onCreate adds content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// Only a recreated activity has a state bundle. On a fresh start savedState stays null until
		// PrivacyService answers, and no category's pane is built before (switchToHeader).
		if(savedInstanceState != null)
		{
			savedState = savedInstanceState;
			logDebug("onCreate() - _bundle = savedInstanceState = " + savedState.toString());
		}
		activityDelegate.updateFooter();
		setProgressBarIndeterminateVisibility(false);
		// BIND_AUTO_CREATE starts the service if needed. The binding is held until unbindService
		// in onDestroy.
		bindService(new Intent(this, PrivacyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		logDebug("onCreate() - exit");
	}

	@Override
	public void onDestroy()
	{
		logDebug("onDestroy() - enter");
		super.onDestroy();
		unbindService(serviceConnection);
		logDebug("onDestroy() - exit");
	}

	@Override
	public void onPause()
	{
		logDebug("onPause() - enter");
		super.onPause();
		activityDelegate.onPause2();
		logDebug("onPause() - exit");
	}

	@Override
	public void onResume()
	{
		logDebug("onResume() - enter");
		super.onResume();
		activityDelegate.onResume2();
		logDebug("onResume() - exit");
	}

	@Override
	public void onBuildHeaders(List list)
	{
		logDebug("onBuildHeaders() - enter");
		loadHeadersFromResource(R.xml.privacy_explorer_preference_headers, list);
		logDebug("onBuildHeaders() - exit");
	}

	/**
	 * A category's pane reads the service's answer (argumentsFor), so none is built before it has
	 * come: PreferencesHandler then shows the first category.
	 */
	@Override
	public void switchToHeader(Header header)
	{
		if (savedState != null)
		{
			super.switchToHeader(header);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Return to the home screen when the action bar home item is selected
	    if (HomeFragmentActivity.class != null && item.getItemId() == android.R.id.home)
	    {
	        Intent intent = new Intent(this, HomeFragmentActivity.class);
	        // CLEAR_TOP clears activities above an existing home instance instead of stacking a
	        // new one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	    }
	    // Every item is reported as handled, whether or not it was the home item.
	    return true;
	}

	/**
	 * Provides the arguments for the preferences fragment for a given category
	 *
	 * @param category	The index of the category for which the arguments should be provided
	 * @return The bundle
	 */
	@Override
	public Bundle argumentsFor(int category)
	{
		Bundle bundle = new Bundle();
		// Without saved state the returned bundle is empty. Otherwise category must be a valid
		// index into PrivacyCategories.categoryKeys.
		if(savedState != null)
		{
			bundle.putInt(getString(R.string.category_bundle_key), category);
			// Saved state maps each category key to a file name. The list is reread from that file
			// on every call.
			String fileName = savedState.getString(PrivacyCategories.categoryKeys[category]);
			ArrayList list = new ArrayList();
	        (new ListFileStore(this)).fileToList(fileName, list);
			bundle.putParcelableArrayList(getString(R.string.list_bundle_key), list);
		}
		return bundle;
	}

	@Override
	public void logDebug(String tag, String message)
	{
		if(debug) Log.d(tag, message);
	}

	@Override
    public void logDebug(String message)
	{
		// Uses a fixed tag for single-argument messages.
		if(debug) Log.d("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferenceHC", message);
	}

	@Override
    public void logDebug(String tag, String message, Throwable t)
	{
		if(debug) Log.d(tag, message, t);
	}
}
