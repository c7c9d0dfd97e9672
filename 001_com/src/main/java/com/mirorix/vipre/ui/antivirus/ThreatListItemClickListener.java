/*
 * Handles taps on the threats and attention list: attention items go to the fragment, and threat
 * items open a details dialog. The same object is that dialog's Ignore handler, so showThreat
 * stores the threat in shown before the dialog appears and onClick reads it back. Delete is
 * handled by a separate MalwareDeleteClickListener.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;

/**
 * A tap on an attention item does what it asks; a tap on a threat shows its details with Delete
 * and Ignore. Ignoring white-lists the threat.
 */
class ThreatListItemClickListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    final ScanDetailsThreatsAndAttentionListFragment fragment;
    /**
     * The threat whose dialog was opened last; Ignore acts on this one.
     */
    private Package shown;

    ThreatListItemClickListener(ScanDetailsThreatsAndAttentionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThreatAttentionItem item = (ThreatAttentionItem) parent.getItemAtPosition(position);
        if (item.hasPackage()) {
            showThreat(item.getPackage());
        } else {
            fragment.handleAttentionItem(item);
        }
    }

    void showThreat(Package threat) {
        // Must be set before the dialog shows, because the Ignore button reads it through onClick.
        shown = threat;
        Activity activity = fragment.getActivity();
        Drawable icon = null;
        try {
            icon = fragment.loadAppIcon(threat);
        } catch (PackageManager.NameNotFoundException e) {
            // no longer installed: the dialog keeps the app's own icon
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (icon != null) {
            builder.setIcon(icon);
        } else {
            builder.setIcon(R.drawable.ic_dialog_vipre);
        }
        builder.setTitle(threat.getFriendlyName());
        // The message fills the threat's name, type, level and file path into one string resource,
        // in that order.
        builder.setMessage(activity.getString(R.string.threat_details_text, threat.getThreatName(),
                threat.getThreatType(), threat.getThreatLevel(), threat.getAbsolutePath()));
        builder.setPositiveButton(R.string.alert_dialog_delete, new MalwareDeleteClickListener(activity, threat, activity.getApplicationContext()));
        builder.setNegativeButton(R.string.alert_dialog_ignore, this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // Ignore marks the threat as white-listed by its CRC32, then sends the malware-deleted
        // broadcast, so receivers that react to a deletion also react to an ignore.
        Package.setWhiteListed(activity, shown.getCrc32(), true);
        activity.sendBroadcast(new Intent("com.caldabex.vipre.MALWARE_DELETED"));
    }
}
