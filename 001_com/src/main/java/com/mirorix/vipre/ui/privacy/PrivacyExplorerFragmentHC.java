/*
 * Framework-fragment counterpart of PrivacyExplorerFragment that builds its view through a
 * PrivacyExplorerImpl and pages an ExplorerPagerAdapterHC behind a TitlePageIndicator. On first
 * creation its arguments hold only a category index, and the list bundle is fetched from the host
 * activity through ArgumentsProvider.argumentsFor. The host must implement that interface or
 * onAttach throws. Only onCreate, onCreateView and onSaveInstanceState reach the delegate; the
 * other lifecycle methods just call super and log. Logging goes through log, which prints nothing
 * unless the debug resource is true.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class PrivacyExplorerFragmentHC extends Fragment implements Refreshable
{
	private ExplorerPagerAdapterHC pagerAdapter;
	private ArgumentsProvider bundleSource;
	/**
	 * Read from a boolean resource in onAttach; until then log prints nothing.
	 */
	private boolean debug;
	PrivacyExplorerImpl delegate;
	String[] groupNames;

	@Override
	public void onAttach(Activity activity)
	{
		// Read before the first log call so that the entry message already follows the flag.
		debug = getResources().getBoolean(R.bool.debug);
		log(PrivacyExplorerFragmentHC.class.getName(), "onAttach() - enter");
		super.onAttach(activity);
		delegate = new PrivacyExplorerImpl(activity);
		try
		{
			bundleSource = (ArgumentsProvider)activity;
		}
		catch (ClassCastException e)
		{
			// Rethrown with the activity's text so the failing host appears in the message.
			throw new ClassCastException(activity.toString() + " must implement IPrivacyBundle");
		}
		groupNames = activity.getResources().getStringArray(R.array.app_grouping);
		log(PrivacyExplorerFragmentHC.class.getName(), "onAttach() enter");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		log(PrivacyExplorerFragmentHC.class.getName(), "onCreate() - enter");
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			Bundle args = getArguments();
			if (args != null)
			{
				int bundleIndex = args.getInt(getString(R.string.category_bundle_key));
				// For example, an index of 2 yields the bundle the activity builds for category 2.
				// If the activity has not yet had the service's answer, that bundle is empty.
				delegate.onCreate3(bundleSource.argumentsFor(bundleIndex));
			}
		}
		else
		{
			delegate.onCreate3(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	    Bundle savedInstanceState)
	{
		log(PrivacyExplorerFragmentHC.class.getName(), "onCreateView() - enter");

		View view = delegate.onCreateView2(inflater, container, savedInstanceState);
		ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        pagerAdapter = new ExplorerPagerAdapterHC(this, getFragmentManager());
        pager.setAdapter(pagerAdapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) ((TitlePageIndicator) view.findViewById(R.id.indicator));
        titleIndicator.setViewPager(pager);

		log(PrivacyExplorerFragmentHC.class.getName(), "onCreateView() - exit");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		log(PrivacyExplorerFragmentHC.class.getName(), "onActivityCreated() - enter");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		log(PrivacyExplorerFragmentHC.class.getName(), "onResume()");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		log(PrivacyExplorerFragmentHC.class.getName(), "onPause()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		log(PrivacyExplorerFragmentHC.class.getName(), "onSaveInstanceState()");
		// Written by the delegate and read back by onCreate3 when the fragment is recreated,
		// without going through argumentsFor.
		delegate.onSaveInstanceState2(outState);
	}

	/**
	 * Valid only after onCreateView has set pagerAdapter. Null fragment entries are skipped, and so
	 * are pages instantiateItem has made but that are not attached yet.
	 */
	@Override
	public void refresh()
	{
		for (PrivacyListFragmentHC fragment : (ArrayList<PrivacyListFragmentHC>)pagerAdapter.getFragments())
		{
			if (fragment != null && fragment.isAdded())
			{
				fragment.refresh();
			}
		}
	}

	public void log(String tag, String message)
	{
		if(debug) Log.d(tag, message);
	}
}
