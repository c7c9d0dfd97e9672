/*
 * Labels each privacy category preference from the latest scan results held by the owner reached
 * through the message handler. For each key in categoryKeys it reads a map file path and a count,
 * then finds the preference with the same key. That preference gets a title combining count and
 * category name, a summary, and an intent carrying the file path and category index. After the
 * loop over all seven categories it clears the owner's busy flag.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.mirorix.vipre.R;

/**
 * Fills in the title, summary and intent of each privacy category preference.
 */
class PrivacyPreferencesLoader implements Runnable {

    final PreferencesMessageHandler host;

    PrivacyPreferencesLoader(final PreferencesMessageHandler message_handler) {
        super();
        this.host = message_handler;
    }

    @Override
    public void run() {
        int category_index;
        // scanResults must hold a "sizes" Bundle with an int per category key, plus a string per
        // category key at the top level; a missing int reads as 0.
        Bundle sizes = this.host.owner.scanResults.getBundle("sizes");
        int category_count = PrivacyCategories.categoryKeys.length;
        for (category_index = 0; category_index < category_count; category_index++) {
            int title_resource;
            int summary_resource;
            String category_key;
            String category_file;
            int category_count2;
            Intent intent;
            category_key = PrivacyCategories.categoryKeys[category_index];
            category_file = this.host.owner.scanResults.getString(category_key);
            category_count2 = sizes.getInt(category_key);
            // Strings are chosen by position, so this chain must follow categoryKeys order; index
            // 6 and any higher index fall into the final branch and get the hardware strings.
            if (0 == category_index) {
                title_resource = R.string.preference_pe_track_location_title;
                summary_resource = R.string.preference_pe_track_location_summary;
            } else if (1 == category_index) {
                title_resource = R.string.preference_pe_personal_info_title;
                summary_resource = R.string.preference_pe_personal_info_summery;
            } else if (2 == category_index) {
                title_resource = R.string.preference_pe_access_messages_title;
                summary_resource = R.string.preference_pe_access_messages_summary;
            } else if (3 == category_index) {
                title_resource = R.string.preference_pe_access_accounts_title;
                summary_resource = R.string.preference_pe_access_accounts_summary;
            } else if (4 == category_index) {
                title_resource = R.string.preference_pe_access_phone_title;
                summary_resource = R.string.preference_pe_access_phone_summary;
            } else if (5 == category_index) {
                title_resource = R.string.preference_pe_cost_money_title;
                summary_resource = R.string.preference_pe_cost_money_summary;
            } else {
                title_resource = R.string.preference_pe_access_hardware_title;
                summary_resource = R.string.preference_pe_access_hardware_summary;
            }
            {
                Preference category;

                category = this.host.owner.findPreference(category_key);

                // The format string receives the count first and the localized title second.
                category.setTitle(String.format(this.host.owner.getString2(R.string.pe_title_format),
                        category_count2,
                        this.host.owner.getActivity().getString(title_resource)));
                category.setSummary(summary_resource);
                intent = new Intent("com.mirorix.vipre.intent.action.PRIVACY_EXPLORER");
                intent.putExtra("privacyMapFile", category_file);
                // The receiving screen gets the category as its index into categoryKeys, under the
                // same key PackageListController saves.
                intent.putExtra(this.host.owner.getString2(R.string.category_bundle_key), category_index);
                category.setIntent(intent);
            }
        }
        this.host.owner.setBusy(false);
        return;
    }
}
