/*
 * Restores backed-up contacts by paging through a server listing and writing each entry into
 * Android contacts and a local sync table. runTask fetches numbered pages through
 * loadBackupRequest, clears the sync table once the first answer arrives, and passes each page's
 * "people" array to restoreContacts2. That method turns each entry into a ContactsSyncProvider and
 * calls restoreContact. restoreContact either records a contact already present under the same
 * display name, or downloads the person with fetchPerson and merges it through
 * addPersonToAndroidContacts2. The notify overrides bracket the run with unregister and register
 * broadcasts, so the task's own contact writes are not observed as user changes.
 */
package com.mirorix.vipre.backup.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.backup.contacts.ContactsHelper.ContactsRestorer;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Person;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreContactsTask extends AbstractTask
{

	/**
	 * Passes the fully qualified class name as the second argument to AbstractTask.
	 */
	public RestoreContactsTask(Context context) 
	{
		super(context, "com.mirorix.vipre.backup.contacts.RestoreContactsTask");
	}

	/**
	 * notifyCanceled and notifyCompleted below both send the register action, so the observer is
	 * switched back on whichever way the task ends.
	 */
	@Override
	protected final void notifyStarted()
	{
		super.notifyStarted();

		// Broadcast the unregister action so the Content Observer does not
		// act when Android contacts change.
		Intent sendIntent = new Intent("com.caldabex.vipre.action.contacts.unregister");
		getContext().sendBroadcast(sendIntent);
	}

	@Override
	protected final void notifyCanceled()
	{
		super.notifyCanceled();

		// Broadcast the register action so the Content Observer can
		// again act as is intended when Android contacts change
		Intent sendIntent = new Intent("com.caldabex.vipre.action.contacts.register");
		getContext().sendBroadcast(sendIntent);
	}

	@Override
	protected final void notifyCompleted()
	{
		super.notifyCompleted();

		// Broadcast the register action so the Content Observer can
		// again act as is intended when Android contacts change
		Intent sendIntent = new Intent("com.caldabex.vipre.action.contacts.register");
		getContext().sendBroadcast(sendIntent);		
	}

    // Restore the contacts from the web that were previously backed up by the user.
	@Override
	public final Task runTask() 
	{
		logDebug("runTask() - enter");
		
		Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(contentResolver);
		DeviceProvider device = DeviceProvider.getDevice(contentResolver);
		
		// The two counters span all pages, and the pending flag is compared against them in the
		// finally block. Expected counts every array entry, while restored counts only the entries
		// that restoreContact reported as successful.
		int totalExpectedContacts = 0;
		int totalRestoredContacts = 0;
		int pageCount = 1;		
		// The starting value is overwritten by the first response before the loop tests it.
		boolean isPageLoaded = true;
		boolean isRestoreFinished = false;
		
		String url = getRestoreUrl(context, device, pageCount);

		// Every row of the local sync table is deleted once the first page loads or the server
		// answers 404, as it does past the last page of an empty backup, so the table ends up
		// holding only what this run restores.
		
		try 
		{
			RESTServiceResponse servResponse = loadBackupRequest(user, url).execute();
			isPageLoaded = servResponse.isOk();
			// A 404 counts as a normal end because paging stops when a page is missing. For
			// example, pages 1 and 2 with 50 people each, then a 404 on page 3, end with finished
			// true and 100 of 100, so the flag is cleared. Any other error on page 3 leaves
			// finished false and the flag set.
			isRestoreFinished = isPageLoaded || servResponse.isNotFound();
			if (isRestoreFinished)
			{
				resetContactsSyncProvider2(contentResolver);
			}
			
			while (isPageLoaded)
			{
				JSONObject json = servResponse.getJson();
				// Leaving here keeps isRestoreFinished as set by the last OK response, so a page
				// without "people" ends the restore as finished.
				if (!json.has("people"))
				{
					break;
				}
				
				JSONArray personArray = json.getJSONArray("people");
				totalExpectedContacts += personArray.length();
			
				totalRestoredContacts += restoreContacts2(personArray);				
				
        		if (isCanceled())
        		{
        			logDebug("runTask() - canceled");
        			// Clearing both flags exits the loop and keeps the pending flag set, so a
        			// later run restores again.
        			isRestoreFinished = false;
        			isPageLoaded = false;
        		}
        		else
        		{
			        // fetch the next page
			        pageCount++;
			        url = getRestoreUrl(context, device, pageCount);
			        logDebug("runTask() - url = " + url);        		
				
        			servResponse = loadBackupRequest(user, url).execute();
        			isPageLoaded = servResponse.isOk();
        			isRestoreFinished = isPageLoaded || servResponse.isNotFound();
        		}
			}
			
			logDebug("runTask() - successfully restored " + totalRestoredContacts + " of " + totalExpectedContacts + " contacts");
		}
		catch (JSONException jsonException)
		{
			// The finally block still runs and judges the pending flag with the counts reached
			// before the exception.
			logDebug("runTask() - " + jsonException.getMessage());
		}
		finally
		{
			// Only clear the "pending" flag if we restored all the expected contacts.
			if (isRestoreFinished && totalRestoredContacts == totalExpectedContacts)
			{
				// If the first page has no "people", both counts are 0 and the flag is
				// still cleared.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPrefs.edit().putBoolean("restore_pending_contacts", false).commit();				
			}
		}
		
		logDebug("runTask() - exit");
		return this;
	}
	
	/**
	 * Returns how many entries restored successfully. A cancel or a JSON error stops the rest of
	 * the page, and the entries skipped that way are already in the expected total, so the counts
	 * then differ.
	 */
	private int restoreContacts2(JSONArray contacts)
	{
		logDebug("restoreContacts() - enter");
		
		int restoreCount = 0;
		
		int len = contacts.length();
		for (int i = 0; i < len; i++)
		{
			if (isCanceled())
			{
				logDebug("restoreContacts() - canceled");
				break;
			}
			
			try 
			{
				JSONObject personItem = contacts.getJSONObject(i);		
				logDebug("restoreContacts() - person item " + i + " detail: " + personItem.toString());
			
				// The sync record built from the listing entry carries the display name, download
				// URL and digest used further on.
				ContactsSyncProvider contactItem = ContactsSyncProvider.fromJson(personItem);
				
				boolean success = restoreContact(contactItem);
				if (!success)
				{
					logDebug("restoreContacts() - failed restore of person: " + contactItem.toJsonString());
				}
				else
				{
					logDebug("restoreContacts() - successful restore of person: " + contactItem.toJsonString());
				
					restoreCount++;
				}
			} 
			catch (JSONException e) 
			{
				logDebug(e.getMessage());
				break;
			}
		}

		logDebug("restoreContacts() - exit");		
		return restoreCount;
	}

	/**
	 * Has three outcomes. With no name match and a URL, it downloads and merges the person. With a
	 * match, it only records the sync row. With no match and an empty URL, it returns false, which
	 * counts as a failure and keeps the pending flag set.
	 */
	private boolean restoreContact(ContactsSyncProvider contact)
	{
		boolean isSuccess = false;
		
		Context context = getContext();
	
		// A new restorer is built for every contact and is only used for the name lookup.
		ContactsRestorer contactsAdder = new ContactsRestorer(context);
		
		// Check if this person already exists in contacts.
		List<Person> matchingPersons = contactsAdder.findPersonsByName(contact.getDisplayName());
		if (matchingPersons.isEmpty() && !TextUtils.isEmpty(contact.getUrl()))
		{	
			Person person = fetchPerson(contact);
			isSuccess = person != null && addPersonToAndroidContacts2(contact, person);
		}
	    else if (!matchingPersons.isEmpty())
	    {					
		    // Contact is already restored.  Just restore the local provider
		    // and use the person for the file path.
	        Person matchedPerson = matchingPersons.get(0);
	        // When several contacts share the name, only the first match's lookup key is stored as
	        // the file path.
	        contact.setFilePath(matchedPerson.getLookupKey());
	        
	        ContentResolver contentResolver = context.getContentResolver();	        
	        
	        // The returned row URI is updated with the same values straight after the insert.
	        Uri uri = contentResolver.insert(ContactsSyncProvider.localContentUri, contact.getValues());
	        contentResolver.update(uri, contact.getValues(), null, null);
	    
	    	isSuccess = true;
	    }
		
		return (isSuccess);
	}	
	
	/**
	 * On success, the merged contact is read back, its vCard is attached, and a sync row is
	 * inserted with its lookup key as the file path.
	 */
	private boolean addPersonToAndroidContacts2(ContactsSyncProvider contact, Person person)
	{
		// A null merge result or either caught exception reports failure; the exceptions are
		// also logged.
		boolean isSuccess = true;
		Context context = getContext();
		ContentResolver contentResolver = context.getContentResolver();
		
		logDebug("addPersonToAndroidContacts() - reconstituted person:" + person.toJsonString());
		
		try 
		{
			Person savedPerson = new ContactsRestorer(context).mergePerson(person);
			if (savedPerson != null)
			{
  			    logDebug("addPersonToAndroidContacts() - person added to contacts");
  			    
  			    // Now generate a vcard and a json digest of this contact to compare to the server side contact
  			    savedPerson.load(context);
  			    String lookupKey = savedPerson.getLookupKey();
  			    String vcardStr = fetchVCard(lookupKey);
  			    savedPerson.setVcard(vcardStr);
  			    
  			    // The local digest is hashed from the person's JSON, which now includes the vCard.
  			    // It and the server digest are only logged and never compared, so a mismatch does
  			    // not change the result.
  			    String shaVCardDigest = FileUtil.generateSHA256FromByteArrayAsString(savedPerson.toJsonString().getBytes());
  				logDebug("addPersonToAndroidContacts() - inserted person digest: " + shaVCardDigest);
  			    logDebug("addPersonToAndroidContacts() - contact from web digest:" + contact.getDigest());

  			    // Save the file location into the database
  			    contact.setFilePath(lookupKey);        			        			    
				ContentValues values = contact.getValues();
				// The row is marked with status 200 as though it had come from the server, unlike
				// the existing-contact branch, which inserts the values unchanged.
				values.put(DbBase.restStatusColumn.name, Integer.toString(200));
				
				Uri uri = ContactsSyncProvider.insertRecord(contentResolver, ContactsSyncProvider.localContentUri, values);
				logDebug("addPersonToAndroidContacts() - insert uri: " + uri.toString());
			}
			else
			{
				isSuccess = false;
				logDebug("addPersonToAndroidContacts() - failed to create new contact: " + person.toJsonString());				
			}
		} 
		catch (RemoteException e) 
		{
			isSuccess = false;
			logDebug("addPersonToAndroidContacts() - exception: " + e.getMessage());
		} 
		catch (OperationApplicationException e) 
		{
			isSuccess = false;
			logDebug("addPersonToAndroidContacts() - exception: " + e.getMessage());
		}
		
		return (isSuccess);
	}	
 	
    /**
     * Reads the contact's vCard through the contacts provider using its lookup key. Any failure is
     * logged, and whatever text was read before it is returned, possibly an empty string.
     */
    private String fetchVCard(String lookupKey)
    {    		
  	    FileInputStream fis = null;
  		AssetFileDescriptor asset = null;
  	
        Context context = getContext();
        StringBuilder sb = new StringBuilder();
  		Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        		  		
  		try 
  		{
  			asset = context.getContentResolver().openAssetFileDescriptor(contactUri, "r");  			
  			
  		    fis = asset.createInputStream();          				
  			// The buffer is sized from the declared length when it is known, else 512 bytes, and
  			// reading repeats until end of stream, so a longer stream is read in several chunks.
  			long declaredLength = asset.getDeclaredLength();
  			byte[] buffer = new byte[declaredLength > 0 ? (int) declaredLength : 512];
  			int bytesRead = fis.read(buffer); 
  			
  			while (bytesRead != -1)
  			{
  				// Bytes are decoded with the platform default charset, one chunk at a time.
  				sb.append(new String(buffer, 0, bytesRead));
  				bytesRead = fis.read(buffer);
  			}
  			
  		}
  		catch (FileNotFoundException e) 
  		{
   			logDebug("generateVCard() - exception: " + e.getMessage());
   		}
	  	catch (Exception e) 
	  	{
	   		logDebug("generateVCard() - exception: " + e.getMessage());
	  	}
  		finally
  		{
  			try 
  			{
  				
  				if (asset != null)
  				{
  					asset.close();
  				}
  				
  				if (fis != null)
  				{
  					fis.close();
  				}
  			} 
  			catch (IOException e) 
  			{
  		   		logDebug("generateVCard() - exception: " + e.getMessage());
  			}
  		}
      
    	return sb.toString();
    }
	
	/**
	 * Returns null for a non-200 status, a missing entity stream, an empty body, or any caught
	 * exception. restoreContact treats null as a failed restore.
	 */
	private Person fetchPerson(ContactsSyncProvider contact)
	{
		Person personFromParse = null;
		
		String urlPath = contact.getUrl();			
		InputStream fromServer = null;
		HttpClient httpClient = null;
		ByteArrayBuffer contactBuffer = null;		
		
		try 
		{
			Pair requestPair = newHttpRequest(urlPath);
			httpClient = (HttpClient) requestPair.first;
			HttpResponse response = httpClient.execute((HttpGet) requestPair.second);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = response.getEntity();
				fromServer = entity.getContent();
				if (fromServer != null)
				{
        			int bytesRead = 0, totalBytesRead = 0;
        			byte[] buffer = new byte[512];
								
		    		// The buffer grows as chunks are appended, so the body size is not limited in
		    		// advance.
		    		contactBuffer = new ByteArrayBuffer(0);
	   		
		    		bytesRead = fromServer.read(buffer);
		    		while (bytesRead != -1)
		    		{
		    			totalBytesRead += bytesRead;
		    			contactBuffer.append(buffer, 0, bytesRead);
		    			bytesRead = fromServer.read(buffer);
		    		}
		    				    		
		    		logDebug("getPerson() - totalByesRead = " + totalBytesRead);
		    				    		
		    		// Parse the json person if she exists
		    		JSONObject jsonPerson = null;
		    		if (!contactBuffer.isEmpty())
		    		{
		    			// The body is decoded as UTF-8 and must be a single JSON object. Otherwise
		    			// the JSONException path logs the error and the method returns null.
		    			String personStr = new String(contactBuffer.toByteArray(), "UTF-8");
		    			jsonPerson = new JSONObject(personStr);
		    		}		    		
					if (jsonPerson != null)
					{
						personFromParse = Person.fromJson(getContext(), jsonPerson);
					}
				}
			}
	    }	
  		catch (UnsupportedEncodingException e)
		{
   			logDebug("getPerson() - exception: " + e.getMessage());
		}
		catch (JSONException je)
		{
			logDebug("getPerson() - exception: " + je.getMessage());
		}
		catch (IOException e)
		{
			logDebug("getPerson() - exception: " + e.getMessage());
		} 
		
		finally
		{
			try
			{
				if (fromServer != null)
				{
					fromServer.close();
				}
			}
			catch (IOException e)
			{
				logDebug("getPerson() - exception: " + e.getMessage());
			}
			if (httpClient != null)
			{
				// Each request uses its own client, so its connection manager is shut down here
				// after the stream is closed.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return (personFromParse);
	}	
	
	/**
	 * Page numbers start at 1 and runTask increases them by one per loaded page.
	 */
	private String getRestoreUrl(Context context, DeviceProvider device, int nextPage)
	{
		return HttpRequestHelper.getContactsPageUrl(context, device, nextPage);
	}
	
	private void resetContactsSyncProvider2(ContentResolver contentResolver)
	{
		logDebug("resetContactsSyncProvider() - resetting table");
		// A null selection deletes every row of the local sync table.
		contentResolver.delete(ContactsSyncProvider.localContentUri, null, null);
	}
	
	private RESTServiceRequest loadBackupRequest(UserProvider user, String url)
	{
		return HttpRequestHelper.get(getContext(), url, user);		
	}
	
	/**
	 * Both timeouts are 20 seconds, one for connecting and one for waiting on data, with an
	 * 8192-byte socket buffer. The client and GET are returned together as a raw Pair, so callers
	 * cast the first element to the client and the second to the request.
	 */
	private Pair newHttpRequest(String url)
	{
		BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
        HttpGet httpGet = new HttpGet(url);
        
        return new Pair<DefaultHttpClient, HttpGet>(httpClient, httpGet);
	}

	/**
	 * Executes a single GET through a newly built client and returns the response whatever its
	 * status. An IOException propagates to the caller.
	 */
	private HttpResponse executeGet(String url) throws IOException
	{
		Pair requestPair = newHttpRequest(url);
		@SuppressWarnings("unchecked")
		HttpResponse response = ((HttpClient)requestPair.first).execute((HttpGet)requestPair.second);
		return (response);
	}	
}
