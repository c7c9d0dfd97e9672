/*
 * Receives billing callbacks from two libraries and turns them into local state and uploads.
 * Billing checks set billingSupported and start a restore until a shared preference flag records
 * that one has run. Each restore handler takes the first usable purchase token, truncates the
 * database tables, inserts that token for the user and sets the flag. Purchase state changes post
 * the item's transactions. withSku stores a pending SKU that the next inventory load posts through
 * postTransaction and then clears.
 */
package com.mirorix.vipre;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.billing.PostPurchasesTask;
import com.mirorix.vipre.billing.PostTransactionsTask;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.DatabaseUpgrade;
import com.mirorix.vipre.provider.UserProvider;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest.ResponseCode;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.model.Transaction.PurchaseState;

import org.solovyev.android.checkout.aa;
import org.solovyev.android.checkout.al;
import org.solovyev.android.checkout.bi;
import org.solovyev.android.checkout.bj;
import org.solovyev.android.checkout.bk;
import org.solovyev.android.checkout.bu;
import org.solovyev.android.checkout.bv;
import org.solovyev.android.checkout.cs;

public class GoogleBillingObserver implements BillingListener, IBillingObserver, al, bi {

    /**
     * Application context taken from the constructor argument, used for preferences, the database
     * and the posting tasks.
     */
    private final Context appContext;
    private final boolean debugLogging;

    private boolean billingSupported;
    /**
     * SKU set by withSku and consumed, then reset to null, by the next inventory load.
     */
    private String pendingSku;

    public GoogleBillingObserver(Context context) {
        this.appContext = context.getApplicationContext();
        final Resources resources = context.getResources();
        this.debugLogging = resources.getBoolean(R.bool.debug);
    }

    protected final void log(final String msg) {
        if (this.debugLogging) {
            Log.d("com.mirorix.vipre.GoogleBillingObserver", msg);
        }
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    /**
     * Reads the flag that both restore handlers set to true after running; it is false when the
     * preference is absent.
     */
    public static boolean isTransactionsRestored(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("com.mirorix.vipre.billing.transactionsRestored", false);
    }

    private void restoreTransactions() {
        // Once onTransactionsRestored has set the flag, later billing checks skip the restore
        // request.
        if (!isTransactionsRestored(this.appContext)) {
            this.log("restoreTransactions() - restoring transactions");
            BillingController.restoreTransactions(this.appContext);
        }
    }

    @Override
    public final void onBillingChecked(final boolean supported) {
        this.log("onBillingChecked() - supported=" + supported);
        billingSupported = supported;
        // A restore is only requested when billing is supported; an unsupported result just
        // records false.
        if (supported) {
            restoreTransactions();
        }
    }

    @Override
    public final void onPurchaseIntent(final String itemId, final PendingIntent purchaseIntent) {
        this.log("onPurchaseIntent() - itemId: " + itemId);
    }

    @Override
    public final void onPurchaseStateChanged(final String itemId, final PurchaseState state) {
        log("onPurchaseStateChanged() - itemId: " + itemId + ", PurchaseState=" + state.toString());
        // Fetches all stored transactions for the item and hands them to a PostTransactionsTask,
        // whatever the new state is.
        List<Transaction> transactions = BillingController.getTransactions(this.appContext, itemId);
        new PostTransactionsTask(this.appContext, transactions).execute2();
    }

    @Override
    public final void onRequestPurchaseResponse(final String itemId, final ResponseCode response) {
        log("onRequestPurchaseResponse() - itemId: " + itemId + ", ResponseCode=" + response.toString());
    }

    @Override
    public final void onTransactionsRestored() {
        this.log("onTransactionsRestored()");
        List<Transaction> transactions = BillingController.getTransactions(this.appContext);
        // Only the first transaction with a non-empty h whose f is not EXPIRED is used, and the
        // loop breaks after it, so later ones are ignored.
        for (Transaction transaction : transactions) {
            if (!TextUtils.isEmpty(transaction.h) &&
                    transaction.f != PurchaseState.EXPIRED) {
                DatabaseHelper databaseHelper =
                        DatabaseHelper.getInstance(appContext);
                SQLiteDatabase database = databaseHelper.getDatabase();
                DatabaseUpgrade databaseUpgrade =
                        new DatabaseUpgrade(database, appContext);
                // Tables are truncated before the token is inserted, so existing rows are removed;
                // if no transaction qualifies, nothing is truncated.
                databaseUpgrade.truncateTables();

                UserProvider.insertToken(appContext, transaction.h);
                break;
            }
        }

        // The flag is set even when no transaction qualified, so restoration is not attempted
        // again.
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.mirorix.vipre.billing.transactionsRestored", true);
        // commit writes synchronously, so isTransactionsRestored sees the flag at once.
        editor.commit();
    }

    @Override
    public void a(aa requests) {
    }

    @Override
    public void a(aa requests, String product, boolean billingSupported) {
        // Logs the product's support and overwrites billingSupported with it, as onBillingChecked
        // does.
        log(String.format("onReady() - Product %s is %ssupported", product, billingSupported ? "" : "NOT "));
        this.billingSupported = billingSupported;
    }

    @Override
    public void a(bk products) {
        log("GoogleBillingObserver::onLoaded()");
        // Inventory restore runs only until the shared flag is set; either restore path sets it.
        if (!isTransactionsRestored(appContext)) {
            log("Inventory.Listener::onLoaded() - restoring transactions");
            restoreFromInventory(products);
        }
        // A SKU saved by withSku is posted from this inventory and then cleared, so it is posted
        // once.
        if (pendingSku != null) {
            postTransaction(products, pendingSku);
            pendingSku = null;
        }
    }

    private void restoreFromInventory(final bk products) {
        log("GoogleBillingObserver::restoreTransactions()");
        // Looks only at the "subs" entry; if its b flag is false nothing is restored, but the flag
        // is still set below.
        final bj subs = products.a("subs");
        if (subs.b) {
            for (final cs sku : (List<cs>) subs.b()) {
                log("SKU: " + sku.b);
                final bu purchase = subs.a(sku, bv.PURCHASED);
                // The first SKU with a PURCHASED entry whose g is non-empty wins: tables are
                // truncated, g is inserted as the token, and the loop stops.
                if (purchase != null && !TextUtils.isEmpty(purchase.g)) {
                    log("Purchase: "  + purchase.i);

                    DatabaseHelper databaseHelper =
                            DatabaseHelper.getInstance(appContext);
                    SQLiteDatabase database = databaseHelper.getDatabase();
                    DatabaseUpgrade databaseUpgrade =
                            new DatabaseUpgrade(database, appContext);
                    databaseUpgrade.truncateTables();

                    UserProvider.insertToken(appContext, purchase.g);
                    break;
                }
            }
        }

        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.mirorix.vipre.billing.transactionsRestored", true);
        editor.commit();
    }

    /**
     * Records the SKU for the next inventory load and returns this object.
     */
    public bi withSku(final String s) {
        pendingSku = s;
        return this;
    }

    public void postTransaction(final bk inventory, final String item) {
        log("GoogleBillingObserver::postTransaction()");
        // Every inventory entry with b set gets its own PostPurchasesTask holding at most one
        // purchase whose a equals item. An entry with no match still posts an empty list.
        for (final bj products : (Iterable<bj>) inventory) {
            if (products.b) {
                List<bu> purchaseList = new ArrayList<>();
                for (final bu purchase : (List<bu>) products.a()) {
                    if (purchase.a.equals(item)) {
                        purchaseList.add(purchase);
                        break;
                    }
                }
                new PostPurchasesTask(this.appContext, purchaseList).execute2();
            }
        }
    }
}
