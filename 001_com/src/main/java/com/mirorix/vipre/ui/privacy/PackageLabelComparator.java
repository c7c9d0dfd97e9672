/*
 * Orders PackageInfo objects by user-visible application label, loading both labels through the
 * context's PackageManager on every comparison; PackageListController sorts its package list with
 * it before display.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

class PackageLabelComparator implements Comparator {

    final PackageListController owner;
    final PackageManager packageManager;

    public PackageLabelComparator(PackageListController owner, Context context) {
        super();
        this.owner = owner;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLabels((PackageInfo) o1, (PackageInfo) o2);
    }

    public int compareLabels(PackageInfo package1, PackageInfo package2) {
        final String label1 = package1.applicationInfo.loadLabel(packageManager).toString();
        final String label2 = package2.applicationInfo.loadLabel(packageManager).toString();
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zoo" sorts
        // before "alpha" because 'Z' (90) is less than 'a' (97).
        return label1.compareTo(label2);
    }
}
