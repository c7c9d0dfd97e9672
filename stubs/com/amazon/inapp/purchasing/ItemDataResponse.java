package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1) ItemDataResponse. The app asks for no item data, so
 * PurchasingManager makes none.
 */
public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL
	}

	private final String requestId;
	private final ItemDataRequestStatus status;

	ItemDataResponse(String requestId, ItemDataRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}
}
