/*
 * Shows the threats and attention items found by the latest scan as a list, and switches the
 * status area between that list, live scan progress and a summary of the last finished scan.
 * onCreateView binds the views and restores the saved flags. onResume rebuilds the list from
 * stored packages and the first-scan preferences, asks ScanService through a ResultReceiver
 * whether a scan is running, and replays the last progress bundle. Progress events arrive later
 * through handleScanProgress and update the flags firstScanInProgress and defsLoadingInProgress,
 * which populateItems reads. The shared items list backs the adapter, and each add or remove is
 * followed by notifyDataSetChanged so the ListView redraws.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.ui.utils.FirstScanPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This fragment is for displaying and interacting with a list of threats and
 * attention items.
 */
public class ScanDetailsThreatsAndAttentionListFragment extends
        UsesScanProgressBarFragment {

    static final String TAG = ScanDetailsThreatsAndAttentionListFragment.class
            .getCanonicalName();

    // Views shown when no threats or attention items exist
    View scannedDetailsLayout;

    private ListView list;

    /**
     * Holds ThreatAttentionItem objects: package items and package-less attention items such as
     * SCAN. It is null until onCreateView, and populateItems clears and refills it on every
     * resume.
     */
    List items = null;

    TextView appStatusText;
    ImageView appStatusIcon;
    TextView statusText;

    private TextView scannedTypeDetails;
    private TextView scannedDetails;
    private View definitionsLabel;
    private TextView definitionsDetails;
    private TextView scanDateLabel;
    private TextView scanDateDetails;
    private View scanDateLabelTr;
    private TextView scanDateDetailsTr;

    TextView threatsFoundScanInProgress;
    TextView threatsFoundDetailText;

    /**
     * Last count passed to showScanProgress. It is saved with the instance state and reused when
     * the service reports a running scan after a resume.
     */
    long itemsScanned;

    /**
     * Set by progress codes 1 and 4 and cleared by 2 and 3. While true, populateItems does not
     * offer the first-scan item.
     */
    boolean firstScanInProgress = false;
    /**
     * Set by progress code 7 and cleared by codes 1 to 4. While true, it also keeps the first-scan
     * item out of the list.
     */
    private boolean defsLoadingInProgress = false;

    /**
     * Extras of the most recent progress event. They are saved in the instance state and replayed
     * by restoreProgress so the screen can rebuild its progress state after recreation.
     */
    private Bundle extraBundle = null;

    private PackageManager packageManager;

    /**
     * Definitions text worked out on the first showScanProgress call that needs it, then reused on
     * later calls.
     */
    private String defsSummary;

    /**
     * While true, populateItems skips the first-scan item and setScanProgressVisible(false) works
     * out the outcome from ScanDetails. refreshScanState clears it.
     */
    private boolean noScanYet;

    /**
     * Passes the progress-bar container id to the superclass and records whether no scan has been
     * seen yet.
     */
    public ScanDetailsThreatsAndAttentionListFragment(boolean noScanYet) {
        super(R.id.scan_progressbar_fragment_container_sideB);
        this.noScanYet = noScanYet;
    }

    /**
     * Android recreates fragments through this constructor, so noScanYet starts false here and is
     * restored from the saved state in onCreateView.
     */
    public ScanDetailsThreatsAndAttentionListFragment() {
        super(R.id.scan_progressbar_fragment_container_sideB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logMessage(TAG, "onCreateView()");

        View content = inflater.inflate(
                R.layout.fragment_details_threats_and_attention_list,
                container, false);

        appStatusText = (TextView) content.findViewById(R.id.app_status_text);
        appStatusIcon = (ImageView) content.findViewById(R.id.app_status_icon);
        statusText = (TextView) content.findViewById(R.id.scan_status_text);

        scannedDetailsLayout = content
                .findViewById(R.id.scanned_details_layout);
        scannedTypeDetails = (TextView) content
                .findViewById(R.id.scanned_type_details);

        scannedDetails = (TextView) content.findViewById(R.id.scanned_details);

        definitionsLabel = content.findViewById(R.id.definitions_details_label);
        definitionsDetails = (TextView) content
                .findViewById(R.id.definitions_details);

        scanDateLabelTr = (TextView) content.findViewById(R.id.scandate_label_tr);
        scanDateDetailsTr = (TextView) content.findViewById(R.id.scandate_details_tr);

        scanDateLabel = (TextView) content.findViewById(R.id.scandate_label);
        scanDateDetails = (TextView) content
                .findViewById(R.id.scandate_details);

        threatsFoundScanInProgress = (TextView) content
                .findViewById(R.id.threats_found_scan_in_progress);
        threatsFoundDetailText = (TextView) content
                .findViewById(R.id.threats_found_detail_text);

        list = (ListView) content.findViewById(R.id.list);
        list.setHeaderDividersEnabled(true);
        list.setDivider(this.getResources()
                .getDrawable(R.drawable.default_list_divider));

        // Single choice mode lets the list keep one row selected.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A fresh list per view; populateItems fills it in onResume.
        items = new ArrayList<ThreatAttentionItem>();

        // These keys must match the ones written in onSaveInstanceState, or the restored values
        // fall back to their defaults.
        if (savedInstanceState != null) {
            this.noScanYet = savedInstanceState.getBoolean("noScanYetValue",
                    false);
            this.itemsScanned = savedInstanceState.getLong("itemsScannedValue",
                    0);
            this.firstScanInProgress = savedInstanceState.getBoolean(
                    "firstScanInProgress", false);
            this.defsLoadingInProgress = savedInstanceState.getBoolean(
                    "defsLoadingInProgress", false);
            this.extraBundle = savedInstanceState.getBundle("bundle");
        }

        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logMessage(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // progressFragment belongs to the superclass; resetting it starts the progress display
        // fresh for the new activity.
        if (progressFragment != null) {
            progressFragment.reset();
        }
        // Cached for loadAppIcon, which would fail on null if called before this point.
        packageManager = getActivity().getPackageManager();
    }

    @Override
    public void onResume() {
        logMessage(TAG, "onResume()");
        super.onResume();

        // itemCount is passed along, but the label only needs the latest ScanDetails.
        int itemCount = Package.countLatestPackages(getActivity()
                .getApplicationContext());
        this.showScanDateTimeLabel(itemCount);

        // The list must be rebuilt before queryScanInProgress, because the asynchronous reply
        // reads items.size(). restoreProgress runs last so replayed progress acts on the fresh
        // list.
        populateItems();
        // The listener is attached here and removed in onPause, so clicks are ignored while the
        // fragment is not in the foreground.
        list.setOnItemClickListener(new ThreatListItemClickListener(this));

        queryScanInProgress();

        restoreProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("noScanYetValue", this.noScanYet);
        outState.putLong("itemsScannedValue", this.itemsScanned);
        outState.putBoolean("firstScanInProgress", this.firstScanInProgress);
        outState.putBoolean("defsLoadingInProgress", this.defsLoadingInProgress);
        // extraBundle may be null; restoreProgress then does nothing.
        outState.putBundle("bundle", this.extraBundle);
    }

    @Override
    public void onPause() {
        logMessage(TAG, "onPause()");
        super.onPause();
        list.setOnItemClickListener(null);
    }

    /**
     * Rebuilds the list: one item per stored package, then possibly the first-scan item. Example:
     * two packages, first scan needed and pending, all three flags false, gives three rows.
     */
    private void populateItems() {
        items.clear();
        // Add any items that were in the database
        List packages = loadPackages();
        for (Package pkg : (List<Package>) packages) {
            items.add(new ThreatAttentionItem(this, pkg));
        }

        // Add any items that are not in the database and not in progress to the
        // UI
        Context applicationContext = getActivity().getApplicationContext();
        // All four conditions must hold; a scan in progress, definitions still loading or
        // noScanYet each hide the item.
        if (FirstScanPrefs.needsFirstScan(applicationContext)
                && !firstScanInProgress && !defsLoadingInProgress
                && !noScanYet) {

            if (FirstScanPrefs.isFirstScanPending(applicationContext)) {
                items.add(new ThreatAttentionItem(this, AttentionType.SCAN));
            }
        }

        // A new adapter is set on each rebuild, so later notifyDataSetChanged calls go to this
        // adapter.
        list.setAdapter(new ThreatAttentionAdapter(this, getActivity(), items));

    }

    /**
     * Acts only on items without a package; package items are ignored here. SCAN starts a scan,
     * PASSWORD opens the system password screen, DEVICE_ADMIN asks for admin rights, and other
     * types show their title in a toast.
     */
    void handleAttentionItem(ThreatAttentionItem item) {
        if (!item.hasPackage()) {
            switch (item.getType()) {
            case SCAN:
                // Only the toast differs between the two branches, based on whether a definitions
                // version is known. The scan request below is sent either way.
                if (checkIfScanInProgress()) {
                    Toast.makeText(getActivity(),
                            R.string.attention_quickscan_started,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Clears the list, including the SCAN row just tapped, and shows the
                    // initiating text before any progress arrives.
                    this.showInitialScanState();
                    Toast.makeText(getActivity(),
                            R.string.attention_download_started,
                            Toast.LENGTH_SHORT).show();
                }
                // Start the first scan.
                Intent intent = new Intent(getActivity(), ScanService.class)
                        .setAction("com.caldabex.vipre.action.SCAN").putExtra(
                                "com.caldabex.vipre.extra.scanType",
                                3);
                getActivity().startService(intent);
                break;
            case PASSWORD:
                Intent passwordIntent = new Intent(
                        DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                // Set so the password activity can start in a task of its own.
                passwordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(passwordIntent);
                break;
            case DEVICE_ADMIN:
                // Show the strings/prompt user to activate Device Admin
                DeviceAdmin.requestAdmin(getActivity());
                break;
            // Fallback for attention types with no action; the title is looked up through the
            // application context.
            default:
                Toast.makeText(
                        getActivity(),
                        "Attention item: "
                                + item.getTitle(getActivity()
                                        .getApplicationContext()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the device record holds a non-empty definitions version; ScanService is
     * not asked. Callers use it to choose between "scan" and "loading definitions" messages.
     */
    final boolean checkIfScanInProgress() {
        boolean result = !TextUtils.isEmpty(DeviceProvider.getDevice(
                getActivity().getContentResolver()).getBdefsVersion());
        return result;
    }

    /**
     * Empties the list and hides the app status row so that only the initiating text shows. The
     * adapter is notified so the list redraws empty.
     */
    private void showInitialScanState() {

        items.clear();
        ((ThreatAttentionAdapter) list.getAdapter()).notifyDataSetChanged();

        appStatusIcon.setVisibility(View.GONE);
        appStatusText.setVisibility(View.GONE);

        statusText.setText(R.string.initiating_first_scan);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks ScanService whether a scan is running. The reply reaches the ResultReceiver, whose
     * Handler is created on the calling thread, so onReceiveResult runs on the UI thread that
     * called onResume.
     */
    private void queryScanInProgress() {
        Intent intent = new Intent(getActivity(), ScanService.class)
                .setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS");
        intent.putExtra("com.caldabex.vipre.extra.resultReceiver",
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode,
                            Bundle resultData) {

                        // The reply can arrive after the fragment has been detached; without this
                        // check getResources and the views would be used with no activity.
                        if (getActivity() != null) {
                            logMessage(TAG,
                                    "onResume onReceiveResult() - resultCode="
                                            + ScanStatusNames
                                                    .statusName(resultCode));

                            // If the extras lack a scan type, 7 is used, which showScanType labels
                            // as the ap scan type. itemsScanned is the value saved before
                            // recreation.
                            if ((resultData != null)
                                    && isScanRunning(resultCode, resultData)) {
                                int type = resultData.getInt(
                                        "com.caldabex.vipre.extra.scanType",
                                        7);
                                showScanProgress(type, itemsScanned);
                            } else {
                                // A non-empty list replaces the scan details with the app status
                                // row.
                                if (items.size() != 0) {

                                    // If any row wraps a package, the icon and text are made
                                    // visible as they are. If every row is a package-less
                                    // attention item, they are switched to the attention icon and
                                    // text.
                                    if (hasDismissedItem()) {
                                        appStatusIcon.setVisibility(View.VISIBLE);
                                        appStatusText.setVisibility(View.VISIBLE);
                                    } else {
                                        appStatusIcon.setImageDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.ic_attention));
                                        appStatusIcon.setVisibility(View.VISIBLE);
                                        appStatusText.setText(R.string.attention);
                                        appStatusText.setVisibility(View.VISIBLE);
                                    }
                                    scannedDetailsLayout.setVisibility(View.GONE);
                                    statusText.setVisibility(View.GONE);
                                    // The text is set while hidden, so it is ready when another
                                    // path makes statusText visible.
                                    statusText
                                            .setText(R.string.threats_or_attention_items);
                                    threatsFoundScanInProgress
                                            .setVisibility(View.GONE);
                                    threatsFoundDetailText
                                            .setVisibility(View.GONE);

                                } else {
                                    // With no items, the last scan summary is shown only when a
                                    // definitions version exists; otherwise the views stay as they
                                    // are.
                                    if (checkIfScanInProgress()) {
                                        // Scan not running and no attention items / threats found
                                        scannedDetailsLayout
                                                .setVisibility(View.VISIBLE);
                                        ScanDetails latestScan = ScanDetails
                                                .getLatest(getActivity());
                                        showScanResult(latestScan);
                                        showScanDetails(latestScan);
                                    }
                                }
                            }
                        }
                    }
                });
        getActivity().startService(intent);
    }

    /**
     * Replays the saved progress event. Missing keys default to -1, and a scan type of -1 matches
     * neither 1 nor 3, so only the superclass reacts to it.
     */
    private void restoreProgress() {
        if (this.extraBundle != null) {
            this.handleScanProgress(this.extraBundle.getInt(
                    "com.caldabex.vipre.extra.progressType", -1), this.extraBundle.getInt(
                    "com.caldabex.vipre.extra.scanType", -1), this.extraBundle.getLong(
                    "com.caldabex.vipre.extra.scanId", -1), this.extraBundle);
        }
    }

    /**
     * Adds or updates the row for a package. If a row already has the same id, nothing changes. If
     * a row has the same path, ignoring case, it is replaced. Otherwise the row is appended.
     * Example: a row with id 4 and path /a/x.apk, then package id 9 with /A/X.apk, removes the old
     * row and appends the new one.
     */
    private void refreshPackage(Package pkg) {

        for (int index = 0; index < items.size(); index++) {
            if (((ThreatAttentionItem) items.get(index)).hasPackage()) {
                Package existingPackage = ((ThreatAttentionItem) items
                        .get(index)).getPackage();
                if (existingPackage.getId() == pkg.getId()) {
                    return;
                } else if (existingPackage.getAbsolutePath().equalsIgnoreCase(
                        pkg.getAbsolutePath())) {
                    items.remove(index);
                    // Only the first row with a matching path is removed before the new row is
                    // appended.
                    break;
                }
            }
        }

        items.add(new ThreatAttentionItem(this, pkg));
        ((ThreatAttentionAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    private boolean containsItem(AttentionType attentionType) {
        return (indexOfItem(attentionType) >= 0);
    }

    /**
     * True as soon as one row wraps a package; a list of only attention items gives false.
     */
    final boolean hasDismissedItem() {
        boolean result = false;
        for (ThreatAttentionItem item : (List<ThreatAttentionItem>) items) {
            if (item.hasPackage()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Matches only package-less rows of the given type and returns the first index, or -1. indexOf
     * finds the same object again through equals.
     */
    private int indexOfItem(AttentionType attentionType) {
        int index = -1;
        for (ThreatAttentionItem item : (List<ThreatAttentionItem>) items) {
            if (!item.hasPackage() && (item.getType() == attentionType)) {
                index = items.indexOf(item);
                break;
            }
        }
        return index;
    }

    /**
     * The index must be inside the list, since ArrayList.get throws otherwise; a null entry is
     * left in place.
     */
    private void removeItem(int index) {
        if (items.get(index) != null) {
            items.remove(index);
            ((ThreatAttentionAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The superclass handles the event first, then the extras are kept for replay. Only scan types
     * 1 and 3 change this screen.
     */
    @Override
    protected void handleScanProgress(int progress, int scanType, long scanId,
            Bundle extras) {

        super.handleScanProgress(progress, scanType, scanId, extras);

        this.extraBundle = extras;

        if ((scanType == 1) || (scanType == 3)) {

            switch (progress) {
            case 1:
            case 4:
                // A missing count defaults to 0, which showItemsScanned shows as the pending text.
                long currentCount = extras.getLong(
                        "com.caldabex.vipre.extra.currentCount", 0);
                defsLoadingInProgress = false;
                firstScanInProgress = true;
                showScanProgress(scanType, currentCount);
                break;
            case 2:
            case 3:
                defsLoadingInProgress = false;
                // refreshScanState runs while firstScanInProgress is still true and clears it
                // afterwards; code 3 is the cancelled case.
                refreshScanState(progress);
                firstScanInProgress = false;
                break;
            case 5:
                // The primary key identifies one package row; refreshPackageByKey does nothing
                // when no package loads for it.
                long id = extras.getLong(
                        "com.caldabex.vipre.extra.packagePrimaryKey", -1);
                refreshPackageByKey(id);
                break;
            case 7:
                // Marks definitions as loading so populateItems holds back the first-scan item
                // until a later code clears the flag.
                defsLoadingInProgress = true;
                // Use the same initiating scan state
                this.showScanInitiating();
                break;
            case 8:
                // Only the status text changes; the list and flags stay as they are.
                statusText.setText(R.string.canceling_scan);
                break;
            default:
                break;
            }
        }

    }

    /**
     * When the progress bar hides and no scan start was ever seen, the outcome is read from the
     * latest ScanDetails: cancelled maps to 3, anything else to 2. refreshScanState then clears
     * noScanYet, so this happens at most once.
     */
    @Override
    protected void setScanProgressVisible(boolean visible) {
        super.setScanProgressVisible(visible);

        logMessage(TAG, "scanProgressBarVisibilityChanged() - visible=" + visible);

        if (!visible) {
            if (this.noScanYet) {
                // No scan start was detected. But after the scan has finished
                // progress is gone. To be able to know if all went well we
                // update the scan status via ScanDetails.
                ScanDetails latestScan = ScanDetails
                        .getLatest(getActivity().getApplicationContext());
                if (latestScan != null) {
                    if (latestScan.isScanCanceled()) {
                        this.refreshScanState(3);
                    } else {
                        this.refreshScanState(2);
                    }
                }
            }

            // Restores the list heading after the progress text, as long as rows remain.
            if (items.size() > 0) {
                this.statusText.setText(R.string.threats_or_attention_items);
            }
        }
    }

    /**
     * A package that fails to load leaves the screen unchanged; otherwise the details block is
     * hidden because the list will now have a row.
     */
    private void refreshPackageByKey(long key) {
        Package pkg = Package.load(getActivity().getApplicationContext(), key);
        if (pkg != null) {
            scannedDetailsLayout.setVisibility(View.GONE);
            refreshPackage(pkg);
        }
    }

    /**
     * Shows the outcome of a finished scan. After a cancel (3) it offers the first scan again if
     * it is still pending; after any other code it removes the SCAN row. With no rows left, the
     * summary of the latest scan is shown.
     */
    private void refreshScanState(int progress) {
        // Update the scan data
        this.noScanYet = false;

        // Show the scan details, when no threats are found
        ScanDetails latestScan = ScanDetails.getLatest(getActivity()
                .getApplicationContext());
        showScanResult(latestScan);
        if (progress == 3) {
            if ((!containsItem(AttentionType.SCAN))
                    && FirstScanPrefs.isFirstScanPending(getActivity()
                            .getApplicationContext())) {
                // Scan was canceled: offer the first scan again.
                items.add(new ThreatAttentionItem(this, AttentionType.SCAN));
                ((ThreatAttentionAdapter) list.getAdapter())
                        .notifyDataSetChanged();
            }
        } else {
            if (containsItem(AttentionType.SCAN)) {
                // Completed first scan successfully - no longer needed.
                int dataSize = items.size();
                // The loop stops right after the first removal, so iterating up to the cached size
                // never reaches a shifted or missing index.
                for (int index = 0; index < dataSize; index++) {
                    if (((ThreatAttentionItem) items.get(index)).getType() == AttentionType.SCAN) {
                        items.remove(index);
                        ((ThreatAttentionAdapter) list.getAdapter())
                                .notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        // A row can exist only when threats or attention items remain; otherwise the scan summary
        // takes the space.
        if (items.size() == 0) {
            scannedDetailsLayout.setVisibility(View.VISIBLE);
            showScanDetails(latestScan);
        } else {
            scannedDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same check as checkIfScanInProgress: with a definitions version known, the scan is
     * being initiated; without one, definitions are still loading.
     */
    private void showScanInitiating() {
        if (this.checkIfScanInProgress()) {
            statusText.setText(R.string.initiating_scan);
        } else {
            statusText.setText(R.string.loading_definitions);
        }
        scannedDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Displays a scan in progress.
     */
    private void showScanProgress(int scanType, long itemsScanned) {
        statusText.setText(R.string.antivirus_scan_in_progress);

        this.itemsScanned = itemsScanned;
        threatsFoundScanInProgress.setVisibility(View.GONE);
        threatsFoundDetailText.setVisibility(View.GONE);

        if (items.size() == 0) {

            // setProgress belongs to the superclass; the color is passed as an ARGB int.
            super.setProgress(Color.GREEN);
            scannedDetailsLayout.setVisibility(View.VISIBLE);
            showScanType(scanType);
            showItemsScanned(itemsScanned);
            // Computed once per fragment instance and reused for every later progress update.
            if (defsSummary == null) {
                defsSummary = describeDefinitions(DeviceProvider.getDevice(getActivity().getContentResolver()));
            }
            showDefinitionsText(defsSummary);
            scanDateLabelTr.setVisibility(View.GONE);
            scanDateDetailsTr.setVisibility(View.GONE);

        } else {

            // Changes in recent threats and attention items (depended on how
            // many items are now loaded in the list).
            int index = this.indexOfItem(AttentionType.SCAN);
            if (index >= 0) {
                this.removeItem(index);
            }
            
            if (items.isEmpty()) {
                threatsFoundScanInProgress.setVisibility(View.GONE);
                threatsFoundDetailText.setVisibility(View.GONE);
            } else {
                scannedDetailsLayout.setVisibility(View.GONE);
                threatsFoundScanInProgress.setVisibility(View.VISIBLE);
                threatsFoundDetailText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null scan leaves the status text as it was.
     */
    private void showScanResult(ScanDetails scanDetails) {

        if (scanDetails != null) {
            if (scanDetails.isScanCanceled()) {
                statusText.setText(R.string.scan_canceled);
            } else {
                statusText.setText(R.string.scan_complete);
            }
        }

    }

    /**
     * Shows type, item count, definitions and date of the given scan.
     */
    private void showScanDetails(ScanDetails scanDetails) {
        if (scanDetails != null) {
            showScanType(scanDetails.getScanType());

            if (scanDetails.isScanCanceled()) {
                scannedDetails
                        .setText(R.string.scan_details_canceled);
            } else {
                long packagesScanned = scanDetails.getPackagesScanned()
                        + scanDetails.getFilesScanned();
                showItemsScanned(packagesScanned);
            }
            showScanSummary(scanDetails);
            showScanDate(scanDetails);
        }
    }

    /**
     * Maps scan type codes to labels; any other value, including 1 and -1, gets the full-scan
     * label.
     */
    private void showScanType(int scanType) {
        switch (scanType) {
        case 6:
            scannedTypeDetails.setText(R.string.package_scan);
            break;
        case 3:
            scannedTypeDetails.setText(R.string.application_scan_type);
            break;
        case 2:
            scannedTypeDetails.setText(R.string.extended_media_scan);
            break;
        case 7:
            scannedTypeDetails.setText(R.string.ap_scan_type);
            break;
        default:
            scannedTypeDetails.setText(R.string.full_scan_type);
            break;
        }
    }

    /**
     * Counts of zero or below show the pending text; positive counts are inserted into the
     * scan_details_text format.
     */
    private void showItemsScanned(long packagesScanned) {
        String amount = "";
        if (packagesScanned > 0) {
            amount = String.format(
                    this.getResources().getString(R.string.scan_details_text),
                    packagesScanned);
            scannedDetails.setText(amount);
        } else {
            scannedDetails.setText(R.string.pending);
        }
    }

    /**
     * Parses the device's definitions date with a fixed pattern in which Z is a literal character.
     * A null device or a parse failure gives the epoch, Date(0), so callers always get a non-null
     * date.
     */
    private static Date parseDefinitionsDate(DeviceProvider aDev) {
        Date result = null;
        if (aDev != null) {
            SimpleDateFormat fmt = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                result = fmt.parse(aDev.getDefsDate());
            } catch (ParseException ignored) {
            }
        }
        if (result == null) {
            result = new Date(0);
        }
        return result;
    }

    /**
     * The timestamp is taken as milliseconds since the epoch; a null scan gives the epoch.
     */
    private static Date toScanDate(ScanDetails aScanDetails) {
        return aScanDetails != null ? new Date(aScanDetails.getTimestamp())
                : new Date(0);
    }

    /**
     * Medium-length date in the default locale, with no time part.
     */
    private static String formatDate(Date d) {
        DateFormat dfmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dfmt.format(d);
    }

    /**
     * Produces "<date> (<version>)" only when both the definitions date and the version are
     * non-empty; otherwise the no-definitions string. dev is dereferenced, so it must not be null.
     */
    private String describeDefinitions(DeviceProvider dev) {
        if (!TextUtils.isEmpty(dev.getDefsDate())) {
            String bdefVersion = dev.getBdefsVersion();
            if (!TextUtils.isEmpty(bdefVersion)) {
                return String.format("%s (%s)",
                        formatDate(parseDefinitionsDate(dev)), bdefVersion);
            }
        }
        return getString(R.string.no_defs_loaded);
    }

    /**
     * Unlike describeDefinitions, this uses the scan's own timestamp and the definitions version
     * recorded with the scan. A null scan or version hides the definitions row.
     */
    private void showScanSummary(ScanDetails scanDetails) {
        String archiveVersion = null;
        if (scanDetails != null) {
            archiveVersion = scanDetails.getBdefsVersion();
        }
        if (archiveVersion != null) {
            String s = String.format("%s (%s)",
                    formatDate(toScanDate(scanDetails)), archiveVersion);
            showDefinitionsText(s);
        } else {
            showDefinitionsText((String) null);
        }
    }

    /**
     * Null or empty text hides both the label and the value, so no empty row is shown.
     */
    private void showDefinitionsText(String s) {
        if (!TextUtils.isEmpty(s)) {
            definitionsLabel.setVisibility(View.VISIBLE);
            definitionsDetails.setVisibility(View.VISIBLE);
            definitionsDetails.setText(s);
        } else {
            definitionsLabel.setVisibility(View.GONE);
            definitionsDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the engine date rather than the scan timestamp, formatted as a medium date and short
     * time. A null scan leaves the _tr views unchanged.
     */
    private void showScanDate(ScanDetails scanDetails) {
        if (scanDetails != null) {
            scanDateLabelTr.setVisibility(View.VISIBLE);
            scanDateDetailsTr.setVisibility(View.VISIBLE);
            Date date = new Date();
            date.setTime(scanDetails.getEngineDate());
            DateFormat dfmt = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT);
            scanDateDetailsTr.setText(dfmt.format(date));
        }
    }

    /**
     * Reads every row of the latest-packages cursor into Package objects and closes the cursor. A
     * null or empty cursor gives an empty list. The local list shadows the field.
     */
    private List loadPackages() {
        List items = new ArrayList();
        Cursor cursor = Package.queryLatestPackages(getActivity());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Package p = Package.loadFromCursor(cursor);
                    items.add(p);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * An icon is looked up only for packages that are not removed, not whitelisted and of item
     * type 0; otherwise null. If the package is no longer installed, getPackageInfo throws
     * NameNotFoundException to the caller.
     */
    Drawable loadAppIcon(Package item)
            throws PackageManager.NameNotFoundException {
        boolean tryIcon = !item.isRemoved()
                && !(item.isWhiteListed())
                && (item.getItemType() == 0);
        return tryIcon ? packageManager
                .getPackageInfo(item.getPackageName(), 0).applicationInfo
                .loadIcon(packageManager) : null;
    }

    /**
     * Shows the date of the latest scan.
     */
    private void showScanDateTimeLabel(int itemCount) {
        ScanDetails scanDetails = ScanDetails.getLatest(getActivity());
        if (scanDetails != null) {
            Date date = new Date();
            date.setTime(scanDetails.getEngineDate());
            DateFormat dfmt = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT);
            scanDateDetails.setText(dfmt.format(date));
        }
    }
}
