package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for Amazon In-App Purchasing (v1) PurchaseUpdatesResponse: the receipts of a user from
 * an offset on.
 */
public class PurchaseUpdatesResponse {

	/**
	 * Only SUCCESSFUL exists here; the real v1 enum also has FAILED.
	 */
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL
	}

	private final String requestId;
	private final String userId;
	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status,
			Set<Receipt> receipts, Offset offset, boolean more) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return more;
	}
}
