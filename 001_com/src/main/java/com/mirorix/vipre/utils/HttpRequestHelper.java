/*
 * Static helpers that prepare calls to the app's REST web service and build its URLs. Each request
 * method gets a b from a static a_2 call and passes it to a header step. That step calls the b's
 * a(60000), takes the HttpUriRequest from its a() and sets headers on it; the method then wraps
 * the b in a RESTServiceRequest. Headers come from buildHeaders, which takes the token from a
 * UserProvider or the stored local user, or from buildTokenHeaders, which takes the token
 * directly. URL methods join string resources onto the base address with '/', and per-device paths
 * nest under the device id; the rest parse JSON, group keys, read timestamp times and pick a URL
 * by CPU architecture.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.github.droidfu.a.a_2;
import com.github.droidfu.a.b;
import com.google.android.collect.Lists;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.resources.StringResources;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpRequestHelper {

    /**
     * This is the first three characters of os.arch, upper-cased: "armv7l" gives "ARM", "x86_64"
     * gives "X86", and "aarch64", an ARM processor too, gives "ARM". It is evaluated once at class
     * load, and an os.arch shorter than three characters makes substring throw there.
     */
    public static String cpuArchPrefix = System.getProperty("os.arch").substring(0, 3).toUpperCase().replace("AAR", "ARM");

    /**
     * Never returns null: only a JSON object as the first value is kept. So "[1]", a bare string
     * or number, or text that fails to parse all give a new empty JSONObject, and callers cannot
     * tell a bad body from an empty one. Text after the first value is ignored, so '{"a":1} tail'
     * yields {"a":1}.
     */
    public static JSONObject parseJsonObject(String input) {
        JSONObject result = null;
        try {
            Object entityValue = new JSONTokener(input).nextValue();
            if (entityValue instanceof JSONObject) {
                result = (JSONObject) entityValue;
            }
        } catch (JSONException e) {
        }
        return (result != null) ? result : new JSONObject();
    }

    /**
     * The body is content serialised by JsonEntity; if that throws, the trace is printed and a
     * null entity goes on to a_2.a. Headers are Accept and Content-Type application/json plus the
     * token headers, taken from userProvider or, when it is null, from the locally stored user.
     */
    public static RESTServiceRequest postJson(Context context, String url, UserProvider userProvider, JSONObject content) {
        JsonEntity jsonEntity = null;
        try {
            jsonEntity = JsonEntity.create(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        b requestBuilder = a_2.a(url, jsonEntity);
        applyHeaders(context, requestBuilder, userProvider, "application/json");
        return new RESTServiceRequest(context, requestBuilder);
    }

    /**
     * Identical to postJson except that the entity goes to a_2.b instead of a_2.a.
     */
    public static RESTServiceRequest putJson(Context context, String url, UserProvider userProvider, JSONObject content) {
        JsonEntity jsonEntity = null;
        try {
            jsonEntity = JsonEntity.create(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        b requestBuilder = a_2.b(url, jsonEntity);
        applyHeaders(context, requestBuilder, userProvider, "application/json");
        return new RESTServiceRequest(context, requestBuilder);
    }

    /**
     * The null content type means the request carries Accept application/json and the token
     * headers but no Content-Type header; get, post and delete differ only in which a_2 method
     * they call.
     */
    public static RESTServiceRequest get(Context context, String url, UserProvider userProvider) {
        b requestBuilder = a_2.a(url);
        applyHeaders(context, requestBuilder, userProvider, null);
        return new RESTServiceRequest(context, requestBuilder);
    }

    public static RESTServiceRequest post(Context context, String url, UserProvider userProvider) {
        b requestBuilder = a_2.b(url);
        applyHeaders(context, requestBuilder, userProvider, null);
        return new RESTServiceRequest(context, requestBuilder);
    }

    public static RESTServiceRequest delete(Context context, String url, UserProvider userProvider) {
        b requestBuilder = a_2.c(url);
        applyHeaders(context, requestBuilder, userProvider, null);
        return new RESTServiceRequest(context, requestBuilder);
    }

    public static RESTServiceRequest postFile(Context context, String url, UserProvider userProvider, File file, String contentType) {
        b requestBuilder = a_2.b(url, new FileEntity(file, contentType));
        applyFileHeaders(requestBuilder, contentType);
        return new RESTServiceRequest(context, requestBuilder);
    }

    /**
     * Each request method except postFile arrives through this overload, so defaultAccept is
     * always true and Accept application/json is always sent for them.
     */
    private static void applyHeaders(Context context, b requestBuilder, UserProvider userProvider, String contentType) {
        applyHeaders(context, requestBuilder, userProvider, contentType, true);
    }

    private static void applyHeaders(Context context, b requestBuilder, UserProvider userProvider, String contentType,
                                     boolean defaultAccept) {
        requestBuilder.a(60000);
        HttpUriRequest request = requestBuilder.a();
        List<Header> httpHeaderList = buildHeaders(context, userProvider, contentType, defaultAccept);
        for (Header header : httpHeaderList) {
            // setHeader overwrites an existing header of the same name instead of adding another,
            // so a repeated name in the list leaves only its last value.
            request.setHeader(header);
        }
    }

    private static void applyFileHeaders(b requestBuilder, String contentType) {
        requestBuilder.a(60000);
        HttpUriRequest request = requestBuilder.a();
        request.setHeader(new BasicHeader("Accept", "*/*"));
        if (!TextUtils.isEmpty(contentType)) {
            request.setHeader(new BasicHeader("Content-Type", contentType));
        }
    }

    /**
     * Header order is Accept (when defaultAccept), Content-Type (when non-empty), the phone flag,
     * the app version, the two token headers and the application id. A null userProvider is
     * replaced by the locally stored user read through the content resolver; when that is also
     * null or has an empty token, both token headers are left out. The list is new on each call,
     * so callers may add to it.
     */
    public static List<Header> buildHeaders(Context context, UserProvider userProvider, String contentType,
                                            boolean defaultAccept) {

        List<Header> httpHeaderList = Lists.newArrayList();
        if (defaultAccept) {
            httpHeaderList.add(new BasicHeader("Accept", "application/json"));
        }

        if (!TextUtils.isEmpty(contentType)) {
            httpHeaderList.add(new BasicHeader("Content-Type", contentType));
        }
        // The flag's value is always the string "true".
        httpHeaderList.add(new BasicHeader("X-ViprePhone", Boolean.TRUE.toString()));

        // add apk version header
        httpHeaderList.add(new BasicHeader("X_VIPREAPPVER", getAppVersionName(context)));

        if (userProvider == null) {
            // Reading through the application context's resolver lets callers pass null and still
            // get the stored user's token.
            userProvider = UserProvider.loadLocalUser(context.getApplicationContext().getContentResolver());
        }
        String accessToken = userProvider != null ? userProvider.getAccessToken() : null;
        // The same token goes out under two header names; both checks test the same condition, so
        // the two headers are either both present or both absent.
        if (!TextUtils.isEmpty(accessToken)) {
            httpHeaderList.add(new BasicHeader("API-Token", accessToken));
        }
        if (!TextUtils.isEmpty(accessToken)) {
            httpHeaderList.add(new BasicHeader("X-Vipremobile-Access-Token", accessToken));
        }
        // An empty application_id resource drops this header instead of sending an empty value.
        String appId = context.getApplicationContext().getString(StringResources.application_id);
        if (!TextUtils.isEmpty(appId)) {
            httpHeaderList.add(new BasicHeader("X-Vipremobile-Application-Id", appId));
        }
        return httpHeaderList;
    }

    /**
     * Same body and error handling as postJson, but the token comes straight from the caller and
     * no UserProvider or stored user is read, so it works when no user has been saved yet.
     */
    public static RESTServiceRequest postJsonWithToken(Context context, String url, String accessToken,
                                                       JSONObject content) {
        JsonEntity jsonEntity = null;
        try {
            jsonEntity = JsonEntity.create(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        b requestBuilder = a_2.a(url, jsonEntity);
        applyTokenHeaders(context, requestBuilder, accessToken, "application/json");
        return new RESTServiceRequest(context, requestBuilder);
    }

    /**
     * Like applyHeaders, this always passes defaultAccept as true.
     */
    private static void applyTokenHeaders(Context context, b requestBuilder, String accessToken, String contentType) {
        applyTokenHeaders(context, requestBuilder, accessToken, contentType, true);
    }

    private static void applyTokenHeaders(Context context, b requestBuilder, String accessToken, String contentType,
                                          boolean defaultAccept) {
        requestBuilder.a(60000);
        HttpUriRequest request = requestBuilder.a();
        // Identical to applyHeaders apart from where the header list comes from.
        List<Header> httpHeaderList = buildTokenHeaders(context, accessToken, contentType, defaultAccept);
        for (Header header : httpHeaderList) {
            request.setHeader(header);
        }
    }

    /**
     * Builds the same headers in the same order as buildHeaders, with one difference: a null or
     * empty accessToken just leaves out both token headers rather than falling back to the stored
     * user. Keep the two lists in step when changing either.
     */
    public static List<Header> buildTokenHeaders(Context context, String accessToken, String contentType,
                                                 boolean defaultAccept) {
        List<Header> httpHeaderList = Lists.newArrayList();
        if (defaultAccept) {
            httpHeaderList.add(new BasicHeader("Accept", "application/json"));
        }

        if (!TextUtils.isEmpty(contentType)) {
            httpHeaderList.add(new BasicHeader("Content-Type", contentType));
        }
        httpHeaderList.add(new BasicHeader("X-ViprePhone", Boolean.TRUE.toString()));

        // add apk version header
        httpHeaderList.add(new BasicHeader("X_VIPREAPPVER", getAppVersionName(context)));

        if (!TextUtils.isEmpty(accessToken)) {
            httpHeaderList.add(new BasicHeader("API-Token", accessToken));
        }
        if (!TextUtils.isEmpty(accessToken)) {
            httpHeaderList.add(new BasicHeader("X-Vipremobile-Access-Token", accessToken));
        }
        String appId = context.getApplicationContext().getString(StringResources.application_id);
        if (!TextUtils.isEmpty(appId)) {
            httpHeaderList.add(new BasicHeader("X-Vipremobile-Application-Id", appId));
        }
        return httpHeaderList;
    }

    /**
     * Every URL method here starts from this resource; since segments are joined with '/', a base
     * ending in a slash yields a double slash, e.g. "h/" and "user" give "h//user".
     */
    public static String getBaseUrl(Context context) {
        return context.getString(StringResources.webserviceURI);
    }

    /**
     * Its "auth/token" path is fixed in code, unlike the other segments, which come from string
     * resources.
     */
    public static String getAuthTokenUrl(Context context) {
        return String.format("%s/auth/token", getBaseUrl(context));
    }

    /**
     * Makes the view's whole current text a single link to url; empty text or an empty url leaves
     * the view unchanged. The text is read once, so a later setText call replaces the link. The
     * LinkMovementMethod is what lets a tap on the URLSpan open it.
     */
    public static void linkify(TextView v, String url) {
        String text = v.getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        SpannableString string = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end of the span outside the link.
        string.setSpan(new URLSpan(url), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        v.setText(string);
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static String getUpdateUrl(Context context) {
        return String.format("%s/%s", getBaseUrl(context),
                context.getString(StringResources.webservice_update));
    }

    public static String getUserUrl(Context context) {
        return String.format("%s/%s", getBaseUrl(context),
                context.getString(StringResources.webservice_user));
    }

    /**
     * For a user id of 42 this gives <base>/<user segment>/42; userProvider must not be null, and
     * getUserUrl is the same path without the id.
     */
    public static String getUserResourceUrl(Context context, UserProvider userProvider) {
        return String.format("%s/%s/%s", getBaseUrl(context),
                context.getString(StringResources.webservice_user),
                userProvider.getUserId());
    }

    public static String getDeviceUrl(Context context) {
        return String.format("%s/%s", getBaseUrl(context),
                context.getString(StringResources.webservice_device));
    }

    /**
     * The device id is the last segment here, and each per-device URL below appends one resource
     * segment after it, giving <base>/<device segment>/<device id>/<resource>; deviceProvider must
     * not be null.
     */
    public static String getDeviceResourceUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s", getDeviceUrl(context), deviceProvider.getDeviceId());
    }

    /**
     * subPath goes directly under the device collection, not under a device id, and is inserted
     * without encoding.
     */
    public static String getDeviceSubUrl(Context context, String subPath) {
        return String.format("%s/%s", getDeviceUrl(context), subPath);
    }

    public static String getDeviceConfigurationUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_configuration));
    }

    public static String getDeviceBuildInfoUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_build_info));
    }

    public static String getDeviceSystemInfoUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_system_info));
    }

    public static String getDeviceReplaceUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_replace));
    }

    public static String getDeviceLocationUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_location));
    }

    public static String getDeviceMessagesUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_messages));
    }

    public static String getDeviceCallLogUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_call_log));
    }

    public static String getDeviceDictionaryUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_dictionary));
    }

    /**
     * entryId, like the picture, contact, phone number and phrase values below, is appended
     * exactly as given, with no URL encoding.
     */
    public static String getDictionaryEntryUrl(Context context, DeviceProvider deviceProvider, String entryId) {
        return String.format("%s/%s", getDeviceDictionaryUrl(context, deviceProvider), entryId);
    }

    /**
     * The page number becomes a query parameter formatted with %d: page 3 gives <dictionary
     * URL>?page=3.
     */
    public static String getDictionaryPageUrl(Context context, DeviceProvider deviceProvider, int page) {
        return String.format("%s?page=%d", getDeviceDictionaryUrl(context, deviceProvider), page);
    }

    public static String getDevicePicturesUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_pictures));
    }

    public static String getPictureUrl(Context context, DeviceProvider deviceProvider, String pictureId) {
        return String.format("%s/%s", getDevicePicturesUrl(context, deviceProvider), pictureId);
    }

    public static String getPicturesPageUrl(Context context, DeviceProvider deviceProvider, int page) {
        return String.format("%s?page=%d", getDevicePicturesUrl(context, deviceProvider), page);
    }

    public static String getDeviceMoviesUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_movies));
    }

    public static String getDeviceContactsUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_contacts));
    }

    /**
     * Builds the same path as getDeviceContactsUrl inline and adds the page query, so page 2 gives
     * <contacts URL>?page=2.
     */
    public static String getContactsPageUrl(Context context, DeviceProvider deviceProvider, int page) {
        return String.format("%s/%s?page=%d",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_contacts), page);
    }

    public static String getContactUrl(Context context, DeviceProvider deviceProvider, String contactId) {
        return String.format("%s/%s", getDeviceContactsUrl(context, deviceProvider), contactId);
    }

    public static String getDeviceActivitiesUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_activities));
    }

    public static String getDevicePhoneNumbersUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_phonenumbers));
    }

    public static String getPhoneNumberUrl(Context context, DeviceProvider deviceProvider, String phoneNumber) {
        return String.format("%s/%s", getDevicePhoneNumbersUrl(context, deviceProvider), phoneNumber);
    }

    public static String getDeviceBlockedPhrasesUrl(Context context, DeviceProvider deviceProvider) {
        return String.format("%s/%s",
                getDeviceResourceUrl(context, deviceProvider),
                context.getString(StringResources.webservice_device_blockedphrases));
    }

    public static String getBlockedPhraseUrl(Context context, DeviceProvider deviceProvider, String phrase) {
        return String.format("%s/%s", getDeviceBlockedPhrasesUrl(context, deviceProvider), phrase);
    }

    /**
     * Returns a new instance on each call because SimpleDateFormat holds mutable parse state and
     * is not thread-safe, so one instance should not be shared across threads; Locale.US keeps
     * digits and month names independent of the device language.
     */
    public static SimpleDateFormat createDateFormat(Context context) {
        String format = context.getString(StringResources.webservice_date_format);
        return new SimpleDateFormat(format, Locale.US);
    }

    /**
     * Upper-cases the key, and a remainder shorter than a full group becomes the last group:
     * "abcdefghijklmn" gives "ABCD-EFGHI-JKLMN" and "abcdefg" gives "ABCD-EFG". A null or empty
     * key, or one under 4 characters, comes back unchanged and not upper-cased.
     */
    public static String formatGroupedKey(String key) {
        // add separators: first group of 4, then groups of 5
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(key)) {
            String groupKey = key.toUpperCase();
            int idx = 0;
            int groupLen = 4;
            int len = groupKey.length();
            while (len >= groupLen) {
                if (sb.length() > 0) {
                    sb.append('-');
                }
                sb.append(groupKey.substring(idx, idx + groupLen));
                len -= groupLen;
                idx += groupLen;
                if (groupLen == 4) {
                    groupLen = 5;
                }
            }
            // The sb check sends a key under 4 characters, for which no group was taken, to the
            // unchanged return below instead of emitting "-" plus the key.
            if (len > 0 && sb.length() > 0) {
                sb.append('-').append(groupKey.substring(idx));
            }
        }
        return sb.length() > 0 ? sb.toString() : key;
    }

    /**
     * Null or empty input returns null; any other input gives a calendar in UTC. Only the eight
     * characters after the last 'T' are read: for "xT12:34:56Z" the start index is 2, and 2 + 8 =
     * 10 fits the length 11, so "12:34:56" sets the clock. Without a 'T', or with fewer than eight
     * characters after it, the calendar keeps the current instant.
     */
    public static Calendar parseTimestampToCalendar(String timestamp) {
        Calendar cal = null;
        if (!TextUtils.isEmpty(timestamp)) {
            int timeStartIdx = timestamp.lastIndexOf('T') + 1;
            cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            cal.setTimeZone(tz);
            if (timeStartIdx > 0 && timeStartIdx + 8 <= timestamp.length()) {
                // initialize time data
                String hms = timestamp.substring(timeStartIdx, timeStartIdx + 8);
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
                fmt.setTimeZone(tz);
                try {
                    // The parsed Date holds only a time of day, so only its time fields are copied
                    // and the calendar keeps the current date. A parse failure leaves the current
                    // time.
                    Calendar parsed = Calendar.getInstance(tz);
                    parsed.setTime(fmt.parse(hms));
                    cal.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, parsed.get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, parsed.get(Calendar.MILLISECOND));
                } catch (ParseException e) {
                    // don't care
                }
            }
        }
        return cal;
    }

    /**
     * Fills the spurs_url template with seven arguments in a fixed order: product, package,
     * vendor, the grouped site id, the two packed strings and the device id, so the template's
     * placeholders must expect that order. Both providers must be non-null. The site id passes
     * through formatGroupedKey, so a 14-character id gains two dashes.
     */
    public static String buildSpursUrl(Context context, UserProvider userProvider, DeviceProvider deviceProvider,
                                       String top10SitesPackedString, String categoriesPackedString) {

        // Get SPURS package name, vendor name, and product code
        String pack = context.getString(StringResources.spurs_package);
        String vendor = context.getString(StringResources.spurs_vendor);
        String product = context.getString(StringResources.spurs_product);
        String spSite = formatGroupedKey(userProvider.getSpursSiteId());
        String imei = deviceProvider.getDeviceId();

        return String.format(context.getString(StringResources.spurs_url),
                product, pack, vendor, spSite, top10SitesPackedString, categoriesPackedString, imei);
    }

    /**
     * Retrieve the bdcore url based on the type of CPU architecture, ARM or x86.
     *
     * @return the bdcore service url
     */
    public static String getBdCoreUrl() {
        String armPrefix = "ARM";

        // Only an "ARM" prefix picks the ARM URL; every other prefix gets the x86 URL. This reads
        // through AppContext, so the application context must be set before the first call.
        if (cpuArchPrefix.equals(armPrefix)) {
            return AppContext.getAppContext().getString(StringResources.bdcore_url_arm);
        } else {
            return AppContext.getAppContext().getString(StringResources.bdcore_url_x86);
        }

    }

    /**
     * Retrieve the application version name.
     *
     * @return version name, or "Unknown" if the package cannot be found
     */
    private static String getAppVersionName(Context context) {
        // The "Unknown" default covers a missing package only; if the package is found but has no
        // versionName, null is returned.
        String appVersionName = "Unknown";
        try {

            Context ContextAPK = context.getApplicationContext();
            PackageManager pacManager = ContextAPK.getPackageManager();
            String packageName = ContextAPK.getPackageName();
            int FLAGS = PackageManager.GET_META_DATA;
            PackageInfo packageInfo = pacManager.getPackageInfo(packageName, FLAGS);
            appVersionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
}
