package com.mirorix.vipre.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.mirorix.vipre.notification.ResultSender;
import com.mirorix.vipre.utils.DebugLog;

/**
 * Sends scan status to a single caller's ResultReceiver, and progress to listeners through
 * broadcast intents.
 */
public class ScanNotifier implements ResultSender 
{

	// Cached Android system context.
	private Context context = null;

	// Who asked for the scan; see sendProgress.
	private final int originatorId;


	public ScanNotifier(Context ctx, int originatorId) 
	{
		this.context = ctx;
		this.originatorId = originatorId;
	}

	
	
	/**
	 * ONLY Send ScanService's latest status to interested clients.
	 * This is not a broadcast, only the caller receives this notification.
	 */
	@Override
	public void sendResult(ResultReceiver resultReceiver, int status, Bundle data) 
	{

		// A null receiver is allowed. The status is then dropped and only logged.
		if (resultReceiver != null) {
			DebugLog.debug("com.mirorix.vipre.scan.ScanNotifier","sendResult() - ResultReceiver: status=" 
										+ ScanStatusNames.statusName(status));

			resultReceiver.send(status, data);
		} else {
			DebugLog.debug("com.mirorix.vipre.scan.ScanNotifier", "sendResult() - NO ResultReceiver.");
		}
	}
	
	
	/**
	 * Broadcast progress to interested clients.
	 * @param progress A non-null pointer to a Bundle object containing data to send.
	 */
	@Override
	public void sendProgress(final Bundle progress) {
		// Id 0 means no originator, so no originator extra is attached.
		this.broadcastProgress(progress, this.originatorId);
	}
	

	/**
	 * Broadcast progress to interested clients, allowing specification of the client to receive
	 * the scan progress.
	 * @param progressBundle A non-null pointer to a Bundle object containing data to send.
	 * @param receiverId The value used to identify who is requesting a scan, 0 for none.
	 */
	@Override
	public void broadcastProgress(final Bundle progressBundle, final int receiverId) {
		// No component is named, so every receiver registered for this action gets it.
		// progressBundle must be non-null for putExtras.
		Intent progressIntent = new Intent("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
		progressIntent.putExtras(progressBundle);

		// Only a non-zero id is attached, so listeners see the extra missing rather than 0.
		if (receiverId != 0) {
			progressIntent.putExtra("com.caldabex.vipre.extra.scanOriginatorId", receiverId);
		}

		this.context.sendBroadcast(progressIntent);
	}
	
	
	/**
	 * Send engine progress update, addressed to ScanService within this application.
	 */
	@Override
	public void sendEngineProgress(final Bundle progress) {
		this.broadcastEngineProgress(progress, 0);
	}
	
	
	/**
	 * Send Engine State Progress to ScanService.
	 * @param progressBundle A non-null pointer to a Bundle object containing data to send.
	 * @param receiverId The value used to identify who is requesting a scan, 0 for none.
	 */
	public void broadcastEngineProgress(final Bundle progressBundle, final int receiverId) {
		// Naming ScanService as the component limits this broadcast to that class.
		Intent progressIntent = new Intent(this.context, ScanService.class)
								.setAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS")
								.putExtras(progressBundle);

		if (receiverId != 0) {
			progressIntent.putExtra("com.caldabex.vipre.extra.scanOriginatorId", receiverId);
		}

		this.context.sendBroadcast(progressIntent);
	}

}
