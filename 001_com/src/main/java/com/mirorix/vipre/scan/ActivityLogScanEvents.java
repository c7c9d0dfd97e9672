/*
 * Creates and updates the activity-log entry for one scan. getEvent picks a label for the scan
 * type, builds an in-progress event from string resources and saves it at once. matchesEvent later
 * rewrites that same event's summary and detail for a completed or canceled outcome and saves it
 * again.
 */
package com.mirorix.vipre.scan;

import android.content.Context;

import com.mirorix.vipre.db.ActivityLogEvent;
import com.mirorix.vipre.db.ActivityLogStore;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.resources.StringResources;

public class ActivityLogScanEvents implements ActivityLogStore
{

	private Context context = null;
	private DatabaseHelper database = null;


	public ActivityLogScanEvents(Context appContext) 
	{
		this.context = appContext;
		this.database = DatabaseHelper.getInstance(appContext);
	}

	
	/**
	 * Write a scan has started entry to the database.
	 */
	@Override
	public ActivityLogEvent getEvent(int scanType) 
	{
		// Scan types 2 and 3 get their own labels, and 6 and 7 share the package-scan label. Any
		// other value, for example 0 or 5, falls to the full-scan label.
		int scanTypeStringId;
		
     	switch (scanType) {
     	
        	case 2:
        		scanTypeStringId = StringResources.extended_media_scan;
        		break;
        		
        	case 3:
        		scanTypeStringId = StringResources.application_scan_type;
        		break;
        		
        	case 6:
        	case 7:
        		scanTypeStringId = StringResources.package_scan;
        		break;
        		
             default:
            	 scanTypeStringId = StringResources.full_scan_type;
     	}

		// The label resource is used as a format string and filled with the chosen scan-type name.
		String scanTypeFmt = this.context.getString(StringResources.anti_virus_scan_label);
		String scanTypeSummary = String.format(scanTypeFmt, this.context.getString(scanTypeStringId));
		String scanInProgressTypeSummary = context.getString(StringResources.event_vipre_scan);
		String scanDetail = context.getString(StringResources.event_vipre_scan_inprogress_intent);
		// The event is saved before it is returned, and SystemScan takes the returned event's id
		// as its scan id.
		final ActivityLogEvent event = new ActivityLogEvent(context, scanInProgressTypeSummary, scanTypeSummary, scanDetail);
		DatabaseHelper.getInstance(context).save(event);
		
		return (event);
	}


	/**
	 * Write scan status to DB.
	 */
	@Override
	public boolean matchesEvent(ActivityLogEvent event, int scanStatus) 
	{
		// A status other than 2 or 3 leaves the text unchanged but still saves the event, so the
		// result is just the outcome of the save.
		boolean success = true;
		
		switch (scanStatus) {

		case 2:
			event.setSummary(context.getString(StringResources.event_vipre_scan_completed))
				.setDetail(context.getString(StringResources.event_vipre_scan_completed_intent));
			break;

		case 3:
			event.setSummary(context.getString(StringResources.event_vipre_scan_canceled))
				.setDetail(context.getString(StringResources.event_vipre_scan_canceled_intent));
			break;
		}

		success &= database.save(event);
		
		return (success);
	}

}
