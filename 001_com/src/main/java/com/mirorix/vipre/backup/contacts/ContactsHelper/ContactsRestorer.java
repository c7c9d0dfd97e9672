/*
 * Writes backed-up people and their raw contacts back into the Android contacts provider, and
 * reads contacts, raw contacts and groups out of it. mergePerson is the main write path. It picks
 * one raw contact as primary and restores it through restoreContact, then inserts the rest and
 * ties them to it with keep-together aggregation exceptions, and finally copies contact-level
 * options onto the resulting row with updatePerson. Every insert goes out as its own applyBatch
 * call, so each raw contact and data row is committed before the next starts and its new id can be
 * read back. The query methods build Person, Contact and Group models from provider cursors and
 * close every cursor they open.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.CommonData;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Contact;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.EmailAddress;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Event;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Group;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.GroupMembership;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.IMAddress;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Nickname;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Note;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Organization;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Person;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.PhoneNumber;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Photo;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Relation;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.SipAddress;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.StructuredName;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.StructuredPostalAddress;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Website;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContactsRestorer {

	/**
	 * Log tag built from the fully qualified class name; used by getPersonList's enter and exit
	 * messages.
	 */
	private static final String TAG = ContactsRestorer.class.getName();

	private final Context context;

	private final boolean debugEnabled;

	public ContactsRestorer(Context context) {
		this.context = context;
		// The debug flag is resolved once, through the application context's resources, when the
		// restorer is created.
		debugEnabled = context.getApplicationContext().getResources().getBoolean(R.bool.debug);
	}
	
    
    /**
     * Restores each Person in the raw list through mergePerson, one at a time. A person counts as
     * restored whenever mergePerson returns without throwing, including when it returns null.
     * Remote and batch failures are printed and skipped, so one failing person does not stop the
     * rest.
     */
    public int restorePersons(List personList) {
		Person person;
		int insertedCount = 0;

        for (Iterator personIterator = personList.iterator(); personIterator.hasNext();) {
        	person = (Person) personIterator.next();
        	try {
				mergePerson(person);
				insertedCount++;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
        }
        return insertedCount;
    }
    

	/**
	 * Restores the primary raw contact of the person and joins the remaining
	 * raw contacts to it.
	 */
    public Person mergePerson(Person person) throws OperationApplicationException, RemoteException {

    	Person mainPerson;
		
		Contact  rawContact;
		List rawContactList;
		List mergeList = new LinkedList();
		int primaryContactIndex;
		
		// Long.MIN_VALUE means the person has no photo id; any other value is matched against the
		// ids of the raw contacts' photos to choose the primary one.
		long personPhotoId = person.getPhotoId();
		
		// With a photo id, the raw contact holding that photo is the primary one
		if (personPhotoId != Long.MIN_VALUE) {
			rawContactList = person.getContacts();
			int rawContactListSize = rawContactList.size();
			boolean isFound = false;
			int currentPhotoId = 0;
			primaryContactIndex = 0;
			for (Iterator rawContactIter = rawContactList.iterator(); rawContactIter.hasNext();) {
				rawContact = (Contact) rawContactIter.next();
				// Clearing the contact id makes insertRawContact leave CONTACT_ID out of the
				// insert, so the restored row is not pinned to a contact id from the backup.
				rawContact.setContactId(0L);
				mergeList.add(rawContact);
				
				// A raw contact whose photo id matches is taken back out of mergeList. Raw
				// contacts after the match are still checked and stay in mergeList unless they
				// match too.
				for (Iterator photoIter = rawContact.getPhotos().iterator(); photoIter.hasNext();) {
					Photo photo = (Photo) photoIter.next();
					if (photo.getId() == person.getPhotoId()) { 
						mergeList.remove(rawContact);
						isFound = true;
						break;
					}
					currentPhotoId++;
				}
				// The index stops moving once a match is found, and it never goes past the last
				// element. With three raw contacts and the photo on the second, the index goes 0
				// to 1 and then stays at 1. With no match it ends at 2, so the last raw contact
				// becomes primary.
				if ((isFound == false) && (primaryContactIndex != (rawContactListSize - 1))) {
					primaryContactIndex++;
				}				
			}	
		}	
		else {
			// If no photo id then we assume the first raw contact is the primary
			primaryContactIndex = 0;
			for (Iterator rawContactIter = person.getContacts().iterator(); rawContactIter.hasNext();) {
				((Contact) rawContactIter.next()).setContactId(0L);
			}
		}
		
		rawContactList = person.getContacts();
		
		// A person with no raw contacts still gets one empty-account raw contact, named with
		// findCutoffTime, so a contact row exists to update.
		if (rawContactList.isEmpty()) {
			rawContact = Contact.createForAccount("", "");
			rawContact.setName(StructuredName.create(person.findCutoffTime(), "", "", "", ""));
		}
		else {
			rawContact = (Contact) rawContactList.get(primaryContactIndex);
			mergeList.remove(rawContact);
			// On the path without a photo id nothing was queued yet, so every raw contact except
			// the primary is queued here in list order.
			if (mergeList.isEmpty()) {
				int numContacts = rawContactList.size();
				
				for (int i = 0; i < numContacts; i++) {
					if (i != primaryContactIndex) {
						mergeList.add(rawContactList.get(i));
					}
				}
			}
		}

		// restoreContact returns null on failure. In that case none of the other raw contacts are
		// inserted and no contact options are written.
		mainPerson = restoreContact(rawContact);
		
		if (mainPerson != null) {
			
			// merge any remaining raw contacts
			if (mergeList.isEmpty() == false) {
				// The main raw contact id comes from the first raw contact that Person.load
				// attached to mainPerson, not from the Contact that was just inserted.
				long mainRawContactId = ((Contact) mainPerson.getContacts().get(0)).getId2();
				ArrayList operations = new ArrayList();
				
				
				for (Iterator iter = mergeList.iterator(); iter.hasNext();) {
					rawContact = (Contact) iter.next();
					// Each secondary raw contact and its data are committed right away by
					// insertRawContact. Only the aggregation updates below wait for the final
					// batch, so a failure partway through leaves the earlier raw contacts inserted
					// without being joined.
					long rawContactId = insertRawContact(rawContact);
					
					// Keep-together exceptions are written in both id orders for every secondary
					// raw contact.
					addAggregationException(operations, mainRawContactId, rawContactId);
					addAggregationException(operations, rawContactId, mainRawContactId);
					
					// A name_verified update on the main raw contact is queued once for each
					// merged raw contact, so the batch carries repeated identical updates.
					final ContentProviderOperation.Builder builder = ContentProviderOperation
							.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, mainRawContactId));
						builder.withValue("name_verified", 1);
						
						operations.add(builder.build());	
				}
				
				// All queued aggregation and name_verified updates are sent in one batch after
				// every secondary raw contact exists.
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			}

			// Ringtone and display name from the backed-up person overwrite the loaded values only
			// when they are non-null. Voicemail and starred flags are always copied.
			String customRingtone = person.getCustomRingtone();
			
			if (customRingtone != null) {
				mainPerson.setCustomRingtone(customRingtone);
			}
			
			String displayName = person.findCutoffTime();
			if (displayName != null) {
				mainPerson.setDisplayName(displayName);
			}
			
			mainPerson.setSendToVoicemail(person.getSendToVoicemail());
			mainPerson.setStarred(person.getStarred());
			
			// Exceptions from this final update propagate to the caller, unlike failures inside
			// restoreContact.
			updatePerson(mainPerson);

		}
		return mainPerson;
	}

    
    
	
	/**
	 * Adds one update to the AggregationExceptions table that sets the given ordered pair of raw
	 * contacts to TYPE_KEEP_TOGETHER; nothing is sent until the caller applies the list.
	 */
	private void addAggregationException(List operations, long raw_contact_id1, long raw_contact_id2) {

		ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI);
		op.withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
		op.withValue(AggregationExceptions.RAW_CONTACT_ID1, raw_contact_id1);
		op.withValue(AggregationExceptions.RAW_CONTACT_ID2, raw_contact_id2);
		
		operations.add(op.build());
	}		
	
	
    /**
     * Inserts the raw contact with all its data, then reads back the contact row that the insert
     * produced and loads its details. Returns null if the provider throws, or if no contact row is
     * found for the id.
     */
    public Person restoreContact(Contact contact) {
    	
    	Person person = null;

    	try {
			insertRawContact(contact);
			// The contact id used here is the one insertRawContact set from the newly inserted raw
			// contact row.
			person = getPerson(contact.getContactId());
			
			if (person != null) {
				person.load(context);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

        return person;
    }
    
    /**
     * Inserts one raw contact row, then each of its data rows in separate batches, and stores the
     * provider-assigned ids back on the Contact and its data items. Returns the new raw contact
     * id, or -1 when the insert does not yield exactly one result.
     */
    private long insertRawContact(Contact contact) throws OperationApplicationException, RemoteException {
    	
		ArrayList operations = new ArrayList();

		final ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
					.withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName());
		
		// A contact id of 0 means no CONTACT_ID column is sent.
		if (contact.getContactId() != 0L) {
			builder.withValue(RawContacts.CONTACT_ID, contact.getContactId());
		}
		operations.add(builder.build());
		
		ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		long rawContactId = -1;

		// Expecting only one result
		if (results.length == 1) {
			rawContactId = ContentUris.parseId(results[0].uri);
		}

		contact.setRawContactId(rawContactId);
		// Re-reading the raw contact row picks up the contact id the provider linked it to.
		contact.setContactId(getRawContact(rawContactId).getContactId());

		long dataId;

		// insertData takes the raw contact id from each data item's getRawContactId, not from the
		// rawContactId computed above.
		StructuredName structuredName = contact.getName();
		// Data rows are inserted in a fixed order: name, phones, emails, postal addresses, IM,
		// notes, group memberships, websites, events, nicknames, organizations, photos, relations,
		// SIP addresses. Each id is replaced by the one the provider assigned, or -1.
		dataId = insertData(structuredName);
		structuredName.setId(dataId);
		
		PhoneNumber phoneNumber;
		for (Iterator iter = contact.getPhones().iterator(); iter.hasNext();) {
			phoneNumber = (PhoneNumber) iter.next();
			dataId = insertData(phoneNumber);
			phoneNumber.setId(dataId);
		}

		EmailAddress emailAddress;
		for (Iterator iter = contact.getEmails().iterator(); iter.hasNext();) {
			emailAddress = (EmailAddress) iter.next();
			dataId = insertData(emailAddress);
			emailAddress.setId(dataId);
		}

		StructuredPostalAddress postalAddress;
		for (Iterator iter = contact.getPostalAddresses().iterator(); iter.hasNext();) {
			postalAddress = (StructuredPostalAddress) iter.next();
			dataId = insertData(postalAddress);
			postalAddress.setId(dataId);
		}

		IMAddress imAddress;
		for (Iterator iter = contact.getImAddresses().iterator(); iter.hasNext();) {
			imAddress = (IMAddress) iter.next();
			dataId = insertData(imAddress);
			imAddress.setId(dataId);
		}

		Note note;
		for (Iterator iter = contact.getNotes().iterator(); iter.hasNext();) {
			note = (Note) iter.next();
			dataId = insertData(note);
			note.setId(dataId);
		}

		GroupMembership groupMembership;
		for (Iterator iter = contact.getGroupMemberships().iterator(); iter.hasNext();) {
			groupMembership = (GroupMembership) iter.next();
			dataId = insertData(groupMembership);
			groupMembership.setId(dataId);
		}

		Website website;
		for (Iterator iter = contact.getWebsites().iterator(); iter.hasNext();) {
			website = (Website) iter.next();
			dataId = insertData(website);
			website.setId(dataId);
		}

		Event event;
		for (Iterator iter = contact.getEvents().iterator(); iter.hasNext();) {
			event = (Event) iter.next();
			dataId = insertData(event);
			event.setId(dataId);
		}

		Nickname nickname;
		for (Iterator iter = contact.getNicknames().iterator(); iter.hasNext();) {
			nickname = (Nickname) iter.next();
			dataId = insertData(nickname);
			nickname.setId(dataId);
		}
		
		Organization  organization;
		for (Iterator iter = contact.getOrganizations().iterator(); iter.hasNext();) {
			organization = (Organization) iter.next();
			dataId = insertData(organization);
			organization.setId(dataId);
		}
		
		Photo photo;
		for (Iterator iter = contact.getPhotos().iterator(); iter.hasNext();) {
			photo = (Photo) iter.next();
			// Photo ids are overwritten with the new data row ids, so they no longer equal the ids
			// matched in mergePerson.
			dataId = insertData(photo);
			photo.setId(dataId);
		}

		Relation relation;
		for (Iterator iter = contact.getRelations().iterator(); iter.hasNext();) {
			relation = (Relation) iter.next();
			dataId = insertData(relation);
			relation.setId(dataId);
		}

		SipAddress sipAddress;
		for (Iterator iter = contact.getSipAddresses().iterator(); iter.hasNext();) {
			sipAddress = (SipAddress) iter.next();
			dataId = insertData(sipAddress);
			sipAddress.setId(dataId);
		}

    	return rawContactId;
    }
    
    
    
    
    /**
     * Writes display name (from findCutoffTime), ringtone, voicemail, starred and photo id onto
     * the contact row with the person's contact id. Returns true only when the provider reports at
     * least one updated row.
     */
    public boolean updatePerson(Person person) throws OperationApplicationException, RemoteException {
    	
    	boolean result = false;
    	
        ArrayList operations = new ArrayList();
        
	    operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Contacts.CONTENT_URI, person.getContactId())) 
	            .withValue(Contacts.DISPLAY_NAME, person.findCutoffTime()) 
	            .withValue(Contacts.CUSTOM_RINGTONE, person.getCustomRingtone()) 
	            .withValue(Contacts.SEND_TO_VOICEMAIL, person.getSendToVoicemail()) 
	    		.withValue(Contacts.STARRED, person.getStarred())
	    		.withValue(Contacts.PHOTO_ID, person.getPhotoId())
	            .build());

	    ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

		if (results.length > 0) {
			// Expecting that only one record was updated
			if (results[0].count > 0) {
	        	result = true;
	        }
		}
        return result;
    }

    
    
    /**
     * Inserts one data row for the item's raw contact and mime type and returns its id parsed from
     * the result URI, or -1 if the batch does not return exactly one result.
     */
    private long insertData(CommonData commonData) throws OperationApplicationException, RemoteException {

    	long insertedId = -1;
    	
		ArrayList operations = new ArrayList();
		
		final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, commonData.getRawContactId())
						.withValue(Data.MIMETYPE, commonData.getMimeType());
		
		// Values map by position to the generic columns data1, data2 and so on, and null entries
		// are not sent at all. For example, {"555", null, "Home"} sets data1 to "555" and data3 to
		// "Home" and leaves data2 unset.
		Object[] parms = commonData.getValues2();
		for (int i = 0, l = parms.length; i < l; i++) {
			if (parms[i] != null) {
				builder.withValue(("data" + (i + 1)), parms[i]);
			}
			
		}
		operations.add(builder.build());
		ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

		// Expecting only one result
		if (results.length == 1) {
			insertedId = ContentUris.parseId(results[0].uri);
		}
		
		return insertedId;

    	
    }
    
    
    /**
     * Deletes the contact row with the person's contact id. Returns true only when the provider
     * reports at least one deleted row.
     */
    public boolean deletePerson(Person person) throws OperationApplicationException, RemoteException {

    	boolean result = false;

        ArrayList operations = new ArrayList();

	    operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Contacts.CONTENT_URI, person.getContactId()))
	            .build());

	    ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

		if (results.length > 0) {
			// Expecting that only one record was deleted
			if (results[0].count > 0) {
	        	result = true;
	        }
		}
    	
    	return result;
    }
    

	
	/**
	 * Lists every contact, sorted by display name. Each Person holds only id, display name, lookup
	 * key and visible-group flag, without raw contacts or details. A null cursor gives an empty
	 * list.
	 */
	public List getPersonList() {
		Log.d(TAG, "getPersonList - enter");
		Person person;
		List personList = new LinkedList();
		
        String[] projection = new String[] {
        	    Contacts._ID,
        	    Contacts.DISPLAY_NAME,
        	    Contacts.LOOKUP_KEY,
        	    Contacts.IN_VISIBLE_GROUP
        	};

        Cursor curPerson = context.getContentResolver().query(
        		Contacts.CONTENT_URI, projection,
        		null, null, Contacts.DISPLAY_NAME);
        if (curPerson != null) {
        	try {
    			for (boolean hasData = curPerson.moveToFirst(); hasData; hasData = curPerson.moveToNext()) {
    				// Column indexes follow the projection order above, so the projection and the
    				// Person.create arguments must change together.
    				person = Person.create(curPerson.getLong(0), curPerson.getString(1),
    									curPerson.getString(2), curPerson.getInt(3));
    				personList.add(person);
    			}
        	}
        	finally {
        		curPerson.close();
        	}
        }
        Log.d(TAG, "getPersonList - exit");
		return personList;
	}

	
	
	
	
	
	/**
	 * Returns one Group for each row of the groups table, with all columns queried.
	 * Group.loadFromCursor reads the current row, and a null cursor gives an empty list.
	 */
	public List getGroupList() {
		
		Group group;
		List groupList = new LinkedList();
		
		Cursor curGroup = context.getContentResolver().query(
				ContactsContract.Groups.CONTENT_URI,
				null,
				null,
				null,
				null);
		if (curGroup != null) {
			try {
				for (boolean hasData = curGroup.moveToFirst(); hasData; hasData = curGroup.moveToNext()) {
					group = Group.loadFromCursor(curGroup);
					groupList.add(group);
				}
			}
			finally {
				curGroup.close();
			}
		}
		return groupList;
	}
	

	
	/**
	 * Looks up a single contact by id and builds it from the first row only, with no details
	 * loaded. Returns null when the row or the cursor is missing.
	 */
	public Person getPerson(long id) {
		Person person = null;
		
        String[] projection = new String[] {
        	    Contacts._ID,
        	    Contacts.DISPLAY_NAME,
        	    Contacts.LOOKUP_KEY,
        	    Contacts.IN_VISIBLE_GROUP
        	};
        
		Uri contactRef = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		Cursor curPerson = context.getContentResolver().query(
	            contactRef,
	            projection, // projection
	            null, // selection
	            null, // selection args
	            null  // sort order
	            );
		if (curPerson != null) {
			try {
				if (curPerson.moveToFirst()) {
					person = Person.create(curPerson.getLong(0), curPerson.getString(1),
                             			curPerson.getString(2), curPerson.getInt(3));
				}
			}
			finally {
				curPerson.close();
			}
		}
		return person;
	}

	/**
	 * Reads a raw contact's id, contact id, account name and account type. Returns null when no
	 * row exists for the id.
	 */
	public Contact getRawContact(long id) {
		Contact rawContact = null;
		
        String[] projection = new String[] {
        		RawContacts._ID,
        		RawContacts.CONTACT_ID, 
        		RawContacts.ACCOUNT_NAME, 
        		RawContacts.ACCOUNT_TYPE
        	};
        
        Uri rawContactRef = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
        
		Cursor curRawContact = context.getContentResolver().query(
				rawContactRef,
	            projection,
	            null,
	            null,
	            null
	            );
		if (curRawContact != null) {
			try {
				if (curRawContact.moveToFirst()) {
					// Arguments follow the projection order: raw contact id, contact id, account
					// name, account type.
					rawContact = Contact.createWithIds(
								curRawContact.getLong(0), 
								curRawContact.getLong(1),
								curRawContact.getString(2),
								curRawContact.getString(3));
				}
			}
			finally {
				curRawContact.close();
			}
		}
		return rawContact;
	}	

	
	
	
	/**
	 * Finds contacts whose display name equals the given string exactly, passed as a selection
	 * argument. A null name returns an empty list without querying.
	 */
	public List findPersonsByName(String name) {
		
		Person person;
		List personList = new LinkedList();

		if (name != null) {
			
	        Uri uri = Contacts.CONTENT_URI;
	        
	        String[] projection = new String[] {
	        	    Contacts._ID,
	        	    Contacts.DISPLAY_NAME,
	        	    Contacts.LOOKUP_KEY,
	        	    Contacts.IN_VISIBLE_GROUP
	        	};
	 
			String selection = Contacts.DISPLAY_NAME + "=?";
	
			String[] args = new String[] { name };
	
			Cursor curPerson = context.getContentResolver().query(
					uri,
					projection,  
					selection,
					args,
					null 
					);
			if (curPerson != null) {
				try {
					for (boolean hasData = curPerson.moveToFirst(); hasData; hasData = curPerson.moveToNext()) {
						// Each match also loads its raw contacts and details, more queries per person.
						person = Person.create(curPerson.getLong(0), curPerson.getString(1),
											curPerson.getString(2), curPerson.getInt(3)).load(context);
						personList.add(person);
					}
				}
				finally {
					curPerson.close();
				}
			}
		}
		return personList;
	}
	
	
	
}
