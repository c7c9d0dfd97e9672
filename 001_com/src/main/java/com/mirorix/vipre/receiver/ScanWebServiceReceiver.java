/*
 * Receives scan-progress broadcasts and, for progress types 2 and 3, hands the broadcast extras
 * and this receiver to a ScanWebServiceTask on a new thread. onScanFinished loads the scan's
 * details by id and builds a security_scan_event ActivityRecord, which it posts with
 * PostActivityTask. The record holds scan type, status, counts, definition info and one JSON entry
 * per threat package stored for the scan. logDebug and logError print only when the debug boolean
 * resource is set.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.task.PostActivityTask;
import com.mirorix.vipre.utils.ActivityRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanWebServiceReceiver extends BroadcastReceiver {

	final private boolean debug;
	
	// the logging stuff
	protected ScanWebServiceReceiver logDebug(String message) {
		if (debug) {
			Log.d("com.mirorix.vipre.receiver.ScanWebServiceReceiver", message);
		}
		return this;
	}
	
	private ScanWebServiceReceiver logError(String message, Exception e) {
		if (debug) {
			Log.d("com.mirorix.vipre.receiver.ScanWebServiceReceiver", message, e);
		}
		return this;
	}
	
	public ScanWebServiceReceiver(Context context) {
		Context appContext = context.getApplicationContext();
		
		// The debug flag is read once from the application context's resources, so it stays fixed
		// for this receiver's lifetime.
		debug = appContext.getResources().getBoolean(BoolResources.debug);
	}
	
	/**
	 * Starts a background task that reports the scan for progress types 2 and 3.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();	
			
			if (extras != null) {
				// A missing progressType defaults to -1 and falls to the no-op default. Types 2
				// and 3 start the same task, each on its own thread, so onReceive returns without
				// waiting.
				int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
				
				switch (progressType) {
				
					case 2:
					{						
						Thread thread = new Thread(
								new ScanWebServiceTask(this, context, extras));						
						thread.start();						
						break;
					}
					
					case 3:
					{
						Thread thread = new Thread(
								new ScanWebServiceTask(this, context, extras));						
						thread.start();	
						break;
					}
					
					default: {
						//NO-OP
						break;
					}
				
				}
			}
			else {
				logDebug("ScanWebServiceReceiver onReceive() - intent NOT NULL");
			}
		}
		else {
			logDebug("ScanWebServiceReceiver onReceive() - intent is NULL");
		}
	}
	
	/**
	 * Maps scan type ids: 1 gives full, 3 gives quick, 7 gives app, and any other id, e.g. 2,
	 * gives apps.
	 */
	private static String scanTypeName(int id) {
		switch (id) {
			case 1: return "full";
			case 3: return "quick";
			case 7: return "app";
			default: return "apps";
		}
	}
	
	/**
	 * Threat entry for an installed app; if a put fails, the error is logged and the entries added
	 * so far are returned.
	 */
	private JSONObject malwareAppJson(Package p) {
		JSONObject result = new JSONObject();
		
		try {
			result.put("app", p.getFriendlyName());
			result.put("file", p.getAbsolutePath());
			result.put("name", p.getThreatName());
			result.put("type", p.getThreatType());
			result.put("level", p.getThreatLevel());
			result.put("threat_id", p.getThreatId());
		} catch(JSONException e) {
			logError(
	    			"jsonObjectFromMalwareApp() - package primary key=" + p.getId(),
	    			e);
		}
		
		return result;
	}
	
	/**
	 * Same as malwareAppJson but without the app friendly name, for file threats.
	 */
	private JSONObject malwareFileJson(Package p) {
		JSONObject result = new JSONObject();
		
		try {
			result.put("file", p.getAbsolutePath());
			result.put("name", p.getThreatName());
			result.put("type", p.getThreatType());
			result.put("level", p.getThreatLevel());
			result.put("threat_id", p.getThreatId());
		} catch(JSONException e) {
			logError(
	    			"jsonObjectFromMalwareFile() - package primary key=" + p.getId(),
	    			e);
		}
		
		return result;
	}
	
	private ActivityRecord buildScanEvent(Context context, ScanDetails info) {
		ActivityRecord result = new ActivityRecord(context, "security_scan_event");
		
		// add details
		result.addDetail("scan_type", scanTypeName(info.getScanType()));
		
		if (!info.isScanCanceled()) {
			result.addDetail("status", "completed");
		}
		else {
			result.addDetail("status", "cancelled");
		}
		
		// Counts files and packages together, e.g. 120 files and 30 packages report 150.
		result.addDetail("files_scanned",
				info.getFilesScanned() + info.getPackagesScanned());
		
		// An engine version of -1 marks unknown definitions, so both defs fields get the text
		// unknown.
		if (info.getEngineVersion() != -1) {
			result.addDetail("defs_version", info.getEngineVersion());
			result.addDetail("defs_date", info.getEngineDateString());
		}
		else {
			result.addDetail("defs_version", "unknown");
			result.addDetail("defs_date", "unknown");
		}
		
		// threats
		JSONArray threats = new JSONArray();
		
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		
		Cursor queryPackageByEventId = db.queryPackageByEventId(info.getScanId());
		
		if (queryPackageByEventId != null) {
			try {
				while (queryPackageByEventId.moveToNext()) {
					Package p = Package.loadFromCursor(queryPackageByEventId);
					
					int itemType = p.getItemType();
					
					// Item type 0 selects the app form; every other type uses the file form.
					if (itemType == 0) {
						threats.put(this.malwareAppJson(p));
					}
					else {
						threats.put(this.malwareFileJson(p));
					}
				}
			}
			finally {
				// The cursor is closed even if building a threat entry throws.
				queryPackageByEventId.close();
			}
		}
		
		// The threats key is left out entirely when the scan stored no threat packages.
		if (threats.length() > 0) {
			result.addDetail("threats", threats);
		}
		
		return result;
	}
	
	void onScanFinished(Context context, long scanId) {
		logDebug("scanCompletedOrCancelled() - scanId="
				+ scanId);
		
		ScanDetails info = ScanDetails.getByScanId(context, scanId);
		
		// If no details exist for the scan id, nothing is posted.
		if (info != null) {
			ActivityRecord scanEventRecord = this.buildScanEvent(context, info);
			
			JSONObject json = scanEventRecord.toJson();
			
			logDebug("scan result: " + json.toString());
			PostActivityTask.post(context, json);
		}
	}
}
