/*
 * Runs one REST call for blocked phrases and mirrors its outcome into the local provider table.
 * After callRestService, runTask picks a path from the HTTP method and whether the response
 * succeeded. A successful delete removes the matching local rows. A successful get reconciles the
 * whole local list against the server's array. Anything else writes the response body and status
 * onto the rows named by the uri and selection. When uri is null the request is still sent but no
 * local row is touched.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.db.SqlPlaceholders;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class BlockedPhrasesSyncTask extends RESTServiceTask {

    private BlockedPhrasesSyncProvider provider;
    private String selection;
    private String[] selectionArgs;
    private Uri uri;

    public BlockedPhrasesSyncTask(RESTServiceRequest request, Uri uri, BlockedPhrasesSyncProvider provider) {
        super(provider.getContext(), "com.mirorix.vipre.provider.BlockedPhrasesSyncProvider.ProviderRESTTask", request);
        this.uri = uri;
        this.provider = provider;
        selection = null;
        selectionArgs = null;
    }
    
    /**
     * Cloning keeps later changes to the caller's array from altering which rows this task updates
     * or deletes; a null array leaves the field null.
     */
    public BlockedPhrasesSyncTask(RESTServiceRequest request, Uri uri, BlockedPhrasesSyncProvider provider, String selection, String[] selectionArgs) {
        super(provider.getContext(), "com.mirorix.vipre.provider.BlockedPhrasesSyncProvider.ProviderRESTTask", request);
        this.uri = uri;
        this.provider = provider;
        this.selection = selection;
        if(selectionArgs != null){
        	this.selectionArgs = selectionArgs.clone();
        }
    }
    
    @Override
    public Task runTask() {
        logDebug("runTask() - enter");
        callRestService(request);
        if (this.uri != null) {
            String method = this.getMethod();
            if("delete".equalsIgnoreCase(method) &&
            		this.response.isSuccessful()){
                Uri deleteUri;
                // URI_MATCHER code 1 means the request targeted the whole collection, so every row
                // matching the selection is deleted. Any other URI keeps only its last path
                // segment, so a URI ending in /42 deletes CONTENT_URI/42.
                switch (BlockedPhrasesSyncProvider.URI_MATCHER.match(this.uri)) {
                    default:
                        String id = uri.getLastPathSegment();
                        deleteUri = BlockedPhrasesSyncProvider.CONTENT_URI.buildUpon().appendPath(id).build();
                        break;
                    case 1:
                        deleteUri = BlockedPhrasesSyncProvider.CONTENT_URI;
                        break;
                }
                int deleted = provider.delete(deleteUri, selection, selectionArgs);
                logDebug("runTask() - delete count:"+ deleted +" from: " + deleteUri.toString());
            } else if ("get".equalsIgnoreCase(method) && this.response.isSuccessful()) {
                try{
                	// A successful response without the blocked_phrases key leaves local rows
                	// untouched and ends the task here.
                	if(!json.has("blocked_phrases")){
                		logDebug("runTask() - response not as expected: " + json.toString());
                		logDebug("runTask() - exit");
                		return this;
                	}
                	
                    JSONArray ja = json.getJSONArray("blocked_phrases");
                    int len = ja.length();
                    // Collects every phrase the server returned, duplicates included, as the
                    // keep-list for the final delete.
                    List<String> idList = new LinkedList<String>();
                    ContentResolver cr = provider.getContext().getContentResolver();
                    Uri insertUri = BlockedPhrasesSyncProvider.CONTENT_URI;
                    for(int i = 0; i < len; i++){
	                	BlockedPhrasesSyncProvider bp = BlockedPhrasesSyncProvider.fromJson(ja.getJSONObject(i));
	                	idList.add(bp.getPhrase());
	                	// Rows are matched by phrase text, not by server id. When the lookup
	                	// yields an empty phrase the server row is inserted; otherwise the
	                	// matching local row is updated through its own local id.
	                	BlockedPhrasesSyncProvider existing = BlockedPhrasesSyncProvider.getByPhrase(cr, insertUri, bp.getPhrase());
	                	if(TextUtils.isEmpty(existing.getPhrase())){
	                		ContentValues values = bp.getValues();
	                		// Each written row carries the HTTP response code as its REST status.
	                		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
	                        Uri result = cr.insert(insertUri, values);
	                		logDebug("runTask() - inserted: " + result.toString());
	                	} else{
	                		Uri updateUri = insertUri.buildUpon().appendPath(Long.toString(existing.getId())).build();
	                		ContentValues values = bp.getValues();
	                		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
	                        int updated = cr.update(updateUri, values, null, null);
	                        logDebug("runTask() = updated ("+updated+"): " + updateUri.toString());
	                	}
	                }
                	// Delete the local phrases the server no longer returns
                    int deleted = cr.delete(insertUri, "phrase not in (" + SqlPlaceholders.placeholders(idList.size()) + ")", idList.toArray(new String[0]));
                	logDebug("runTask() - deleted: " + deleted);
                } catch (JSONException e) {
                    // A malformed element stops the loop; rows written before it stay, and the
                    // stale-phrase delete is skipped.
                    logError("runTask() - exception:", e);
                }
            } else {
            	// Reached for other methods and also for a delete or get that failed, so a failed
            	// request still records its response code on the targeted rows.
            	ContentValues contentValues;
                if (json != null) {
                    // Only COLUMNS keys from the body are kept, so unrelated JSON fields never
                    // reach the update.
                    BlockedPhrasesSyncProvider bps = new BlockedPhrasesSyncProvider(json);
                    contentValues = DbBase.copyValuesOnly(bps.getValues(), BlockedPhrasesSyncProvider.COLUMNS);
                } else {
                    contentValues = new ContentValues();
                }
                contentValues.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
                int updated = provider.updateRows(this.uri, contentValues, selection, selectionArgs);
                logDebug("runTask() - updated count:"+ updated);
            }
            logDebug("runTask() - exit");
        }
        return this;
    }
}
