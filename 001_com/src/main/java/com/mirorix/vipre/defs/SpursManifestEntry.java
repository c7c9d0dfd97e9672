/*
 * Parses an XML update manifest into entries, each holding the raw attributes of one package
 * element, and orders those entries by dotted package version. parseManifest walks the document
 * with a pull parser. It starts an entry at each SpursPackage tag and merges the attributes of any
 * later SpursPackageType tag into the latest entry. Equality and hashing use the whole attribute
 * map, while compareTo looks only at PackageVersion, so two entries can compare as 0 and still be
 * unequal.
 */
package com.mirorix.vipre.defs;

import android.text.TextUtils;

import com.mirorix.vipre.utils.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpursManifestEntry implements Comparable {
    /**
     * Attribute name to value; a name read again from a later tag overwrites the earlier value.
     */
    private HashMap attributes = new HashMap();
    private static final String TAG = "com.mirorix.vipre.util.SpursManifestEntry";

    @Override
    public int compareTo(Object o) {
        // Passing anything other than a SpursManifestEntry throws ClassCastException from this
        // cast.
        SpursManifestEntry other = (SpursManifestEntry) o;
        return this.compareVersion(other);
    }

    private SpursManifestEntry(XmlPullParser parser) {
        readAttributes(parser);
    }

    /**
     * Reads the attributes of the tag the parser is currently on, so it is called only at a
     * START_TAG event.
     */
    private SpursManifestEntry readAttributes(XmlPullParser parser) {
        int i = 0;
        int count = parser.getAttributeCount();

        while (i < count) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            attributes.put(name, value);
            i += 1;
        }
        return this;
    }

    SpursManifestEntry parseAttributes(XmlPullParser parser) {
        return readAttributes(parser);
    }

    public int getPackageVersion() {
        String versionStr = (String) attributes.get("PackageVersion");
        int version = 0;

        // Dots are removed before parsing, so "1.2.3" yields 123; a missing or non-numeric value
        // yields 0.
        if (versionStr != null && !TextUtils.isEmpty(versionStr)) {
            String cleanVersionStr = versionStr.replace(".", "");
            try {
                version = Integer.parseInt(cleanVersionStr);
            } catch (NumberFormatException e) {
            }
        }

        return version;
    }

    public String getUrl() {
        return (String) attributes.get("URL");
    }

    public String getMd5() {
        return (String) attributes.get("MD5");
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                SpursManifestEntry r = (SpursManifestEntry) o;
                if (this.attributes == null) {
                    if (r.attributes != null) {
                        return false;
                    }
                } else if (!this.attributes.equals(r.attributes)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hashCode = 0;
        if (this.attributes != null) {
            hashCode = this.attributes.hashCode();
        }
        return hashCode;
    }

    public static List parseManifest(String rawManifest) {
        // The list is created before the try, so a parse error returns the entries read so far
        // instead of nothing.
        List entries = new ArrayList();

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();
            StringReader stream = new StringReader(rawManifest);
            parser.setInput(stream);

            int eventType = parser.getEventType();

            SpursManifestEntry current = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("SpursPackage".equals(tagName)) {
                        current = new SpursManifestEntry(parser);
                        entries.add(current);
                    }

                    // A SpursPackageType tag that appears before any SpursPackage is ignored
                    // because current is still null.
                    if ("SpursPackageType".equals(tagName) && current != null) {
                        current.parseAttributes(parser);
                    }
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            DebugLog.debug(TAG, "error parsing manifest", e);
        } catch (IOException e) {
            DebugLog.debug(TAG, "error parsing manifest", e);
        }
        return entries;
    }

    /**
     * Compares numerically part by part, and a missing part counts as 0: "1.10" against "1.9"
     * gives [1,10] vs [1,9] and returns 1, while "1.2" and "1.2.0" compare as 0.
     */
    public int compareVersion(SpursManifestEntry right) {
        int[] lParts = versionParts(this);
        int[] rParts = versionParts(right);
        int n = Math.max(lParts.length, rParts.length);
        for (int i = 0; i < n; i++) {
            int lVersion = i < lParts.length ? lParts[i] : 0;
            int rVersion = i < rParts.length ? rParts[i] : 0;
            if (lVersion != rVersion) {
                return lVersion < rVersion ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] versionParts(SpursManifestEntry entry) {
        String versionStr = (String) entry.attributes.get("PackageVersion");
        // A missing version becomes an empty array, which compares equal to any all-zero version.
        if (TextUtils.isEmpty(versionStr)) {
            return new int[0];
        }
        // split drops trailing empty strings, so "1.2." gives [1,2], while an inner empty part
        // such as in "1..2" becomes 0, giving [1,0,2].
        String[] parts = versionStr.split("\\.");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            // A single non-numeric part discards the whole version, which then compares like a
            // missing one.
            return new int[0];
        }
        return result;
    }
}
