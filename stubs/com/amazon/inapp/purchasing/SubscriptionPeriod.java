package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for Amazon In-App Purchasing (v1) SubscriptionPeriod: when a subscription began and,
 * once it has, ended (null while it runs).
 */
public class SubscriptionPeriod {

	private final Date startDate;
	private final Date endDate;

	SubscriptionPeriod(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
