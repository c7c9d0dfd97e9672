/*
 * Shows a privacy category as swipeable pages inside PrivacyExplorerActivity. Each lifecycle step
 * is passed to a PrivacyExplorerImpl, which also builds the view, and this fragment wires an
 * ExplorerPagerAdapter and a TitlePageIndicator onto that view's pager. The delegate's state comes
 * from the fragment arguments on first creation and from the saved bundle after recreation.
 * refresh walks the adapter's pages, so a change reported by one page reaches every attached page.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class PrivacyExplorerFragment extends BaseFragment implements Refreshable
{
	PrivacyExplorerImpl delegate;
	String[] groupNames;

	private ExplorerPagerAdapter pagerAdapterHc;

	@Override
	public void onAttach(Activity activity)
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onAttach() - enter");
		super.onAttach(activity);
		// Made here because onAttach runs before onCreate, and onCreate calls the delegate
		// straight away.
		delegate = new PrivacyExplorerImpl(activity);
		groupNames = activity.getResources().getStringArray(R.array.app_grouping);
		logMessage(PrivacyExplorerFragment.class.getName(), "onAttach() - exit");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onCreate() - enter");
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			Bundle args = getArguments();
			// Without arguments, onCreate3 is not called at all on a first creation.
			if (args != null)
			{
				delegate.onCreate3(args);
			}
		}
		else
		{
			// Holds what onSaveInstanceState2 wrote before the fragment was destroyed.
			delegate.onCreate3(savedInstanceState);
		}
		logMessage(PrivacyExplorerFragment.class.getName(), "onCreate() - exit");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	    Bundle savedInstanceState)
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onCreateView() - enter");

		// The returned view must contain the pager and indicator ids looked up below.
		View view = delegate.onCreateView2(inflater, container, savedInstanceState);
		ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        // The adapter gets this fragment as well as the fragment manager, and refresh later reads
        // its fragment list.
        pagerAdapterHc = new ExplorerPagerAdapter(this, getFragmentManager());
        pager.setAdapter(pagerAdapterHc);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) ((TitlePageIndicator) view.findViewById(R.id.indicator));
        // Binding the indicator to the pager keeps its titles in step with the visible page.
        titleIndicator.setViewPager(pager);

		logMessage(PrivacyExplorerFragment.class.getName(), "onCreateView() - exit");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onActivityCreated() - enter");
		super.onActivityCreated(savedInstanceState);
		delegate.onActivityCreated2(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onResume()");
		super.onResume();
		delegate.onResume3();
	}

	@Override
	public void onPause()
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onPause()");
		super.onPause();
		delegate.onPause3();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		logMessage(PrivacyExplorerFragment.class.getName(), "onSaveInstanceState()");
		delegate.onSaveInstanceState2(outState);
	}

	/**
	 * Valid only after onCreateView has set pagerAdapterHc. Null entries in the adapter's fragment
	 * list are skipped, and so are pages getItem has made but that are not attached yet.
	 */
	@Override
	public void refresh()
	{
		for (PrivacyListFragment fragment : (ArrayList<PrivacyListFragment>)pagerAdapterHc.getFragments())
		{
			if (fragment != null && fragment.isAdded())
			{
				fragment.refresh();
			}
		}
	}
}
