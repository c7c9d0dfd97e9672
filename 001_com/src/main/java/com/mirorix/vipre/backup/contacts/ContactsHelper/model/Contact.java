/*
 * Models one contact as a DbBase record. It can be filled in three ways: from a JSON backup
 * object, as an empty contact for an account, or from given ids and then from the Android contacts
 * provider through loadFromProvider. The provider loaders query ContactsContract.Data rows whose
 * raw_contact_id equals getId2(), and each loader turns the rows of one MIME type into an item
 * list. formatValue turns the same lists back into JSON arrays under the same key names the JSON
 * constructor reads. Every item carries the contact's id through setId2: the add methods stamp it
 * when an item is added, and setRawContactId stamps it again on every item, so set the id before
 * adding items or call that method afterwards. equals and hashCode work on the name and the item
 * lists, not on the contact's own id or account.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.backup.contacts.ContactsHelper.ContactsRestorer;
import com.mirorix.vipre.backup.contacts.ContactsHelper.exception.ContactsException;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.utils.HashBuilder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id and account values live in DbBase storage under ColumnNameType keys, while the name and item
 * lists live in plain fields. Only the plain fields take part in equals and hashCode.
 */
public class Contact
extends DbBase
{
  /**
   * Holds the value that getId2 returns and that queryData matches against raw_contact_id.
   * formatValue emits it under this column's name as a Long.
   */
  static final ColumnNameType IDENTIFIER_KEY = ColumnNameType.longColumn("identifier");
  /**
   * Account name and type are written with setColumnText in the id constructor and read back with
   * getStringValue. The JSON constructor does not set them itself.
   */
  static final ColumnNameType ACCOUNT_NAME_KEY = ColumnNameType.textColumn("account_name");
  static final ColumnNameType ACCOUNT_TYPE_KEY = ColumnNameType.textColumn("account_type");
  /**
   * Returned by getContactId and set by setContactId. It is not a DbBase column and is not
   * compared by equals.
   */
  private long rawId;
  /**
   * Null when a JSON object has no "name" key or its name fails to parse. The id constructor
   * instead starts with an all-empty name. loadName replaces the name only when a name row exists.
   */
  private StructuredName name;
  /**
   * Raw lists whose element types are fixed by the casts in equals, hashCode and formatValue, for
   * example EmailAddress for emails. Both constructors create every list, and each loader replaces
   * its list with a fresh one, so no list is null after construction.
   */
  private List emails;
  private List phones;
  private List postalAddresses;
  private List imAddresses;
  private List notes;
  private List groupMemberships;
  private List websites;
  private List events;
  private List nicknames;
  private List organizations;
  private List photos;
  private List relations;
  private List sipAddresses;
  
  /**
   * Both ids start at 0, so loadFromProvider throws until setId2 gives a real raw contact id.
   * Items added before that carry id 0 until setRawContactId stamps them again.
   */
  public static Contact createForAccount(String accountName, String accountType)
  {
    return new Contact(accountName, accountType);
  }
  
  /**
   * id becomes getId2(), the raw contact id used in provider queries; rawId is what getContactId
   * returns.
   */
  public static Contact createWithIds(long id, long rawId, String accountName, String accountType)
  {
    return new Contact(id, rawId, accountName, accountType);
  }

  /**
   * A JSONException while unwrapping the "contact" member, such as when it is not an object, is
   * printed and the outer object is parsed instead. Either way the caller gets a Contact.
   */
  public static Contact fromJson(Context context, JSONObject json) {
	  try {
		  if (json.has("contact")) { // extract contact object from container object, if present
			JSONObject contactObjectJson = json.getJSONObject("contact");
			return new Contact(context, contactObjectJson);
		  }
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
	  
	  return new Contact(context, json);
  }
  
  /**
   * For each known key that is present, the key is marked with empty text through setTextValue and
   * its array is parsed item by item through the matching add method. Absent keys leave their list
   * empty and the name null.
   */
  private Contact(Context context, JSONObject json) {
  	// DbBase handles the object first, so any id it stores is what the add calls below read
  	// through getId2 and stamp onto each item. The lists must exist before those add calls, hence
  	// they are created right after.
  	super(json);
  	
  	// initialize array-based data (collections)
    emails = new LinkedList();
    phones = new LinkedList();
    postalAddresses = new LinkedList();
    imAddresses = new LinkedList();
    notes = new LinkedList();
    groupMemberships = new LinkedList();
    websites = new LinkedList();
    events = new LinkedList();
	nicknames = new LinkedList();
	organizations = new LinkedList();
	photos = new LinkedList();
	relations = new LinkedList();
	sipAddresses = new LinkedList();

	// parse structured name
	if (json.has("name")) { // restore name data according to our last known structure
	    // The empty text only marks the key. formatValue, which produces the value for these key
	    // names, never reads the stored value.
	    setTextValue("name".toString(), (CharSequence) "");
        try {
		    name = StructuredName.fromJson(json.getJSONObject("name"));
        } catch (JSONException e) { e.printStackTrace(); }
	}

	// parse array-based data (collections)
	if (json.has("email_addresses")) {
	    setTextValue("email_addresses".toString(), (CharSequence) "");
		// A JSONException stops the rest of this array but keeps the items already added. For
		// three emails whose second entry is not an object, only the first is kept. Later keys are
		// still parsed because each has its own try.
		try {
		  JSONArray emailsJson = json.getJSONArray("email_addresses");
		  int size = emailsJson.length();
		  for (int i = 0; i < size; ++i) {
			  addEmailAddress(EmailAddress.create(emailsJson.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("phone_numbers") ) {
	    setTextValue("phone_numbers".toString(), (CharSequence) "");
		try {
		  JSONArray phonesJson = json.getJSONArray("phone_numbers");
		  int numPhones = phonesJson.length();
		  for (int i = 0; i < numPhones; ++i) {
			  addPhoneNumber(PhoneNumber.fromJson(phonesJson.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("postal_addresses")) {
	    setTextValue("postal_addresses".toString(), (CharSequence) "");
		try {
		  JSONArray json_addresses = json.getJSONArray("postal_addresses");
		  int numaddresses = json_addresses.length();
		  for (int i = 0; i < numaddresses; ++i) {
			  addPostalAddress(StructuredPostalAddress.fromJson(json_addresses.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("im_addresses")) {
	    setTextValue("im_addresses".toString(), (CharSequence) "");
		try {
		  JSONArray json_addresses = json.getJSONArray("im_addresses");
		  int numaddresses = json_addresses.length();
		  for (int i = 0; i < numaddresses; ++i) {
			  addImAddress(IMAddress.create(json_addresses.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
    }
	if (json.has("notes")) {
	    setTextValue("notes".toString(), (CharSequence) "");
		try {
		  JSONArray json_notes = json.getJSONArray("notes");
		  int numnotes = json_notes.length();
		  for (int i = 0; i < numnotes; ++i) {
			  addNote(Note.create(json_notes.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("group_memberships")) {
	    setTextValue("group_memberships".toString(), (CharSequence) "");
		try {
		  JSONArray groupsJson = json.getJSONArray("group_memberships");
		  int numgroups = groupsJson.length();
		  for (int i = 0; i < numgroups; ++i) {
			  addGroupMembership(GroupMembership.create(groupsJson.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("websites")) {
	    setTextValue("websites".toString(), (CharSequence) "");
		try {
		  JSONArray json_websites = json.getJSONArray("websites");
		  int numwebsites = json_websites.length();
		  for (int i = 0; i < numwebsites; ++i) {
			  // Websites, nicknames, relations and SIP addresses take the Context when parsed; the
			  // other item types parse from the JSON alone.
			  addWebsite(Website.fromJson(context, json_websites.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("events")) {
	    setTextValue("events".toString(), (CharSequence) "");
		try {
		  JSONArray json_events = json.getJSONArray("events");
		  int numevents = json_events.length();
		  for (int i = 0; i < numevents; ++i) {
			  addEvent(Event.create(json_events.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("nicknames")) {
	    setTextValue("nicknames".toString(), (CharSequence) "");
		try {
		  JSONArray json_nicknames = json.getJSONArray("nicknames");
		  int numnicknames = json_nicknames.length();
		  for (int i = 0; i < numnicknames; ++i) {
			  addNickname(Nickname.create(context, json_nicknames.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("organizations")) {
	    setTextValue("organizations".toString(), (CharSequence) "");
		try {
		  JSONArray json_organizations = json.getJSONArray("organizations");
		  int numorganizations = json_organizations.length();
		  for (int i = 0; i < numorganizations; ++i) {
			  addOrganization(Organization.create(json_organizations.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("photos")) {
	    setTextValue("photos".toString(), (CharSequence) "");
		try {
		  JSONArray json_photos = json.getJSONArray("photos");
		  int numphotos = json_photos.length();
		  for (int i = 0; i < numphotos; ++i) {
			  addPhoto(Photo.fromJson(json_photos.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("relations")) {
	    setTextValue("relations".toString(), (CharSequence) "");
		try {
		  JSONArray json_relations = json.getJSONArray("relations");
		  int numrelations = json_relations.length();
		  for (int i = 0; i < numrelations; ++i) {
			  addRelation(Relation.fromJson(context, json_relations.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
	if (json.has("sip_addresses")) {
	    setTextValue("sip_addresses".toString(), (CharSequence) "");
		try {
		  JSONArray json_sipaddresses = json.getJSONArray("sip_addresses");
		  int numsipaddresses = json_sipaddresses.length();
		  for (int i = 0; i < numsipaddresses; ++i) {
			  addSipAddress(SipAddress.fromJson(context, json_sipaddresses.getJSONObject(i)));
		  }
		} catch (JSONException e) { e.printStackTrace(); }
	}
  }
  
  private Contact(String accountName, String accountType)
  {
    // Both ids are 0, which loadFromProvider rejects until setId2 is called.
    this(0L, 0L, accountName, accountType);
  }
  
  /**
   * Unlike the JSON path, all fourteen text keys are marked and the name starts as a
   * StructuredName of five empty strings. So equals, hashCode and formatValue find a name even
   * before any loading.
   */
  private Contact(long id, long rawId, String accountName, String accountType)
  {
    // Written through setLongValue, the same storage that getId2 and setId2 use.
    setLongValue(IDENTIFIER_KEY, id);
    this.rawId = rawId;

    setColumnText(ACCOUNT_NAME_KEY, accountName);
    setColumnText(ACCOUNT_TYPE_KEY, accountType);
    
    setTextValue("name".toString(), (CharSequence) "");
    setTextValue("email_addresses".toString(), (CharSequence) "");
    setTextValue("phone_numbers".toString(), (CharSequence) "");
    setTextValue("postal_addresses".toString(), (CharSequence) "");
    setTextValue("im_addresses".toString(), (CharSequence) "");
    setTextValue("notes".toString(), (CharSequence) "");
    setTextValue("group_memberships".toString(), (CharSequence) "");
    setTextValue("websites".toString(), (CharSequence) "");
    setTextValue("events".toString(), (CharSequence) "");
    setTextValue("nicknames".toString(), (CharSequence) "");
    setTextValue("organizations".toString(), (CharSequence) "");
    setTextValue("photos".toString(), (CharSequence) "");
    setTextValue("relations".toString(), (CharSequence) "");
    setTextValue("sip_addresses".toString(), (CharSequence) "");
    
    this.name = StructuredName.create("", "", "", "", "");
    this.emails = new LinkedList();
    this.phones = new LinkedList();
    this.postalAddresses = new LinkedList();
    this.imAddresses = new LinkedList();
    this.notes = new LinkedList();
    this.groupMemberships = new LinkedList();
    this.websites = new LinkedList();
    this.events = new LinkedList();
	this.nicknames = new LinkedList();
	this.organizations = new LinkedList();
	this.photos = new LinkedList();
	this.relations = new LinkedList();
	this.sipAddresses = new LinkedList();
  }
  
  /**
   * Two contacts are equal when every list except group memberships has the same size, the names
   * match (two null names count as a match), and each item of that's lists is contained in this
   * one's matching list. Item order is ignored. Ids, account fields and rawId are not compared.
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (this == obj)
    {
      result = true;
    }
    else if (!(obj instanceof Contact))
    {
      result = false;
    }
    else
    {
      Contact that = (Contact)obj;
      // Without these size checks, a contact whose lists are subsets of this one's would pass the
      // containment loops. For example, that with only email a would match this with emails a and
      // b.
      if ((this.emails.size() == that.emails.size()) && (this.phones.size() == that.phones.size()) && 
        (this.postalAddresses.size() == that.postalAddresses.size()) && 
        (this.imAddresses.size() == that.imAddresses.size()) && (this.notes.size() == that.notes.size()) && 
        (this.websites.size() == that.websites.size()) && 
        (this.events.size() == that.events.size()) && 
        (this.nicknames.size() == that.nicknames.size()) && 
        (this.organizations.size() == that.organizations.size()) && 
        (this.photos.size() == that.photos.size()) && 
        (this.relations.size() == that.relations.size())&& 
        (this.sipAddresses.size() == that.sipAddresses.size()))
      {
        // A null name on this side matches only a null name on the other side, so a JSON-built
        // contact without a name never equals a contact built by the id constructor.
        if ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
        {
          // Each contains call uses the item type's equals and walks the LinkedList, so each loop
          // costs the product of the two list sizes.
          for (EmailAddress item : (List<EmailAddress>) that.emails) {
            if (!this.emails.contains(item)) {
              return false;
            }
          }
          for (PhoneNumber item : (List<PhoneNumber>) that.phones) {
            if (!this.phones.contains(item)) {
              return false;
            }
          }
          for (StructuredPostalAddress item : (List<StructuredPostalAddress>) that.postalAddresses) {
            if (!this.postalAddresses.contains(item)) {
              return false;
            }
          }
          for (IMAddress item : (List<IMAddress>) that.imAddresses) {
            if (!this.imAddresses.contains(item)) {
              return false;
            }
          }
          for (Note item : (List<Note>) that.notes) {
            if (!this.notes.contains(item)) {
              return false;
            }
          }
          for (Website item : (List<Website>) that.websites) {
            if (!this.websites.contains(item)) {
              return false;
            }
          }
          for (Event item : (List<Event>) that.events) {
            if (!this.events.contains(item)) {
              return false;
            }
          }
          for (Nickname item : (List<Nickname>) that.nicknames) {
            if (!this.nicknames.contains(item)) {
              return false;
            }
          }
          for (Organization item : (List<Organization>) that.organizations) {
            if (!this.organizations.contains(item)) {
              return false;
            }
          }
          for (Photo item : (List<Photo>) that.photos) {
            if (!this.photos.contains(item)) {
              return false;
            }
          }
          for (Relation item : (List<Relation>) that.relations) {
            if (!this.relations.contains(item)) {
              return false;
            }
          }
          for (SipAddress item : (List<SipAddress>) that.sipAddresses) {
            if (!this.sipAddresses.contains(item)) {
              return false;
            }
          }
          result = true;
        }
        else
        {
          result = false;
        }
      }
      else {
        result = false;
      }
    }
    return result;
  }
  
  @Override
  public int hashCode()
  {
    // Seeds with 23 and the name, then adds the hash of every item of each list that equals
    // compares (group memberships are not), so item order does not matter.
    int result = HashBuilder.combineObject(23, name);
    // Each addition wraps on int overflow without error. Equal contacts still get the same sum
    // because addition order does not matter.
    for (EmailAddress item : (List<EmailAddress>) emails) {
      result += item.hashCode();
    }
    for (PhoneNumber item : (List<PhoneNumber>) phones) {
      result += item.hashCode();
    }
    for (StructuredPostalAddress item : (List<StructuredPostalAddress>) postalAddresses) {
      result += item.hashCode();
    }
    for (IMAddress item : (List<IMAddress>) imAddresses) {
      result += item.hashCode();
    }
    for (Note item : (List<Note>) notes) {
      result += item.hashCode();
    }
    for (Website item : (List<Website>) websites) {
      result += item.hashCode();
    }
    for (Event item : (List<Event>) events) {
      result += item.hashCode();
    }
    for (Nickname item : (List<Nickname>) nicknames) {
      result += item.hashCode();
    }
    for (Organization item : (List<Organization>) organizations) {
      result += item.hashCode();
    }
    for (Photo item : (List<Photo>) photos) {
      result += item.hashCode();
    }
    for (Relation item : (List<Relation>) relations) {
      result += item.hashCode();
    }
    for (SipAddress item : (List<SipAddress>) sipAddresses) {
      result += item.hashCode();
    }
    return result;
  }
  
  /**
   * Requires a raw contact id in getId2(); 0, the default from createForAccount, or -1 throws
   * ContactsException before any query. Each loader then replaces its own list from
   * ContactsContract.Data, so calling this twice does not duplicate items. The name is replaced
   * only if a name row exists.
   */
  public void loadFromProvider(Context context)
    throws ContactsException
  {
    long currentId = getId2();
    if ((currentId == -1L) || (currentId == 0L)) {
      throw new ContactsException("No contact data found. id=" + currentId);
    }
    loadName(context);
    loadEmails(context);
    loadPhones(context);
    loadPostalAddresses(context);
    loadImAddresses(context);
    loadNotes(context);
    loadGroupMemberships(context);
    loadWebsites(context);
    loadEvents(context);
	loadNicknames(context);
	loadOrganizations(context);
	loadPhotos(context);
	loadRelations(context);
	loadSipAddresses(context);
  }
  
  /**
   * Sets the contact's own id and stamps the name and every item, group memberships included, with
   * it. This way, items added while the id was still 0 or from JSON carry the new raw contact id.
   * Items added later get the id from the add methods.
   */
  public void setRawContactId(long rawcontactId)
  {
    setId2(rawcontactId);
    if (this.name != null) {
      this.name.setId2(rawcontactId);
    }
    for (EmailAddress item : (List<EmailAddress>) this.emails) {
      item.setId2(rawcontactId);
    }
    for (PhoneNumber item : (List<PhoneNumber>) this.phones) {
      item.setId2(rawcontactId);
    }
    for (StructuredPostalAddress item : (List<StructuredPostalAddress>) this.postalAddresses) {
      item.setId2(rawcontactId);
    }
    for (IMAddress item : (List<IMAddress>) this.imAddresses) {
      item.setId2(rawcontactId);
    }
    for (Note item : (List<Note>) this.notes) {
      item.setId2(rawcontactId);
    }
    for (GroupMembership item : (List<GroupMembership>) this.groupMemberships) {
      item.setId2(rawcontactId);
    }
    for (Website item : (List<Website>) this.websites) {
      item.setId2(rawcontactId);
    }
    for (Event item : (List<Event>) this.events) {
      item.setId2(rawcontactId);
    }
    for (Nickname item : (List<Nickname>) this.nicknames) {
      item.setId2(rawcontactId);
    }
    for (Organization item : (List<Organization>) this.organizations) {
      item.setId2(rawcontactId);
    }
    for (Photo item : (List<Photo>) this.photos) {
      item.setId2(rawcontactId);
    }
    for (Relation item : (List<Relation>) this.relations) {
      item.setId2(rawcontactId);
    }
    for (SipAddress item : (List<SipAddress>) this.sipAddresses) {
      item.setId2(rawcontactId);
    }
  }
  
  /**
   * Each add method sets the item's id to the contact's current getId2() before appending it, and
   * returns this so calls can be chained. Adding the same item twice lists it twice.
   */
  public Contact addPhoneNumber(PhoneNumber phone)
  {
    phone.setId2(getId2());
    this.phones.add(phone);
    return this;
  }
  
  public Contact addEmailAddress(EmailAddress email)
  {
    email.setId2(getId2());
    this.emails.add(email);
    return this;
  }
  
  public Contact addPostalAddress(StructuredPostalAddress postalAddress)
  {
    postalAddress.setId2(getId2());
    this.postalAddresses.add(postalAddress);
    return this;
  }
  
  public Contact addImAddress(IMAddress imAddress)
  {
    imAddress.setId2(getId2());
    this.imAddresses.add(imAddress);
    return this;
  }
  
  public Contact addNote(Note note)
  {
    note.setId2(getId2());
    this.notes.add(note);
    return this;
  }
  
  public Contact addGroupMembership(GroupMembership groupMembership)
  {
    groupMembership.setId2(getId2());
    this.groupMemberships.add(groupMembership);
    return this;
  }
  
  public Contact addWebsite(Website website)
  {
    website.setId2(getId2());
    this.websites.add(website);
    return this;
  }
  
  public Contact addEvent(Event event)
  {
    event.setId2(getId2());
    this.events.add(event);
    return this;
  }

  public Contact addNickname(Nickname nickname)
  {
    nickname.setId2(getId2());
    this.nicknames.add(nickname);
    return this;
  }

  public Contact addOrganization(Organization organization)
  {
    organization.setId2(getId2());
    this.organizations.add(organization);
    return this;
  }
  
  public Contact addRelation(Relation relation)
  {
    relation.setId2(getId2());
    this.relations.add(relation);
    return this;
  }
  
  public Contact addSipAddress(SipAddress sipaddress)
  {
    sipaddress.setId2(getId2());
    this.sipAddresses.add(sipaddress);
    return this;
  }
  
  public Contact addPhoto(Photo photo)
  {
    photo.setId2(getId2());
    this.photos.add(photo);
    return this;
  }
  
  /**
   * Only one name is kept: with several name rows each overwrites the previous, so the last row
   * wins, and with none the current name stays. Cursor indexes follow the projection: 0 is _id,
   * stored as the data id; 1 is raw_contact_id; and indexes 3 to 7, data2 to data6, are passed as
   * the name parts.
   */
  private void loadName(Context context)
  {
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3", "data4", "data5", "data6" }, "vnd.android.cursor.item/name");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          this.name = StructuredName.create(cursor.getLong(1), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
          
          this.name.setDataId(cursor.getLong(0));
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * Index 2, data1, is the address; 3, data2, the type code; and 4, data3, the custom label. An
   * is_primary of 1 becomes true and any other value false.
   */
  private void loadEmails(Context context)
  {
    this.emails = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3", "is_primary" }, "vnd.android.cursor.item/email_v2");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          EmailAddress email = EmailAddress.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(5) == 1);
          
          email.setDataId(cursor.getLong(0));
          this.emails.add(email);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * The projection reorders columns: index 3 is data5, the protocol code; 4 is data6, the custom
   * protocol; 5 is data2, the type; and 6 is data3, the label. Keep the projection and the getInt
   * and getString indexes in step when changing either.
   */
  private void loadImAddresses(Context context)
  {
    this.imAddresses = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data5", "data6", "data2", "data3" }, "vnd.android.cursor.item/im");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          IMAddress imAddress = IMAddress.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6));
          
          imAddress.setDataId(cursor.getLong(0));
          this.imAddresses.add(imAddress);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 holds the note text, giving one Note per row.
   */
  private void loadNotes(Context context)
  {
    this.notes = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1" }, "vnd.android.cursor.item/note");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          Note note = Note.create(cursor.getLong(1), cursor.getString(2));
          
          note.setDataId(cursor.getLong(0));
          this.notes.add(note);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is read as an int group row id, which allGroupsInvisible later matches against group
   * ids. The third argument is passed as null.
   */
  private void loadGroupMemberships(Context context)
  {
    this.groupMemberships = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1" }, "vnd.android.cursor.item/group_membership");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          GroupMembership groupMembership = GroupMembership.create(cursor.getLong(1), cursor.getInt(2), null);
          
          groupMembership.setDataId(cursor.getLong(0));
          this.groupMemberships.add(groupMembership);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is the address, data2 the type code and data3 the custom label; the Context is handed to
   * Website.create.
   */
  private void loadWebsites(Context context)
  {
    this.websites = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3" }, "vnd.android.cursor.item/website");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          Website website = Website.create(context, cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
          
          website.setDataId(cursor.getLong(0));
          this.websites.add(website);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is the date text, data2 the type code and data3 the custom label.
   */
  private void loadEvents(Context context)
  {
    this.events = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3" }, "vnd.android.cursor.item/contact_event");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          Event event = Event.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
          
          event.setDataId(cursor.getLong(0));
          this.events.add(event);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is the nickname, data2 the type code and data3 the custom label; the Context is passed
   * to Nickname.create.
   */
  private void loadNicknames(Context context)
  {
    this.nicknames = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3" }, "vnd.android.cursor.item/nickname");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
           Nickname nickname = Nickname.create(context, cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
           nickname.setDataId(cursor.getLong(0));
           this.nicknames.add(nickname);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * Index 2 is data1, the company, and index 3 is data2, the type as an int. Indexes 4 to 11 carry
   * data3 to data10 as strings, in projection order.
   */
  private void loadOrganizations(Context context)
  {
    this.organizations = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3",
    	"data4", "data5", "data6", "data7", "data8", "data9", "data10" }, "vnd.android.cursor.item/organization");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
           Organization organization = Organization.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3),
        		   cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
        		   cursor.getString(9), cursor.getString(10), cursor.getString(11));
           organization.setDataId(cursor.getLong(0));
           this.organizations.add(organization);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data15 holds the photo bytes. Rows whose blob is null are skipped, so photos can end up with
   * fewer entries than there are photo rows.
   */
  private void loadPhotos(Context context)
  {
    this.photos = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data15" }, "vnd.android.cursor.item/photo");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
           long contactId = cursor.getLong(1);
           byte[] rawPhoto = cursor.getBlob(2);
           if (rawPhoto != null) {
             Photo photo = Photo.create(contactId, rawPhoto);
             photo.setDataId(cursor.getLong(0));
             this.photos.add(photo);
           }
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is the related name, data2 the type code and data3 the custom label; the Context is
   * passed to Relation.create.
   */
  private void loadRelations(Context context)
  {
    this.relations = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3" }, "vnd.android.cursor.item/relation");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
           Relation relation = Relation.create(context, cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
           relation.setDataId(cursor.getLong(0));
           this.relations.add(relation);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * data1 is the SIP address, data2 the type code and data3 the custom label; the Context is
   * passed to SipAddress.create.
   */
  private void loadSipAddresses(Context context)
  {
    this.sipAddresses = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3" }, "vnd.android.cursor.item/sip_address");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
           SipAddress sipaddress = SipAddress.create(context, cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
           sipaddress.setDataId(cursor.getLong(0));
           this.sipAddresses.add(sipaddress);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * Index 2, data1, is the number; 3, data2, the type code; and 4, data3, the label. An is_primary
   * of 1 becomes true.
   */
  private void loadPhones(Context context)
  {
    this.phones = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data1", "data2", "data3", "is_primary" }, "vnd.android.cursor.item/phone_v2");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          PhoneNumber phone = PhoneNumber.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(5) == 1);
          
          phone.setDataId(cursor.getLong(0));
          this.phones.add(phone);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * The projection starts at data2, so index 2 is the type code and indexes 3 to 10 are data3 to
   * data10 as strings. data1 is not queried. An is_primary of 1 becomes true.
   */
  private void loadPostalAddresses(Context context)
  {
    this.postalAddresses = new LinkedList();
    
    Cursor cursor = queryData(context, new String[] { "_id", "raw_contact_id", "data2", "data3", "data4", "data5", 
      "data6", "data7", "data8", "data9", "data10", "is_primary" }, "vnd.android.cursor.item/postal-address_v2");
    if (cursor != null) {
      try
      {
        while (cursor.moveToNext())
        {
          StructuredPostalAddress postalAddress = StructuredPostalAddress.create(cursor.getLong(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11) == 1);
          
          postalAddress.setDataId(cursor.getLong(0));
          this.postalAddresses.add(postalAddress);
        }
      }
      finally
      {
        cursor.close();
      }
    }
  }
  
  /**
   * Selects rows of one MIME type whose raw_contact_id equals getId2(), passed as a bound
   * argument, with no sort order, so rows come in the provider's order. The result can be null,
   * which every loader checks before reading and closes in a finally block.
   */
  private Cursor queryData(Context context, String[] projection, String mimetype)
  {
    return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, "raw_contact_id=? AND mimetype=?", new String[] { String.valueOf(getId2()), mimetype }, null);
  }
  
  public long getId2()
  {
	return getLongValue(IDENTIFIER_KEY);
  }

  public void setId2(long id)
  {
    setLongValue(IDENTIFIER_KEY, id);
  }
  
  public String getAccountName()
  {
    return getStringValue(ACCOUNT_NAME_KEY);
  }
  
  public String getAccountType()
  {
    return getStringValue(ACCOUNT_TYPE_KEY);
  }
  
  /**
   * The contact id (field rawId) is kept separate from getId2(), the raw contact id; provider
   * queries use getId2().
   */
  public long getContactId()
  {
    return this.rawId;
  }
  
  public void setContactId(long rawContactId)
  {
    this.rawId = rawContactId;
  }
  
  public StructuredName getName()
  {
    return this.name;
  }
  
  public void setName(StructuredName name)
  {
    this.name = name;
  }
  
  /**
   * The getters return the live lists, so items added through them skip the id stamping that the
   * add methods do.
   */
  public List<EmailAddress> getEmails()
  {
    return this.emails;
  }
  
  public List<PhoneNumber> getPhones()
  {
    return this.phones;
  }
  
  public List getPostalAddresses()
  {
    return this.postalAddresses;
  }
  
  public List getImAddresses()
  {
    return this.imAddresses;
  }
  
  public List getNotes()
  {
    return this.notes;
  }
  
  public List getGroupMemberships()
  {
    return this.groupMemberships;
  }
  
  public List getWebsites()
  {
    return this.websites;
  }
  
  public List getEvents()
  {
    return this.events;
  }
  
  public List getNicknames()
  {
    return this.nicknames;
  }
  
  public List getOrganizations()
  {
    return this.organizations;
  }
  
  public List getPhotos()
  {
    return this.photos;
  }

  public List getRelations()
  {
    return this.relations;
  }

  public List getSipAddresses()
  {
    return this.sipAddresses;
  }
  
  /**
   * Returns true only when there are memberships, the group list is not empty, and every
   * membership that matches a group points at an invisible one. Memberships with no matching group
   * are skipped. For example, memberships 5 and 9, with group 5 hidden and group 9 visible, give
   * false. A lone membership 7 with no group 7 gives true.
   */
  public boolean allGroupsInvisible(Context context) {
	  if (groupMemberships.size() > 0) {
		  // A new ContactsRestorer is built on each call to fetch the current group list.
		  ContactsRestorer contactsManipulator = new ContactsRestorer(context);
		  List<Group> groups = contactsManipulator.getGroupList();
		  if (groups.size() > 0) {
			  for (GroupMembership groupMembership : (List<GroupMembership>)groupMemberships) {
				  for(Group group : groups) {
					  if (groupMembership.getGroupRowId() == group.getId()) {
						  // The log line is written only when the app's debug boolean resource is
						  // true.
						  if (context.getApplicationContext().getResources().getBoolean(R.bool.debug)) {
							  Log.d(Contact.class.getName(), "allMembershipGroupsAreInvisible(): group.getTitle()='" + group.getTitle() + "', group.getVisible()=" + group.isGroupVisible());
						  }
						  if (group.isGroupVisible() == true) {
							  return false;
						  }
						  // only the first matching group is considered
						  break;
					  }
				  }
			  }
			  return true;
		  }
	  }
	  return false;
  }

/**
 * The name DbBase uses as this record's table.
 */
@Override
public String getTableName() {
	return "contact";
}

/**
 * Builds the value for one key from the fields and ignores the passed value. "name" gives the
 * name's JSON, the identifier column gives getId2() as a Long, and each list key gives a JSON
 * array of its items' valuesToJson(false) in list order.
 */
@Override
protected Object formatValue(String key, Object value) {
	Object o = null;
	try {
  	  // An empty list fails its key test and falls through the rest of the chain, which matches
  	  // nothing else. The result then stays null rather than becoming an empty array. An unknown
  	  // key also gives null.
  	  if (key.equals("name")) {
		  o = name.valuesToJson(false);
  	  } else if (key.equals(IDENTIFIER_KEY.name)) {
  		  o = getId2();
  	  } else if (key.equals("email_addresses") && !emails.isEmpty()) {
		  JSONArray emailAddressJsonArr = new JSONArray();
		  for (EmailAddress emailAddress: (List<EmailAddress>)emails) 
			  emailAddressJsonArr.put(emailAddress.valuesToJson(false));
		  o = emailAddressJsonArr;
  	  } else if (key.equals("phone_numbers") && !phones.isEmpty()) {
		  JSONArray phoneNumberJsonArr = new JSONArray();
		  for (PhoneNumber phoneNumber: (List<PhoneNumber>)phones) 
			  phoneNumberJsonArr.put(phoneNumber.valuesToJson(false));
		  o = phoneNumberJsonArr;
  	  } else if (key.equals("postal_addresses") && !postalAddresses.isEmpty()) {
		  JSONArray postalAddressesJsonArr = new JSONArray();
		  for (StructuredPostalAddress postalAddress: (List<StructuredPostalAddress>)postalAddresses) 
			  postalAddressesJsonArr.put(postalAddress.valuesToJson(false));
		  o = postalAddressesJsonArr;
    	} else if (key.equals("im_addresses") && !imAddresses.isEmpty()) {
		  JSONArray imAddressesJsonArr = new JSONArray();
		  for (IMAddress imAddress: (List<IMAddress>)imAddresses) 
			  imAddressesJsonArr.put(imAddress.valuesToJson(false));
		  o = imAddressesJsonArr;
    	} else if (key.equals("notes") && !notes.isEmpty()) {
		  JSONArray notesJsonArr = new JSONArray();
		  for (Note note: (List<Note>)notes) 
			  notesJsonArr.put(note.valuesToJson(false));
		  o = notesJsonArr;
    	} else if (key.equals("group_memberships") && !groupMemberships.isEmpty()) {
		  JSONArray groupMembershipsJsonArr = new JSONArray();
		  for (GroupMembership groupmembership: (List<GroupMembership>)groupMemberships) 
			  groupMembershipsJsonArr.put(groupmembership.valuesToJson(false));
		  o = groupMembershipsJsonArr;
    	} else if (key.equals("websites") && !websites.isEmpty()) {
		  JSONArray websitesJsonArr = new JSONArray();
		  for (Website website: (List<Website>)websites) 
			  websitesJsonArr.put(website.valuesToJson(false));
		  o = websitesJsonArr;
    	} else if (key.equals("events") && !events.isEmpty()) {
		  JSONArray eventsJsonArr = new JSONArray();
		  for (Event event: (List<Event>)events) 
			  eventsJsonArr.put(event.valuesToJson(false));
		  o = eventsJsonArr;
    	} else if (key.equals("nicknames") && !nicknames.isEmpty()) {
		  JSONArray nicknamesJsonArr = new JSONArray();
		  for (Nickname nickname: (List<Nickname>)nicknames) 
			  nicknamesJsonArr.put(nickname.valuesToJson(false));
		  o = nicknamesJsonArr;
    	} else if (key.equals("organizations") && !organizations.isEmpty()) {
		  JSONArray organizationsJsonArr = new JSONArray();
		  for (Organization organization: (List<Organization>)organizations) 
			  organizationsJsonArr.put(organization.valuesToJson(false));
		  o = organizationsJsonArr;
    	} else if (key.equals("photos") && !photos.isEmpty()) {
		  JSONArray photosJsonArr = new JSONArray();
		  for (Photo photo: (List<Photo>)photos) 
			  photosJsonArr.put(photo.valuesToJson(false));
		  o = photosJsonArr;
    	} else if (key.equals("relations") && !relations.isEmpty()) {
		  JSONArray relationsJsonArr = new JSONArray();
		  for (Relation relation: (List<Relation>)relations) 
			  relationsJsonArr.put(relation.valuesToJson(false));
		  o = relationsJsonArr;
      	} else if (key.equals("sip_addresses") && !sipAddresses.isEmpty()) {
		  JSONArray sipAddressesJsonArr = new JSONArray();
		  for (SipAddress sipaddress: (List<SipAddress>)sipAddresses) 
			  sipAddressesJsonArr.put(sipaddress.valuesToJson(false));
		  o = sipAddressesJsonArr;
    	}
	} catch (Exception e) {
		// Because o is set only after an array is complete, an exception from any item leaves
		// null, not a partial array.
		e.printStackTrace();
	}
	return o;
}
}
