/*
 * One row holds either a threat's Package or an attention type. Each constructor sets one and
 * leaves the other null, and hasPackage tells which kind a row is. getTitle gives the app's name
 * for a threat and a fixed string for each attention type.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.Context;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;

/**
 * One row of the threats and attention list: a threat found by a scan, or something the user
 * should do.
 */
public class ThreatAttentionItem {
    final ScanDetailsThreatsAndAttentionListFragment fragment;
    private final Package pkg;
    private final AttentionType type;

    ThreatAttentionItem(ScanDetailsThreatsAndAttentionListFragment fragment, Package pkg) {
        this.fragment = fragment;
        this.pkg = pkg;
        this.type = null;
    }

    ThreatAttentionItem(ScanDetailsThreatsAndAttentionListFragment fragment, AttentionType type) {
        this.fragment = fragment;
        this.pkg = null;
        this.type = type;
    }

    public boolean hasPackage() {
        return pkg != null;
    }

    public AttentionType getType() {
        return type;
    }

    public Package getPackage() {
        return pkg;
    }

    public String getTitle(Context context) {
        if (pkg != null) {
            return pkg.getFriendlyName();
        }
        // Reached only for attention items, whose constructor sets type; DEVICE_ADMIN takes the
        // default branch.
        switch (type) {
        case SCAN:
            return context.getString(R.string.attention_scan_title);
        case PASSWORD:
            return context.getString(R.string.attention_password_title);
        default:
            return context.getString(R.string.attention_device_admin_title);
        }
    }
}
