/*
 * Binds each ThreatAttentionItem of the list to a row with an icon and text, reusing a recycled
 * row when one is given. Threat rows load the app's icon through the fragment and fall back to the
 * system alert icon. Attention rows show the attention icon and their title alone.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.ui.privacy.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the threats and attention items: a threat with its app's icon and its threat name, an
 * attention item with the attention icon.
 */
public class ThreatAttentionAdapter extends AppListAdapter {
    private final ScanDetailsThreatsAndAttentionListFragment fragment;
    private final Context context;

    public ThreatAttentionAdapter(ScanDetailsThreatsAndAttentionListFragment fragment, Context context, List items) {
        // The base adapter takes an ArrayList, so items must be one; any other List type fails
        // this cast.
        super(context, (ArrayList) items);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is no recycled row, so a new one is inflated. Recycled rows get
        // both their text and their icon overwritten below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_icon_text, parent, false);
        }
        ThreatAttentionItem item = (ThreatAttentionItem) getItem(position);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (item.hasPackage()) {
            Package pkg = item.getPackage();
            // Two lines: the app's name, then its threat name on the next line.
            text.setText(item.getTitle(context) + "\n" + pkg.getThreatName());
            Drawable appIcon = null;
            try {
                appIcon = fragment.loadAppIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // the app is gone: the threat keeps the alert icon
            }
            // A null icon and a missing app both end here with the alert icon, so a threat row
            // never keeps the icon of the recycled row it reused.
            if (appIcon != null) {
                icon.setImageDrawable(appIcon);
            } else {
                icon.setImageResource(android.R.drawable.ic_dialog_alert);
            }
        } else {
            text.setText(item.getTitle(context));
            icon.setImageResource(R.drawable.ic_attention);
        }
        return view;
    }
}
