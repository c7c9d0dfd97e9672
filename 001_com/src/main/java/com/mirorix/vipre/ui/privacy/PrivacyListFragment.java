/*
 * One page of PrivacyExplorerFragment: a list whose view, clicks and state are all handled by a
 * PackageListController made for this page's position. When resume finds that packages were
 * removed, it asks the parent Refreshable to refresh, and PrivacyExplorerFragment then refreshes
 * every attached page.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirorix.vipre.ui.BaseFragment;

public class PrivacyListFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener
{
	private int position;
	private PackageListController delegate;
	private Refreshable callback;

	/**
	 * Used when the framework recreates the fragment; position then stays 0 and callback stays
	 * null, so resume never calls back.
	 */
	public PrivacyListFragment()
	{

	}

	public PrivacyListFragment(int position, Refreshable callback)
	{
		this.position = position;
		this.callback = callback;
	}

	@Override
	public void onAttach(Activity activity)
	{
		logMessage(PrivacyListFragment.class.getName(), "onAttach() - enter");
		super.onAttach(activity);
		// Needs position, so a page made by the no-argument constructor gets page 0's controller.
		delegate = new PackageListController(activity, this, position);
		logMessage(PrivacyListFragment.class.getName(), "onAttach() - exit");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logMessage(PrivacyListFragment.class.getName(), "onCreate() - enter");
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
		{
			Bundle args = getArguments();
			if (args != null)
			{
				delegate.restoreState(args);
			}
		}
		else
		{
			// After recreation the controller reads back what saveState wrote.
			delegate.restoreState(savedInstanceState);
		}
		logMessage(PrivacyListFragment.class.getName(), "onCreate() - exit");
	}


	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        Bundle savedInstanceState)
    {
        logMessage(PrivacyListFragment.class.getName(), "onCreateView() - enter");

        View view = delegate.onCreateView(inflater, container, savedInstanceState);

        logMessage(PrivacyListFragment.class.getName(), "onCreateView() - exit");
        return view;
    }

	@Override
	public void onResume()
	{
		logMessage(PrivacyListFragment.class.getName(), "onResume()");
		super.onResume();
		// removeMissingPackages runs first, so packages are pruned even when there is no callback
		// to tell.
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
		logMessage(PrivacyListFragment.class.getName(), "onSaveInstanceState() - enter");
		delegate.saveState(outState);
		logMessage(PrivacyListFragment.class.getName(), "onSaveInstanceState() - exit");
	}

	public void refresh()
	{
		delegate.refresh();
	}
}
