/*
 * Framework-fragment twin of PrivacyListFragment, used as a page of PrivacyExplorerFragmentHC. The
 * same PackageListController handles the view, clicks and saved state for this page's position. A
 * resume that removes packages asks the parent Refreshable to refresh every attached page. Logging
 * goes through log and is printed only when the debug resource is true.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirorix.vipre.R;

public class PrivacyListFragmentHC extends Fragment implements android.widget.AdapterView.OnItemClickListener
{
	private boolean debug = false;
	private int position;
	private PackageListController delegate;
	private Refreshable callback;

	public PrivacyListFragmentHC()
	{

	}

	/**
	 * callback is the Refreshable told when resume removes packages; a fragment rebuilt through
	 * the no-argument constructor has none and sits at position 0.
	 */
	public PrivacyListFragmentHC(int position, Refreshable callback)
	{
		this.position = position;
		this.callback = callback;
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Set before the first log call, so the entry message already follows the flag.
		debug = activity.getResources().getBoolean(R.bool.debug);
		log(PrivacyListFragmentHC.class.getName(), "onAttach() - enter");
		super.onAttach(activity);
		delegate = new PackageListController(activity, this, position);
		log(PrivacyListFragmentHC.class.getName(), "onAttach() - exit");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		log(PrivacyListFragmentHC.class.getName(), "onCreate() - enter");
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
		{
			Bundle args = getArguments();
			if (args != null)
			{
				// On a first creation the controller starts from the arguments, if there are any.
				delegate.restoreState(args);
			}
		}
		else
		{
			delegate.restoreState(savedInstanceState);
		}
		log(PrivacyListFragmentHC.class.getName(), "onCreate() - exit");
	}


	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        Bundle savedInstanceState)
    {
        log(PrivacyListFragmentHC.class.getName(), "onCreateView() - enter");

        View view = delegate.onCreateView(inflater, container, savedInstanceState);

        log(PrivacyListFragmentHC.class.getName(), "onCreateView() - exit");
        return view;
    }

	@Override
	public void onResume()
	{
		log(PrivacyListFragmentHC.class.getName(), "onResume()");
		super.onResume();
		// The controller prunes missing packages even when callback is null; only the parent
		// refresh is skipped.
		if (delegate.removeMissingPackages() && callback != null)
		{
			callback.refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		delegate.onItemClick(parent, view, position, id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		log(PrivacyListFragmentHC.class.getName(), "onSaveInstanceState() - enter");
		delegate.saveState(outState);
		log(PrivacyListFragmentHC.class.getName(), "onSaveInstanceState() - exit");
	}

	public void refresh()
	{
		delegate.refresh();
	}

	public void log(String tag, String message)
	{
		if(debug) Log.d(tag, message);
	}
}
