/*
 * Drives a page for one privacy category. onCreate3 takes the category index and the package list
 * from a saved bundle, onCreateView2 builds the header from them, and onSaveInstanceState2 writes
 * both back under the same resource keys, so the page can be rebuilt from its own saved state. The
 * remaining lifecycle methods only log.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.R;

import java.util.ArrayList;

public class PrivacyExplorerImpl {
	private final boolean debugEnabled;
	private final Context context;
	
	private Bundle arguments;
	/**
	 * Index 0 to 5 picks a matching text, any other value picks the hardware texts; Bundle.getInt
	 * gives 0 when the key is absent, which selects the first category.
	 */
	private int category;

	public PrivacyExplorerImpl(Context c) {
		context = c;
		debugEnabled = context.getResources().getBoolean(R.bool.debug);
	}

	public void onCreate3(Bundle savedState) {
		log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onCreate() - enter");
		
		// Cache the arguments provided and store the category key for this fragment
		
		if (savedState != null) {
			// arguments is set only here, so onCreateView2 and onSaveInstanceState2 expect this
			// call to have had a non-null bundle.
			category = savedState.getInt(context.getString(R.string.category_bundle_key));
			arguments = savedState;
		}
	}

	public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onCreateView() - enter");
		
		View layout = inflater.inflate(R.layout.privacy_explorer_fragment, container, false);
		
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView summary = (TextView) layout.findViewById(R.id.summary);
		
		// Determine the title and summary text for this category type...
		
		int titleId = 0; int summaryId = 0;
		
		if (0 == category) {
			titleId = R.string.preference_pe_track_location_title;
			summaryId = R.string.preference_pe_track_location_summary_2;
		}
		else if (1 == category) {
			titleId = R.string.preference_pe_personal_info_title;
			summaryId = R.string.preference_pe_personal_info_summery_2;
		}
		else if (2 == category) {
			titleId = R.string.preference_pe_access_messages_title;
			summaryId = R.string.preference_pe_access_messages_summary_2;
		}
		else if (3 == category) {
			titleId = R.string.preference_pe_access_accounts_title;
			summaryId = R.string.preference_pe_access_accounts_summary_2;
		}
		else if (4 == category) {
			titleId = R.string.preference_pe_access_phone_title;
			summaryId = R.string.preference_pe_access_phone_summary_2;
		}
		else if (5 == category) {
			titleId = R.string.preference_pe_cost_money_title;
			summaryId = R.string.preference_pe_cost_money_summary_2;
		}
		else {
			titleId = R.string.preference_pe_access_hardware_title;
			summaryId = R.string.preference_pe_access_hardware_summary_2;
		}
		
		// A missing list counts as zero apps.
		ArrayList list = arguments.getParcelableArrayList(context.getString(R.string.list_bundle_key));
		
		int size = 0;
		
		if (list != null) {
			size = list.size();
		}
		
		// The app count is the first format argument and the category title the second, e.g. size
		// 3 with the category's title; the whole result is then upper-cased.
		title.setText(String.format(context.getString(R.string.pe_title_format), size, context.getString(titleId)).toUpperCase());
		summary.setText(summaryId);

		return layout;
	}
	
	public void onActivityCreated2(Bundle savedInstanceState) {
		log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onActivityCreated() - enter");
	}
	
	public void onResume3() {
		log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onResume()");
	}
	
	public void onPause3() {
		log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onPause()");
	}
	
	public void onSaveInstanceState2(Bundle outState) {
    	log("com.mirorix.vipre.ui.privacy.PrivacyExplorerFragmentImpl", "onSaveInstanceState()");
		
		// The list is passed on as read from arguments, so a rebuilt page shows the same apps and
		// count.
		outState.putInt(context.getString(R.string.category_bundle_key), category);
		outState.putParcelableArrayList(context.getString(R.string.list_bundle_key), 
				arguments.getParcelableArrayList(context.getString(R.string.list_bundle_key)));
	}

	public Bundle getArguments() {
		return this.arguments;
	}
	
	/**
	 * The first argument is used as the log tag; messages are written only when the debug resource
	 * flag is true.
	 */
	public void log(String method, String message) {
    	if (debugEnabled) {
    		Log.d(method, message);
    	}
    }
}
