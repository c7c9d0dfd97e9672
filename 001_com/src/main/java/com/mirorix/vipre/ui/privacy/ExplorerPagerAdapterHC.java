/*
 * Keeps one fragment per privacy-group page. instantiateItem reuses the fragment cached for a
 * position or creates one with any state saved when that position was last destroyed, while
 * destroyItem saves a fragment's state, clears its slot and removes it. Adds and removes between
 * startUpdate and finishUpdate gather in one transaction that finishUpdate commits and runs at
 * once. saveState and restoreState carry saved states and live fragments across a restart of the
 * pager's host.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapts {@link PrivacyListFragmentHC} instances into pages, one per privacy group, using
 * the platform fragment manager and saving the state of pages that are removed.
 * <p>
 * Use of this class is appropriate for SDK version 11 and higher. For previous SDK
 * versions, use the {@link ExplorerPagerAdapter} class.
 * 
 * @see PrivacyListFragmentHC
 * @see ExplorerPagerAdapter
 */
class ExplorerPagerAdapterHC extends PagerAdapter {
	final PrivacyExplorerFragmentHC explorer;
	private final FragmentManager fragmentManager;
	/**
	 * Open only during an update: begun by the first add or remove and set back to null by
	 * finishUpdate.
	 */
	private FragmentTransaction transaction = null;
	/**
	 * Both lists are indexed by page position and padded with nulls; savedStates holds destroyed
	 * pages' state, fragments the live page at each position.
	 */
	private final ArrayList savedStates = new ArrayList();
	private final ArrayList fragments = new ArrayList();
	private Fragment currentFragment = null;

	public ExplorerPagerAdapterHC(PrivacyExplorerFragmentHC explorerFragment, FragmentManager fragmentManager) {
		super();
		this.explorer = explorerFragment;
		this.fragmentManager = fragmentManager;
	}

	public Fragment createFragment(int index) {
		Fragment fragment = new PrivacyListFragmentHC(index, explorer);

		// Every page shares the delegate's arguments bundle; only the index given to the
		// constructor tells the pages apart.
		Bundle args = explorer.delegate.getArguments();
		fragment.setArguments(args);

		return fragment;
	}

	public ArrayList getFragments() {
		return fragments;
	}

	@Override
	public int getCount() {
		return explorer.groupNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return explorer.groupNames[position % explorer.groupNames.length].toUpperCase();
	}

	@Override
	public void startUpdate(View container) {}

	@Override
	public Object instantiateItem(View container, int position) {
		// If the fragment for the specified position has been instantiated
		// previously, then use it...

		if (fragments.size() > position) {
			Fragment existingFragment = (Fragment) fragments.get(position);

			if (existingFragment != null) {
				return existingFragment;
			}
		}
		
		// Start a transaction that finishUpdate() commits...
		
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}

		Fragment fragment = createFragment(position);

		if (savedStates.size() > position) {
			Fragment.SavedState fragmentSavedState = (Fragment.SavedState) savedStates.get(position);

			if (fragmentSavedState != null) {
				// Must happen before the fragment is added, since the platform accepts initial
				// state only for a fragment not yet added.
				fragment.setInitialSavedState(fragmentSavedState);
			}
		}

		// Pads so set() can reach the position, e.g. size 1 and position 3 add nulls at 1, 2 and 3
		// before slot 3 is filled.
		while (fragments.size() <= position) {
			fragments.add(null);
		}

		fragments.set(position, fragment);
		transaction.add(container.getId(), fragment);

		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		Fragment fragmentToRemove = (Fragment) object; // The fragment to remove

		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}

		while (savedStates.size() <= position) {
			savedStates.add(null);
		}

		// The state is captured before the remove so a later instantiateItem for this position can
		// restore it.
		savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragmentToRemove));
		fragments.set(position, null);

		transaction.remove(fragmentToRemove);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		
		if (fragment != currentFragment) {
			if (currentFragment != null) {
			}
			
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(View container) {
		if (transaction != null) {
			// Committing this way avoids an exception if the host has already saved its state;
			// executePendingTransactions then runs the adds at once so new fragments have views
			// when isViewFromObject checks them.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		
		// The result stays null when no page was ever destroyed and no fragment is live.
		if (savedStates.size() > 0) {
			state = new Bundle();
			Fragment.SavedState[] savedStateArray = new Fragment.SavedState[savedStates.size()];
			savedStates.toArray(savedStateArray);
			state.putParcelableArray("states", savedStateArray);
		}
		
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = (Fragment) fragments.get(i);
			
			if (fragment != null) {
				if (state == null) {
					state = new Bundle();
				}
				
				// Live fragments go in by reference under keys such as f2 for page 2, which
				// restoreState parses back.
				String key = "f" + i;
				fragmentManager.putFragment(state, key, fragment);
			}
		}
		
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] parcelableArray = bundle.getParcelableArray("states");
			savedStates.clear();
			fragments.clear();

			if (parcelableArray != null) {
				for (int i = 0; i < parcelableArray.length; ++i) {
					savedStates.add((Fragment.SavedState) parcelableArray[i]);
				}
			}

			Iterator iter = bundle.keySet().iterator();

			while (iter.hasNext()) {
				String key = (String) iter.next();

				// Only fragment keys start with f, so the states key is skipped; a key f2 gives
				// index 2.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					Fragment f = fragmentManager.getFragment(bundle, key);

					if (f != null) {
						while (fragments.size() <= index) {
							fragments.add(null);
						}

						fragments.set(index, f);
					}
					else {
						// A missing fragment leaves its slot null, so instantiateItem creates a
						// new one there.
						Log.w("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentHC", "Bad fragment at key " + key);
					}
				}
			}
		}
	}

}
