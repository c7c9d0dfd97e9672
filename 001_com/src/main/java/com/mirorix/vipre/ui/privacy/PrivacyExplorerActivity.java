/*
 * Shows one privacy category in a single pane. onCreate takes the category and a list either from
 * the launching intent, with the list read through ListFileStore from the named file, or from the
 * saved state after recreation. createSinglePaneFragment then hands both to a
 * PrivacyExplorerFragment as arguments. onSaveInstanceState writes the same two values, so a
 * recreated activity never reads the file again.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.utils.ListFileStore;

import java.util.ArrayList;

public class PrivacyExplorerActivity extends BaseFragmentActivity
{
	/**
	 * Category index; it is 0 when the intent carries no category extra.
	 */
	private int category;
	private ArrayList privacyList;

	@Override
	protected Fragment createSinglePaneFragment()
	{
		logMessage(PrivacyExplorerActivity.class.getName(), "onCreateSinglePane()");
		Bundle args = new Bundle();
		args.putInt(getString(R.string.category_bundle_key), category);
		// Uses the same keys as the intent and the saved state, so the fragment's delegate reads
		// one format whatever the source.
		args.putParcelableArrayList(getString(R.string.list_bundle_key), privacyList);
		PrivacyExplorerFragment explorer = new PrivacyExplorerFragment();
		explorer.setArguments(args);
		return explorer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logMessage(PrivacyExplorerActivity.class.getName(), "onCreate() - enter");
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			category = intent.getIntExtra(getString(R.string.category_bundle_key), 0);
			// The file name comes from the "privacyMapFile" extra; the list starts empty and is
			// passed to ListFileStore.fileToList with that name.
			String fileName = intent.getStringExtra("privacyMapFile");
			privacyList = new ArrayList();
            (new ListFileStore(this)).fileToList(fileName, privacyList);
		}
		else
		{
			category = savedInstanceState.getInt(getString(R.string.category_bundle_key));
			privacyList = savedInstanceState.getParcelableArrayList(getString(R.string.list_bundle_key));
		}

		// Both fields are set before this call, so any use the base class makes of
		// createSinglePaneFragment during onCreate already sees them.
		super.onCreate(savedInstanceState);
		logMessage(PrivacyExplorerActivity.class.getName(), "onCreate() - " + category);
		getMenuHelper().setTitle(null, 0);
		logMessage(PrivacyExplorerActivity.class.getName(), "onCreate() - exit");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the category and list under the keys onCreate reads back
		super.onSaveInstanceState(outState);
		outState.putInt(getString(R.string.category_bundle_key), category);
		outState.putParcelableArrayList(getString(R.string.list_bundle_key), privacyList);
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState)
	{
		logMessage(PrivacyExplorerActivity.class.getName(), "onPostCreate() - enter");
		super.onPostCreate(savedInstanceState);
		getMenuHelper().onStart();
		logMessage(PrivacyExplorerActivity.class.getName(), "onPostCreate() - exit");
	}
}
