package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1) Item: only its item types are used.
 */
public final class Item {

	public enum ItemType {
		SUBSCRIPTION
	}
}
