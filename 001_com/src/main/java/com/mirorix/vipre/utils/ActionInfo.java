/*
 * Tracks one start request of the update service by its startId; equality and hash use only
 * startId, so a repeated startId counts as the same entry.
 */
package com.mirorix.vipre.utils;

class ActionInfo {
	final AppUpdateService service;
	public final int startId;
	public boolean completed;
	
	public ActionInfo(AppUpdateService service, int startId) {
		this.service = service;
		this.startId = startId;
	}
	
	@Override
	public boolean equals(final Object other) {
		return other instanceof ActionInfo &&
				this.startId == ((ActionInfo)other).startId;
	}
	
	@Override
	public int hashCode() {
		return ((this.startId + 41) * 41);
	}
}
