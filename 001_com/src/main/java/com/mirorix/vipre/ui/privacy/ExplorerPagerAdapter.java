package com.mirorix.vipre.ui.privacy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adapts {@link PrivacyListFragment} instances into pages, one per privacy group. Being a
 * {@link FragmentStatePagerAdapter}, it lets pages that are not in use be removed from the
 * support fragment manager.
 * 
 * @see PrivacyListFragment
 * @see ExplorerPagerAdapterHC
 */
class ExplorerPagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList fragments = new ArrayList();
	final PrivacyExplorerFragment explorer;

	public ExplorerPagerAdapter(PrivacyExplorerFragment fragment, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.explorer = fragment;
	}

	public ArrayList getFragments() {
		return fragments;
	}

	@Override
	public Fragment getItem(int index) {
		explorer.logMessage("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragment", "GroupsAdapter::getItem() - position = " + index);
		
		// A new fragment is built on every call. Every page gets the same argument bundle from the
		// explorer.
		Fragment fragment = new PrivacyListFragment(index, explorer);

		Bundle args = explorer.delegate.getArguments();
		fragment.setArguments(args);
		
		// Pads with nulls so that set() works when pages arrive out of order; index 3 first gives
		// [null, null, null, f].
		while (fragments.size() <= index) {
			fragments.add(null);
		}
		
		fragments.set(index, fragment);
		
		return fragment;
	}

	@Override
	public int getCount() {
		return explorer.groupNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The position is wrapped by the group count, so with seven groups position 8 gives the
		// second title.
		return explorer.groupNames[position % explorer.groupNames.length].toUpperCase();
	}
}
