/*
 * Shows the packages of one privacy category in a ListView and opens the system app-details screen
 * for a clicked package. The package list lives in the Bundle handed to restoreState, so
 * restoreState with a non-null Bundle must come before onCreateView, refresh or saveState, which
 * all read it. onCreateView and refresh both drop packages whose APK is gone, sort the rest by
 * label and install a new AppListAdapter. For category 1 the adapter gets a filtered copy instead
 * of the full list.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirorix.vipre.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This controller shows the list of packages of a privacy category.
 */
public class PackageListController {

    private Context context;
    /**
     * Bundle supplied through restoreState; holds the package list under list_bundle_key and a
     * category under category_bundle_key.
     */
    private Bundle state;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Category index; the value 1 turns on system-app filtering in updateAdapter, and a restore
     * may replace it with the "position" entry.
     */
    private int category;
    private ListView listView;
    
    public PackageListController() {
    }
    
	public PackageListController(Context context,AdapterView.OnItemClickListener listener , int category) {
		this.context = context;
		this.itemClickListener = listener;
		this.category = category;
	}

    public void restoreState(Bundle args) {
        if (args != null) {
            state = args;
            // saveState writes the same "position" key back, so the category survives a save and
            // restore round trip.
            if (args.containsKey("position")) {
                category = args.getInt("position");
            }
        }
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.privacy_list_fragment, container, false);
        listView = ((ListView) result.findViewById(R.id.list));
        listView.setOnItemClickListener(itemClickListener );
        
        removeMissingPackages();
        updateAdapter();
        return result;
    }

    public void saveState(Bundle state) {
        state.putInt("position", category);
        // Category and list are copied from the Bundle given to restoreState, not from fields, so
        // the saved Bundle mirrors that state.
        state.putInt(context.getString(R.string.category_bundle_key), this.state.getInt(context.getString(R.string.category_bundle_key)));
        state.putParcelableArrayList(context.getString(R.string.list_bundle_key), this.state.getParcelableArrayList(context.getString(R.string.list_bundle_key)));
    }
    
    /**
     * Open the system details screen of the clicked on package.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast requires the adapter's items to be PackageInfo objects.
        final PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(position);
        openAppDetails(context, packageInfo.packageName);
    }

    public void refresh() {
        removeMissingPackages();
        updateAdapter();
        ((AppListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Remove all apps for list that are no longer installed. To avoid a ConcurrentModificationException,
     * iterate backwards and use index operations.
     *
     * @return true if any removed or the list is empty, false otherwise.
     */
    public boolean removeMissingPackages() {
        boolean result = true;
        final ArrayList<PackageInfo> paclist = state.getParcelableArrayList(context.getString(R.string.list_bundle_key));
        if (paclist.size() != 0) {
            boolean removed = false;
            // Walking from the end means removing index i only shifts entries already visited;
            // with three entries, removing index 2 leaves indices 0 and 1 in place for the next
            // steps.
            for (int i = paclist.size() - 1; i >= 0; i--) {
                final ApplicationInfo ai = paclist.get(i).applicationInfo;
                final boolean remove;
                // A missing ApplicationInfo or source path counts as uninstalled, as does a path
                // whose file no longer exists.
                if (ai == null || TextUtils.isEmpty(ai.sourceDir)) {
                    remove = true;
                } else {
                    final File sourceDir = new File(ai.sourceDir);
                    remove = !sourceDir.exists();
                }
                if (remove) {
                    paclist.remove(i);
                    removed = true;
                }
            }
            result = removed;
        }
        return result;
    }

    private void updateAdapter() {
        final ArrayList<PackageInfo> paclist = state.getParcelableArrayList(context.getString(R.string.list_bundle_key));
        // Sorting before filtering keeps the filtered copy in label order.
        Collections.sort(paclist, new PackageLabelComparator(this, context));
        ArrayList<PackageInfo> listToDisplay = new ArrayList<PackageInfo>();
        if (category == 1) {
            // system apps without an installer package are hidden
            PackageManager pm = context.getPackageManager();
            for (PackageInfo packageInfo : paclist) {
                final String installer = pm.getInstallerPackageName(packageInfo.packageName);
                // Only the /system/app/ prefix marks a system app here; such an app is kept when
                // getInstallerPackageName returns a non-empty name.
                if (packageInfo.applicationInfo.sourceDir.startsWith("/system/app/")) {
                    // this is a system app, only
                    // add if it has an installer
                    if (!TextUtils.isEmpty(installer)) {
                        listToDisplay.add(packageInfo);
                    }
                } else {
                    // this is not a system app,
                    // show always
                    listToDisplay.add(packageInfo);
                }
            }

        }
        // Category 1 shows the filtered copy; every other category shows the whole sorted list.
        listView.setAdapter(new AppListAdapter(context.getApplicationContext(), category == 1 ? listToDisplay : paclist));
    }

    /**
     * Open the details of a given application in system settings.
     *
     * @param context an activity or similar
     * @param packageName The target application package name
     */
    private void openAppDetails(Context context, String packageName) {
        final Intent i = new Intent();
        // SDK 9 and later use the public details action with a package URI such as
        // "package:com.example.app"; older releases need the explicit InstalledAppDetails
        // component with a release-specific extra name.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", packageName, null));
        } else {
            final String extra;
            if (android.os.Build.VERSION.SDK_INT == 8) { //v2.2
                extra = "pkg";
            } else { //v2.1 and older
                extra = "com.android.settings.ApplicationPkgName";
            }
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            i.putExtra(extra, packageName);
        }
        context.startActivity(i);
    }
}
