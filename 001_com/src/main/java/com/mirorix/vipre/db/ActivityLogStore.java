/*
 * Looks up activity log events by id and tests whether an event matches a numeric event type id.
 */
package com.mirorix.vipre.db;

public interface ActivityLogStore {
    public ActivityLogEvent getEvent(final int eventId);
    public boolean matchesEvent(final ActivityLogEvent event, final int eventTypeId);
}
