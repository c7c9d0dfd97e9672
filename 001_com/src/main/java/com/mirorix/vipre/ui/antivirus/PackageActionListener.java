package com.mirorix.vipre.ui.antivirus;

/**
 * Host of a scan result that can show the threats a scan found.
 */
public interface PackageActionListener {
    void removePackage(long scanId);
}
