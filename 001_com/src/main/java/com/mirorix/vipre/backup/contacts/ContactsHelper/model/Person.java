/*
 * Models one aggregated phone contact as a row of the "person" table: display name, ringtone,
 * voicemail and starred flags, photo id, lookup key and vCard text, plus a list of Contact objects
 * for its raw contacts. Instances come from create with explicit values, from fromJson with a
 * backup object, or are filled from the device by load. load queries the raw contacts first and
 * then the aggregate contact row and its photo. addContact stamps this person's contact id on each
 * Contact, so the id has to be in place before contacts are added. formatValue writes the contact
 * list out as a JSON array.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.mirorix.vipre.backup.contacts.ContactsHelper.exception.ContactsException;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.utils.HashBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends DbBase {
    /**
     * Column definitions for this row's value map; contact_id and photo_id default to 0, and
     * send_to_voicemail and starred default to 0.
     */
    static final ColumnNameType contactId = ColumnNameType.longColumnWithDefault("contact_id", 0L);
    static final ColumnNameType displayName = ColumnNameType.textColumn("display_name");
    static final ColumnNameType customRingtone = ColumnNameType.textColumn("custom_ringtone");
    static final ColumnNameType sendToVoicemail = ColumnNameType.integerColumnWithDefault("send_to_voicemail", 0);
    static final ColumnNameType starred = ColumnNameType.integerColumnWithDefault("starred", 0);
    static final ColumnNameType photoId = ColumnNameType.longColumnWithDefault("photo_id", 0L);
    static final ColumnNameType lookupKey = ColumnNameType.textColumn("lookup_key");
    static final ColumnNameType vcard = ColumnNameType.textColumn("vcard");

    /**
     * Raw-contact entries. loadRawContacts replaces this list as a whole and addContact appends to
     * it; it is raw-typed, so the loops below cast it to List<Contact>.
     */
    private List contacts = new ArrayList();
    /**
     * True only when the int given to create is 0; a person built from JSON leaves it false.
     */
    private boolean local;


    public static Person create(long id, String name, String lookup, int local)
    {
        return new Person(id, name, lookup, local);
    }

    public static Person fromJson(Context context, JSONObject obj)
    {
        try
        {
            // Backup objects may wrap the person under a "person" key; without that key the object
            // itself is parsed.
            if (obj.has("person"))
            {
                JSONObject personObj = obj.getJSONObject("person");
                return new Person(context, personObj);
            }
        }
        catch (JSONException e)
        {
            // A malformed "person" entry is only printed, and parsing falls through to the outer
            // object.
            e.printStackTrace();
        }

        return new Person(context, obj);
    }

    private Person(Context context, JSONObject obj) {
        // The base constructor reads the column values first, so getContactId is ready when
        // addContact stamps each parsed contact.
        super(obj);

        if (obj.has("contacts"))
        {
            // Adds a "contacts" entry beside the columns; formatValue is where that entry becomes
            // the JSON array of contacts.
            setTextValue("contacts", "");
            try
            {
                JSONArray contacts = obj.getJSONArray("contacts");
                int count = contacts.length();
                for (int i = 0; i < count; i++)
                {
                    addContact(Contact.fromJson(context, contacts.getJSONObject(i)));
                }
            }
            catch (JSONException e)
            {
                // A bad element stops the loop but keeps the contacts already added, so a partly
                // read array is not an error.
                e.printStackTrace();
            }
        }
    }

    private Person(long id, String name, String lookup, int local) {
        // The id is stored before any contact exists, because addContact copies it onto each
        // Contact.
        setLongValue(Person.contactId, id);
        setColumnText(Person.displayName, name);
        setTextValue("contacts", "");
        setColumnText(Person.lookupKey, lookup);

        this.local = (local == 0);
    }

    /**
     * Runs both loaders in order. An id of 0 or -1 makes the first loader throw, so neither loader
     * runs; the exception is only printed and the person is returned unchanged.
     */
    public Person load(Context context)
    {
        try
        {
            loadRawContacts(context);
            loadContactDetails(context);
        }
        catch (ContactsException e)
        {
            e.printStackTrace();
        }

        return this;
    }

    private void loadRawContacts(Context context) throws ContactsException
    {
        long rawId;

        rawId = getContactId();
        // 0 is the column default and -1 marks no id; both mean there is nothing to query.
        if (rawId == -1 || rawId == 0)
        {
            throw new ContactsException("Contact not found. id = " + getContactId());
        }

        String[] projection = {RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE };
        // Any contacts added earlier are dropped here, so after a load the list holds only what
        // the provider returns.
        contacts = new ArrayList();

        String selection = RawContacts.CONTACT_ID + "=?";
        String[] selectionArgs = { String.valueOf(rawId) };
        // Selects every raw contact that belongs to this aggregate id. Indexes 0, 1 and 2 below
        // follow the projection order: raw id, account name, account type.
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        try
        {
            boolean isValid = false;

            // A null cursor leaves isValid false, so the loop is skipped and the list stays empty.
            if (c != null)
                isValid = c.moveToFirst();

            while(isValid)
            {
                Contact contact = Contact.createWithIds(c.getLong(0), rawId, c.getString(1), c.getString(2));
                // Each raw contact loads its own data rows before it is added, so the cursor stays
                // open across those nested provider queries.
                contact.loadFromProvider(context);
                contacts.add(contact);

                isValid = c.moveToNext();
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }

    private void loadContactDetails(Context context) throws ContactsException
    {
        long id;

        id = getContactId();
        if (id == -1 || id == 0)
        {
            throw new ContactsException("Contact not found. id = " + getContactId());
        }

        String[] projection = {ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.SEND_TO_VOICEMAIL, ContactsContract.Contacts.STARRED};

        String selection = ContactsContract.Contacts._ID + "=?";
        String[] selectionArgs = { Long.toString(id) };
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
        try
        {
            // Only the first matching row is read. With no row, ringtone, voicemail and starred
            // keep their earlier values or defaults.
            if (c != null && c.moveToFirst())
            {
                setColumnText(customRingtone, c.getString(0));
                setIntValue(sendToVoicemail, c.getInt(1));
                setIntValue(starred, c.getInt(2));
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }


        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        c = context.getContentResolver().query(photoUri, new String[]  {ContactsContract.Contacts.Photo._ID}, null, null, null);
        try
        {
            if (c != null && c.moveToFirst())
            {
                setLongValue(photoId, c.getLong(0));
            }
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }

    public Person addContact(Contact contact)
    {
        // The contact takes this person's id at insertion time, so changing the person's id later
        // does not update contacts already added.
        contact.setContactId(getContactId());
        contacts.add(contact);
        return this;
    }

    public long getContactId()
    {
        return getLongValue(contactId);
    }

    /**
     * Returns the display_name column.
     */
    public String findCutoffTime()
    {
        return getStringValue(displayName);
    }

    public Person setDisplayName(String name)
    {
        setColumnText(Person.displayName, name);
        return this;
    }

    public long getPhotoId()
    {
        return getLongValue(photoId);
    }

    public List<Contact> getContacts()
    {
        // Returns the live list, so callers that modify it change this person. A new empty list is
        // returned only if the field is null.
        return contacts == null ? new LinkedList() : contacts;
    }

    public String getCustomRingtone()
    {
        return getStringValue(customRingtone);
    }

    public Person setCustomRingtone(String tone)
    {
        setColumnText(customRingtone, tone);
        return this;
    }

    public int getSendToVoicemail()
    {
        return getIntValue(sendToVoicemail);
    }

    public Person setSendToVoicemail(int sentTo)
    {
        setIntValue(sendToVoicemail, sentTo);
        return this;
    }

    public int getStarred()
    {
        return getIntValue(starred);
    }

    public Person setStarred(int value)
    {
        setIntValue(starred, value);
        return this;
    }

    public String getLookupKey()
    {
        return getStringValue(lookupKey);
    }

    public Person setVcard(String card)
    {
        setColumnText(vcard, card);
        return this;
    }

    public boolean isLocal() {
        return local;
    }

    @Override
    public String getTableName() {
        return "person";
    }

    // The "contacts" value is serialized as a JSON array of the contained contacts.
    @Override
    protected Object formatValue(String name, Object value) {
        if (name.equals("contacts") && contacts != null) {
            JSONArray arr = new JSONArray();
            for(Contact contact : (List<Contact>)contacts)
            {
                arr.put(contact.valuesToJson(false));
            }

            value = arr;
        }

        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Person)) return false;

        final Person person = (Person)o;

        // Sizes must match first; after that, each of the other person's contacts must be found in
        // this list. Duplicates are not counted: this [A, B] equals other [A, A], but this [A, A]
        // does not equal other [A, B].
        if (contacts.size() != person.contacts.size()) return false;

        String name = findCutoffTime();
        boolean isEqual = false;

        // A null name and an empty name count as the same.
        if (!TextUtils.isEmpty(name))
        {
            isEqual = name.equals(person.findCutoffTime());
        }
        else
        {
            isEqual = TextUtils.isEmpty(person.findCutoffTime());
        }

        if (isEqual)
        {
            for(Contact c : (List<Contact>)person.contacts)
            {
                if (!contacts.contains(c)) return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the display name (empty when null) and the contact count, which equals ignores
        // the order and duplicates of.
        int result = 23;
        String name = findCutoffTime();
        result = HashBuilder.combineObject(result, TextUtils.isEmpty(name) ? "" : name);
        result = 31 * result + contacts.size();
        return result;
    }
}
