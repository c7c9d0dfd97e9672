/*
 * Models a contact photo data row ("photo" table). The image bytes are kept as Base64 text in the
 * photo_blob column and decoded again whenever they are read. equals and hashCode work on the
 * decoded bytes, so two photos match only when their contents are identical.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.provider.ContactsContract.CommonDataKinds;
import android.util.Base64;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import java.util.Arrays;

import org.json.JSONObject;

public class Photo extends CommonData {
    static final ColumnNameType photoBlob = ColumnNameType.textColumn("photo_blob");

    public static Photo create(long rowId, byte[] blob)
    {
        return new Photo(rowId, blob);
    }

    public static Photo fromJson(JSONObject obj)
    {
        return new Photo(obj);
    }

    private Photo(JSONObject obj) {
        super(obj, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    }

    private Photo(long rowId) {
        super(rowId, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    }

    private Photo(long rowId, byte[] blob) {
        this(rowId);

        // A null blob stores null in the column rather than an empty string.
        String data = blob == null ? null : Base64.encodeToString(blob, Base64.DEFAULT);
        setColumnText(Photo.photoBlob, data);
    }

    public boolean hasPhoto()
    {
        // Checks whether the key is present in the value map, not whether the stored value is
        // non-empty.
        return values.containsKey(photoBlob.name);
    }

    public byte[] getPhoto()
    {
        if (hasPhoto())
            return Base64.decode(getStringValue(photoBlob), Base64.DEFAULT);

        return null;
    }

    @Override
    public Object[] getValues2() {
        // Only slot 14 of the 15 is filled, and only when there is a photo; every other slot is
        // null.
        Object[] r = new Object[15];

        byte[] blob = getPhoto();
        if (blob != null)
            r[14] = blob;

        return r;
    }

    @Override
    public String getTableName() {
        return "photo";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;

        final Photo photo = (Photo)o;

        byte[] myPhoto = getPhoto();
        // Compares byte contents; a photo without data equals only another photo without data.
        return myPhoto != null ? Arrays.equals(myPhoto, photo.getPhoto()) : photo.getPhoto() == null;
    }

    @Override
    public int hashCode() {
        int result = 23;

        byte[] myPhoto = getPhoto();
        // The byte array is hashed through HashBuilder, which keeps this consistent with the
        // content-based equals provided it hashes by content.
        return myPhoto != null ? HashBuilder.combineObject(result,  myPhoto) : result;
    }
}
