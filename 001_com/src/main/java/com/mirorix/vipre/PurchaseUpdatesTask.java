package com.mirorix.vipre;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.mirorix.vipre.billing.VipreTransaction;
import com.mirorix.vipre.net.ResponseStatus;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import net.robotmedia.billing.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores the Amazon subscription receipts of the current user and posts
 * the latest subscription to the server, requesting further updates while
 * more are available.
 */
class PurchaseUpdatesTask extends AsyncTask {
  final AmazonBillingObserver owner;
  private PurchaseUpdatesResponse response;
  private String userId;

  PurchaseUpdatesTask(AmazonBillingObserver owner) {
    this.owner = owner;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Callers must pass at least one PurchaseUpdatesResponse; only the first is read.
    return this.restorePurchases((PurchaseUpdatesResponse) params[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    // The result is the Boolean from restorePurchases, unboxed in handlePostResult.
    this.handlePostResult(((Boolean) result));
  }

  /**
   * Checks the SharedPreferences if the receipts have been restored for this user.
   *
   * @param userId AmazonId for this user
   * @return true - if already checked/ false if not checked
   */
  private boolean hasReceiptsRestored(String userId) {
    // The preferences file is named after the Amazon user id, so the restored flag and the offset
    // are kept per user.
    SharedPreferences preferences = owner.context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    return preferences.getBoolean("com.mirorix.vipre.billing.receiptsRestored", false);
  }

  /**
   * Mark the preferences of the receipts for the user as already checked.
   *
   * @param userId AmazonId for this user
   */
  private void markReceiptsRestored(String userId) {
      SharedPreferences preferences = owner.context.getSharedPreferences(userId, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("com.mirorix.vipre.billing.receiptsRestored", true);
      editor.commit();
  }

  /**
   * Gets the purchase token from the receipt
   *
   * @param receipt
   * @return the token of the receipt
   */
  private String purchaseTokenOf(Receipt receipt) {
    // Newlines are stripped from the token before it is stored locally or posted.
    return receipt.getPurchaseToken().replace("\n", "");
  }

  protected Boolean restorePurchases(PurchaseUpdatesResponse... responses) {
    // Kept in fields so handlePostResult can read the offset and user id after the background work
    // ends.
    response = responses[0];
    userId = owner.getUserId();
    Receipt subscription = null;

    Set receipts = response.getReceipts();
    Iterator i = receipts.iterator();
    while (i.hasNext()) {
      Receipt receipt = (Receipt) i.next();
      if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {

        Date start = receipt.getSubscriptionPeriod().getStartDate();
        owner.logDebug("PurchaseUpdatesAsyncTask(SUBSCRIPTION): sku=" +
                receipt.getSku() + ", startDate=" + start.toLocaleString());

        // keep the latest-starting subscription; on an equal start prefer one that has ended
        if (subscription == null || start.after(subscription.getSubscriptionPeriod().getStartDate())) {
          subscription = receipt;

        } else if (!start.before(subscription.getSubscriptionPeriod().getStartDate())) {
          // Only equal start dates reach here, since a later start was taken above and an earlier
          // one fails the check.
          if (receipt.getSubscriptionPeriod().getEndDate() != null) {
            // subscription expired
            subscription = receipt;
          }
        }
      }
    }

    // if we never processed a subscription for this user and we
    // have a valid (unexpired) one, process it.
    if (!hasReceiptsRestored(userId)) {
      // On the first pass per user only an unexpired subscription's token is stored locally;
      // nothing is posted, and the flag is set even with no subscription.
      if (subscription != null) {
        // A non-null end date marks the subscription as expired.
        boolean expired = subscription.getSubscriptionPeriod().getEndDate() != null;
        if (!expired) {
          String purchaseToken = purchaseTokenOf(subscription);
          owner.logDebug("restoring receipt");
          UserProvider.insertToken(owner.context, purchaseToken);
        }
      }
      // note that we DO NOT mark the subscription as processed,
      // only that we have processed receipt check once.
      markReceiptsRestored(userId);
    } else if (subscription != null) {

      // Later passes post the chosen subscription to the server whether it is active or expired.
      ContentResolver resolver = owner.context.getContentResolver();
      UserProvider user = UserProvider.loadLocalUser(resolver);
      // Without an email nothing is posted, and returning false leaves the stored offset unchanged
      // and requests no more updates.
      if (!user.hasEmail()) {
        return false;
      }
      Date start = subscription.getSubscriptionPeriod().getStartDate();
      Date end = subscription.getSubscriptionPeriod().getEndDate();
      String sku = subscription.getSku();
      String purchaseToken = purchaseTokenOf(subscription);
      Transaction transaction = new Transaction();
      transaction.c = purchaseToken;
      transaction.e = sku;
      transaction.g = start.getTime();
      transaction.d = owner.context.getPackageName();

      // Is this subscription still active
      if (end == null) {
        owner.logDebug("PurchaseUpdatesAsyncTask(CURRENT SUBSCRIPTION): sku=" + sku + ", startDate=" +
                start.toLocaleString());
        transaction.f = Transaction.PurchaseState.PURCHASED;
      } else {
        owner.logDebug("PurchaseUpdatesAsyncTask(SUBSCRIPTION EXPIRED): sku=" + sku + ", startDate=" +
                start.toLocaleString() + ", endDate=" + end.toLocaleString());
        transaction.f = Transaction.PurchaseState.EXPIRED;
      }

      // Developer payload with the device id and the Amazon user id
      transaction.a = "{\"device_id\":" + DeviceProvider.getDevice(resolver).getDeviceId() +
              ",\"amazon_user_id\":" + userId + "}";
      transaction.h = purchaseToken;

      // format the transaction for the http body and post to the server
      VipreTransaction vipreTransaction = new VipreTransaction(transaction);
      String url = HttpRequestHelper.getBaseUrl(owner.context) + "/accounts/purchase";
      JSONObject obj = vipreTransaction.valuesToJson(false);
      try {
        // Parsing the payload only feeds the debug log; a JSONException is printed and the post
        // still goes ahead.
        JSONObject payload = new JSONObject(obj.getString("payload"));
        owner.logDebug("PurchaseUpdatesAsyncTask - amazon_user_id: " + payload.getString("amazon_user_id"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      owner.logDebug("PurchaseUpdatesAsyncTask - posting transaction to: " + url);

      ResponseStatus status = HttpRequestHelper.postJson(owner.context, url, user, obj).getStatus();
      // An accepted status counts as posted just like a success.
      boolean success = status.isSuccess() || status.isAccepted();
      if (!success) {
        owner.logDebug("PurchaseUpdatesAsyncTask - failed posting transaction: " + status.getCode() + " " +
                status.getBody().toString());
        // Returning false keeps the stored offset where it was.
        return false;
      } else {
        owner.logDebug("PurchaseUpdatesAsyncTask - success posting transaction");
      }
    }
    return true;
  }

  /**
   * Runs only the saving and paging steps on true: the offset is stored first, then the next page
   * is requested while more remain.
   */
  protected void handlePostResult(Boolean result) {
    super.onPostExecute(result);
    if (result) {
      Offset offset = response.getOffset();
      SharedPreferences preferences = owner.context.getSharedPreferences(userId, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("offset", offset.toString());
      editor.commit();
      if (response.isMore()) {
        owner.logDebug("Another initiatePurchaseUpdatesRequest(): UserId=" + userId +
                ", Offset=" + offset.toString());
        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
      }
    }
  }
}
