/*
 * Adapter for a list of installed packages: each row shows the application label and icon of the
 * PackageInfo at that position, both loaded through the package manager of the given context. Rows
 * are recycled, and a ViewHolder kept in each row's tag spares repeating the view lookups.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.vipre.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getCount and getView see any later change to the caller's
     * list.
     */
    private final List items;

    public AppListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            // Inflated with no parent, so the layout params of the row's root are not applied.
            view = inflater.inflate(R.layout.list_item_icon_text, null);

            holder = new ViewHolder();
            holder.label = (TextView) 	view.findViewById(R.id.text);
            holder.icon = (ImageView) 	view.findViewById(R.id.icon);

            view.setTag(holder);
        
        } 
        else {
            holder = (ViewHolder)view.getTag();
        }

        // Every item must be a PackageInfo, or this cast fails.
        PackageInfo item = (PackageInfo) items.get(position);
        PackageManager pM = context.getPackageManager();
        
        holder.label.setText(item.applicationInfo.loadLabel(pM));

        Drawable icon = item.applicationInfo.loadIcon(pM);
        holder.icon.setImageDrawable(icon);

        return view;
    }
}
