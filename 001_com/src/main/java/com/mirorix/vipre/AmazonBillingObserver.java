/*
 * Keeps the store user and their purchases in sync with the Amazon in-app purchasing SDK. When the
 * SDK reports that it is available, the observer asks for the user id. A successful answer stores
 * the id and requests purchase updates, starting from an offset kept in SharedPreferences named
 * after that user. Each purchase response goes first to every registered PurchaseResponseListener,
 * then it is checked against the stored user, and a different user replaces the stored id and
 * triggers a new update request. Successful update responses for the current user are run through
 * a PurchaseUpdatesTask, and those for any other user are only logged.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmazonBillingObserver extends BasePurchasingObserver implements BillingListener {
  final Context context;
  private String userId;
  /**
   * Synchronized list, so adds and removes from other threads cannot race with the dispatch loop
   * in onPurchaseResponse, which also locks the list while it iterates.
   */
  private List listeners = Collections.synchronizedList(new ArrayList<PurchaseResponseListener>());
  private final boolean debugEnabled;

  public AmazonBillingObserver(Context context) {
    super(context);
    // Keeps the application context, so the observer never holds on to the possibly short-lived
    // context passed in.
    this.context = context.getApplicationContext();
    this.debugEnabled = context.getResources().getBoolean(R.bool.debug);
  }

  public void addListener(PurchaseResponseListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public void removeListener(PurchaseResponseListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  protected final void logDebug(String message) {
    if (debugEnabled) {
      Log.d(TAG, message);
    }
  }

  /**
   * Synchronized with setUserId because SDK callbacks write the id while purchase and update
   * handling read it for comparison.
   */
  final synchronized String getUserId() {
    return this.userId;
  }


  private synchronized void setUserId(String userId) {
    this.userId = userId;
  }

  public void sendUserIdRequest() {
    PurchasingManager.initiateGetUserIdRequest();
  }

  private void requestPurchaseUpdates(String userId) {
    // Each user has a separate preferences file, so the offsets of different users never mix. A
    // user with no saved offset starts from Offset.BEGINNING.
    SharedPreferences prefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    String offset = prefs.getString("offset", Offset.BEGINNING.toString());
    logDebug("initiatePurchaseUpdatesRequest(): UserId=" + userId +
            ", Offset=" + offset);
    PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
  }

  @Override
  public void onSdkAvailable(boolean sdkRequestSuccessful) {
    logDebug("onSdkAvailable received: isSandboxMode -" + sdkRequestSuccessful);
    PurchasingManager.initiateGetUserIdRequest();
  }

  @Override
  public void onGetUserIdResponse(GetUserIdResponse response) {
    logDebug("onGetUserIdResponse received: Response -" + response);
    logDebug("RequestId:" + response.getRequestId());
    logDebug("IdRequestStatus:" + response.getUserIdRequestStatus());
    if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
      setUserId(response.getUserId());
      //sync up purchases
      requestPurchaseUpdates(response.getUserId());
    } else {
      logDebug("onGetUserIdResponse: Unable to get user ID.");
      // Clearing the id means later update responses compare against null, so they fail the equals
      // check and are only logged.
      setUserId((String) null);
    }
  }

  @Override
  public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    logDebug("onItemDataResponse received");
    logDebug("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
    logDebug("ItemDataRequestId" + itemDataResponse.getRequestId());
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    logDebug("onPurchaseResponse received");
    logDebug("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
    logDebug("RequestID:" + purchaseResponse.getRequestId());
    // The lock covers the whole loop because index-based iteration over a synchronized list is not
    // atomic. Listeners run before the user-id check below.
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        ((PurchaseResponseListener) listeners.get(i)).onPurchaseResponse2(purchaseResponse);
      }
    }
    String currentUserId = getUserId();
    // Example: the stored id is null after a failed lookup, and a response arrives for user X. The
    // ids differ, so X becomes current and its updates are requested even if this purchase failed.
    if (!purchaseResponse.getUserId().equals(currentUserId)) {
      logDebug("currently logged in userId=" + currentUserId + ", different than what we have=" + purchaseResponse.getUserId());
      //resync userId if needed
      String userId = purchaseResponse.getUserId();
      setUserId(userId);
      //sync up purchases as well
      requestPurchaseUpdates(userId);
    } else {
      if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
        requestPurchaseUpdates(currentUserId);
      }
    }
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    logDebug("onPurchaseUpdatesReceived received: Response -" + response);
    logDebug("PurchaseUpdatesRequestStatus:" + response.getPurchaseUpdatesRequestStatus());
    logDebug("RequestID:" + response.getRequestId());
    if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
      // Drops updates that arrive after the current user changed. Calling equals on the response
      // id also copes with a null stored id.
      if (response.getUserId().equals(getUserId())) {
        logDebug("Offset: " + response.getOffset().toString());
        final PurchaseUpdatesTask task = new PurchaseUpdatesTask(this);
        task.execute(response);
      } else {
        logDebug("onPurchaseUpdatesResponse userId=" + response.getUserId() + " NOT current userId=" + getUserId());
      }
    }
  }

  private static final String TAG = AmazonBillingObserver.class.getName();
}
