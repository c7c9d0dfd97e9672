package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1) Offset: how far the purchase updates of a user have
 * been read, as the number of receipts read.
 */
public final class Offset {

	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}

	public static Offset fromString(String value) {
		return new Offset(Integer.parseInt(value));
	}

	@Override
	public String toString() {
		return Integer.toString(position);
	}
}
