package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1) GetUserIdResponse.
 */
public class GetUserIdResponse {

	/**
	 * Only SUCCESSFUL exists in this stub; the real v1 enum also has FAILED.
	 */
	public enum GetUserIdRequestStatus {
		SUCCESSFUL
	}

	private final String requestId;
	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
