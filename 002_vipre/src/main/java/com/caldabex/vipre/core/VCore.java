/*
 * Decides whether calls, texts, apps and URLs should be blocked, and scans package files for
 * malware. Block checks run each input through ordered groups of list files: inList returns the
 * first line a predicate accepts, together with the block reason paired with that file. readFile
 * caches each file's lines until a setter rewrites the file or stop clears the cache. Setters
 * write lists into the data directory given to start while holding the write lock, and list
 * lookups hold the read lock, so a rewrite never overlaps a read. Package scans load hash, threat
 * and rule definitions from class-loader resources on demand and keep them behind weak references;
 * threat details are then filled in from the threat definitions. Every EngineDetails result begins
 * as a snapshot built by createEngineDetails.
 */
package com.caldabex.vipre.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.common.Predicate;
import com.caldabex.vipre.common.ThreatData;
import com.caldabex.vipre.core.dex.BlackString;
import com.caldabex.vipre.core.dex.DexLib;
import com.caldabex.vipre.core.dex.DexRules;
import com.caldabex.vipre.core.hashing.HashList;
import com.caldabex.vipre.core.hashing.HashThreatList;
import com.caldabex.vipre.core.hashing.ThreatDef;
import com.caldabex.vipre.core.mime.ScannableObject;
import com.caldabex.vipre.core.mime.ScannableObjectFactory;
import com.caldabex.vipre.core.predicate.AppNamePredicate;
import com.caldabex.vipre.core.predicate.InTimeRangePredicate;
import com.caldabex.vipre.core.predicate.PhoneNumberPredicate;
import com.caldabex.vipre.core.predicate.StringContainsPredicate;
import com.caldabex.vipre.core.predicate.WordComparePredicate;
import com.caldabex.vipre.core.util.CRC8;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feature flags are AtomicBoolean fields and the cancel flag is volatile, so they are read without
 * taking the list lock declared below.
 */
@SuppressWarnings({"unused", "unchecked"})
public class VCore implements Serializable {

    // Read once by readProperties during construction. version.timestamp, read with an optional
    // timestamp.format, gives the version date reported in every snapshot.
    private static final String VERSION_FILENAME = "assets/vcore.properties";
    private static final String TIMESTAMP_FORMAT = "timestamp.format";
    private static final String CHECKSUM_TYPE = "checksum.type";
    // A single read/write lock guards the list files. inList, readFile and dumpList take the read
    // side and saveListToFile takes the write side. Read holds are reentrant, which inList relies
    // on when it calls readFile. A thread that holds the read lock cannot also acquire the write
    // lock.
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock ();
    private final Lock read = readWriteLock.readLock ();

    private final Lock write = readWriteLock.writeLock ();
    private static final String LOG_TAG = VCore.class.getName ();
    // Definition resources that loadDefs reads through the class loader.
    private static final String WHITE_HASH_FILENAME = "assets/white_hash.dat";
    private static final String BLACK_STRING_FILENAME = "assets/black_string.def";
    private static final String DEX_RULES_TABLE_FILE = "assets/rules_table.def";
    private static final String DEX_BLACK_HASH_FILENAME = "assets/dex_hash.dat";
    private static final String ELF_BLACK_HASH_FILENAME = "assets/elf_hash.dat";
    // All six threat_* resources must be present before a ThreatDef is built.
    private static final String THREAT_INDEX_FILE = "assets/threat_index.def";
    private static final String THREAT_DATA_FILE = "assets/threat_data.def";
    private static final String THREAT_TYPE_FILE = "assets/threat_type.def";
    private static final String THREAT_CATEGORY_FILE = "assets/threat_category.def";
    private static final String THREAT_LEVEL_FILE = "assets/threat_level.def";
    private static final String THREAT_PLATFORM_FILE = "assets/threat_platform.def";

    // Each list file is paired with the block reason reported when one of its entries matches
    private static final Pair<String, Integer> BULLY_LIST_FILENAME = Pair.create ("bully_list", 3);
    private static final Pair<String, Integer> SEXTING_LIST_FILENAME = Pair.create ("sexting_list", 2);
    private static final Pair<String, Integer> KEYWORD_LIST_FILENAME = Pair.create ("keyword_list", 1);
    private static final String VERSION = "version";
    private static final String API_VERSION = "api.version";
    private static final String VERSION_TIMESTAMP = "version.timestamp";
    // Block reasons used in this class: 0 phone numbers, 1 keywords, 2 sexting, 3 bullying, 4 time
    // restrictions, 5 number whitelist, 7 password protect, 8 app whitelist, 9 email apps, 10 text
    // apps or texting off, 11 browser apps, 12 phone use off.
    private static final Pair<String, Integer> PHONENUMBER_LIST_FILENAME = Pair.create ("phone_list", 0);
    private static final Pair<String, Integer> PHONENUMBER_WHITELIST_FILENAME = Pair.create ("phone_list_white", 5);
    private static final Pair<String, Integer> PHONE_TIME_RESTRICTIONS_FILENAME = Pair.create ("phone_time_restrictions", 4);
    private static final Pair<String, Integer> TEXT_TIME_RESTRICTIONS_FILENAME = Pair.create ("text_time_restrictions", 4);
    private static final Pair<String, Integer> EMAIL_TIME_RESTRICTIONS_FILENAME = Pair.create ("email_time_restrictions", 4);
    private static final Pair<String, Integer> WEB_TIME_RESTRICTIONS_FILENAME = Pair.create ("web_time_restrictions", 4);
    // Consulted only when setBlockRestrictedandUnknownCallsState is on. getInputStream tries the
    // class loader first for any name, so a bundled resource takes precedence over a
    // data-directory file with the same name.
    private static final Pair<String, Integer> DEFAULT_PHONENUMBER_LIST_FILENAME = Pair.create ("assets/block_phonenumber_list", 0);
    private static final Pair<String, Integer> ONPHONE_PHONENUMBER_LIST_FILENAME = Pair.create ("onphone_phone_list", 0);
    private static final Pair<String, Integer> ONPHONE_KEYWORD_LIST_FILENAME = Pair.create ("onphone_keyword_list", 1);
    private static final Pair<String, Integer> DEFAULT_EMAIL_APP_LIST_FILENAME = Pair.create ("assets/email_app_list", 9);
    private static final Pair<String, Integer> EMAIL_APP_LIST_FILENAME = Pair.create ("email_app_list", 9);
    private static final Pair<String, Integer> DEFAULT_BROWSER_APP_LIST_FILENAME = Pair.create ("assets/browser_app_list", 11);
    private static final Pair<String, Integer> BROWSER_APP_LIST_FILENAME = Pair.create ("browser_app_list", 11);
    private static final Pair<String, Integer> DEFAULT_TEXT_APP_LIST_FILENAME = Pair.create ("assets/sms_mms_app_list", 10);
    private static final Pair<String, Integer> TEXT_APP_LIST_FILENAME = Pair.create ("sms_mms_app_list", 10);
    private static final String CHECKSUM_BYTES = "checksum.bytes";
    private static final Pair<String, Integer> APP_WHITELIST_FILENAME = Pair.create ("app_whitelist", 8);
    private static final Pair<String, Integer> PASSWORD_PROTECT_APP_LIST_FILENAME = Pair.create ("password_protect_app_list", 7);
    // The bundled defaults have the same reason numbers as their user-written counterparts, so a
    // match in either file reports the same reason.
    private static final Pair<String, Integer> DEFAULT_LIST = Pair.create ("assets/default_list", 1);
    private static final Pair<String, Integer> DEFAULT_BULLY_LIST = Pair.create ("assets/bully_list", 3);
    private static final Pair<String, Integer> DEFAULT_SEXTING_LIST = Pair.create ("assets/sexting_list", 2);
    // Each group is searched in the order given, and inList stops at the first file with a
    // matching line. For example, _keywordBlockList checks user keywords first, then on-phone
    // keywords, then the bundled defaults.
    private static final List<Pair<String, Integer>> _emailAppBlockList = Arrays.asList(DEFAULT_EMAIL_APP_LIST_FILENAME, EMAIL_APP_LIST_FILENAME);
    private static final List<Pair<String, Integer>> _textAppBlockList = Arrays.asList(DEFAULT_TEXT_APP_LIST_FILENAME, TEXT_APP_LIST_FILENAME);
    private static final List<Pair<String, Integer>> _browserAppBlockList = Arrays.asList(DEFAULT_BROWSER_APP_LIST_FILENAME, BROWSER_APP_LIST_FILENAME);
    private static final List<Pair<String, Integer>> _phoneNumberBlockList = Arrays.asList(ONPHONE_PHONENUMBER_LIST_FILENAME, PHONENUMBER_LIST_FILENAME);
    private static final List<Pair<String, Integer>> _keywordBlockList = Arrays.asList(KEYWORD_LIST_FILENAME, ONPHONE_KEYWORD_LIST_FILENAME, DEFAULT_LIST);
    private static final List<Pair<String, Integer>> _bullyingList = Arrays.asList(BULLY_LIST_FILENAME, DEFAULT_BULLY_LIST);
    private static final List<Pair<String, Integer>> _sextingList = Arrays.asList(DEFAULT_SEXTING_LIST, SEXTING_LIST_FILENAME);
    // blockApp checks this list last on every call, whether parental control is on or not. Its
    // result replaces whatever the earlier checks found.
    private static final List<Pair<String, Integer>> _appPasswordProtectList = Arrays.asList(PASSWORD_PROTECT_APP_LIST_FILENAME);

    private final static int BUFFER_CAPACITY = 512;

    // Set by readProperties and copied into every EngineDetails by createEngineDetails.
    private long _versionDateInMillis;
    private int _version;
    private int _apiVersion;
    // Starts true, so log writes to logcat until setDebug(false) is called. inList also builds its
    // file-name summary only while this is true.
    private boolean _debug = true;
    // Sexting and bullying checks start off. The other feature flags are created as true in the
    // constructor.
    private final AtomicBoolean _sextingEnabled = new AtomicBoolean (false);
    private final AtomicBoolean _stop = new AtomicBoolean (false);
    // Read once when scanPackage starts and passed by value to calcCrc8. A cancel set during a
    // call is seen only by later calls.
    private volatile boolean _cancelScan = false;
    private final AtomicBoolean _bullyingEnabled = new AtomicBoolean (false);
    private AtomicBoolean _antispamEnabled;
    private AtomicBoolean _phoneEnabled;
    private AtomicBoolean _textingEnabled;
    private AtomicBoolean _parentalControlEnabled;
    private AtomicBoolean _webBrowsingEnabled;
    private AtomicBoolean _emailEnabled;
    private AtomicBoolean _appControlEnabled;

    private AtomicBoolean _webFilteringEnabled;
    // Strong references filled by loadDefs from the weak references below. Each stays null when
    // its resource is absent; the getters and scanDexString read these fields directly.
    private HashList whiteList = null;
    private HashThreatList dexList = null;
    private HashThreatList elfList = null;
    private ThreatDef threatDef = null;
    private BlackString blackstring = null;
    // When true, blockPhoneNumber checks the bundled restricted list first. createEngineDetails
    // does not copy this flag.
    private AtomicBoolean _blockRestrictedAndUnknown = new AtomicBoolean (false);

    private DexRules dexRules = null;
    private int _magicNumSize = 20;
    private int _eicarThreatId = 1236; // The threat id for the EICAR test virus

    // Set by start. saveListToFile and getInputStream resolve list file names against this
    // directory.
    private File _dataPath;
    private String _checksumType;
    private Pattern _phoneNumberPattern;

    /*
    * Loaded definitions are held through weak references so they can be reclaimed and reloaded on demand
     */
    private WeakReference<HashList> _whiteListWeakReference;
    private WeakReference<HashThreatList> _dexListWeakReference;
    private WeakReference<HashThreatList> _elfListWeakReference;
    private WeakReference<ThreatDef> _threatDefWeakReference;
    private WeakReference<DexRules> _dexRulesWeakReference;
    private WeakReference<CRC8> _messageDigestCrc8WeakReference;
    // Maps a list file name to its lines, without the '#' lines. readFile synchronizes on the map
    // itself for every get and put.
    private WeakHashMap<String, List<String>> _filenameCache;
    private WeakReference<BlackString> _blackstringWeakReference;

    public VCore() {

        // Properties are loaded first so the version fields are set before any snapshot is built.
        readProperties ();
        _antispamEnabled = new AtomicBoolean (true);
        _phoneEnabled = new AtomicBoolean (true);
        _textingEnabled = new AtomicBoolean (true);
        _parentalControlEnabled = new AtomicBoolean (true);
        _webBrowsingEnabled = new AtomicBoolean (true);
        _emailEnabled = new AtomicBoolean (true);
        _appControlEnabled = new AtomicBoolean (true);
        _webFilteringEnabled = new AtomicBoolean (true);
        // \D* matches every run of non-digits, so replaceAll("") in cleanPhoneNumbers keeps only
        // the digits.
        _phoneNumberPattern = Pattern.compile ("\\D*");
        // Empty references make the first get() return null, which makes loadDefs and calcCrc8
        // build their objects.
        _whiteListWeakReference = new WeakReference<> (null);
        _dexListWeakReference = new WeakReference<> (null);
        _elfListWeakReference = new WeakReference<> (null);
        _threatDefWeakReference = new WeakReference<> (null);
        _dexRulesWeakReference = new WeakReference<> (null);
        _messageDigestCrc8WeakReference = new WeakReference<> (null);
        _filenameCache = new WeakHashMap<> ();
        _blackstringWeakReference = new WeakReference<> (null);
    }

    private VCore readProperties() {
        InputStream is = null;
        try {
            URL versionUrl = getClass ().getClassLoader ().getResource (VERSION_FILENAME);
            if (null != versionUrl) {
                is = versionUrl.openStream ();
            }
            Properties versionProperties = new Properties ();
            versionProperties.load (is);
            String format = versionProperties.getProperty (TIMESTAMP_FORMAT);
            // The default is the current time. It is kept when the timestamp is missing or cannot
            // be parsed.
            _versionDateInMillis = System.currentTimeMillis ();
            if (!TextUtils.isEmpty (format)) {
                // With a format, version.timestamp is parsed by SimpleDateFormat in the default
                // time zone and locale. Without one, the text is read as epoch milliseconds; for
                // example, 1000 means one second after the epoch.
                SimpleDateFormat sdf = new SimpleDateFormat (format);
                String dateTxt = versionProperties.getProperty (VERSION_TIMESTAMP);
                try {
                    _versionDateInMillis = sdf.parse (dateTxt).getTime ();
                } catch (ParseException ignored) {
                    ignored.printStackTrace ();
                }
            } else {
                String timestampTxt = versionProperties.getProperty (VERSION_TIMESTAMP);
                if (!TextUtils.isEmpty (timestampTxt)) {
                    try {
                        _versionDateInMillis = Long.parseLong (timestampTxt);
                    } catch (NumberFormatException ignored) {

                    }
                }
            }
            // isDigitsOnly accepts text too long for an int: 99999999999 passes the check,
            // Integer.parseInt throws, and the catch sets 0. A value with non-digits, such as -5,
            // is not parsed and leaves the field at its current value, which is 0 on a new
            // instance.
            String versionTxt = versionProperties.getProperty (VERSION, "0");
            if (!TextUtils.isEmpty (versionTxt) && TextUtils.isDigitsOnly (versionTxt)) {
                try {
                    _version = Integer.parseInt (versionTxt);
                } catch (NumberFormatException ignored) {
                    _version = 0;
                }
            }

            // Same rules as the version number, except that an overflowing value falls back to 1.
            versionTxt = versionProperties.getProperty (API_VERSION, "1");
            if (!TextUtils.isEmpty (versionTxt) && TextUtils.isDigitsOnly (versionTxt)) {
                try {
                    _apiVersion = Integer.parseInt (versionTxt);
                } catch (NumberFormatException ignored) {
                    _apiVersion = 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace ();
        } finally {
            if (null != is) {
                try {
                    is.close ();
                } catch (IOException ignored) {

                }
            }
        }
        return this;
    }

    // Each definition is taken from its weak reference if it is still reachable. Otherwise it is
    // rebuilt from its class-loader resource and wrapped in a new reference. A missing resource or
    // an IOException leaves the field null, so the next call tries again.
    private void loadDefs() {
        ClassLoader classLoader = getClass ().getClassLoader ();

        whiteList = _whiteListWeakReference.get ();

        if( whiteList == null ) {
            URL whiteListUrl = classLoader.getResource (WHITE_HASH_FILENAME);

            if (null != whiteListUrl) {
                try {
                    whiteList = new HashList (whiteListUrl);
                    log( "Reading WhiteList not found in weak refernce" );
                } catch (IOException e) {
                    log ("Could not load white list");
                }
                // Unlike the other definitions, this reference is replaced even when loading
                // failed. It then holds null, so the next call retries as well.
                _whiteListWeakReference = new WeakReference<> (whiteList);
            }
        }

        dexList = _dexListWeakReference.get ();

        if( dexList == null) {

            URL dexHashUrl = classLoader.getResource (DEX_BLACK_HASH_FILENAME);
            if (null != dexHashUrl) {
                try {
                    dexList = new HashThreatList (dexHashUrl);
                    _dexListWeakReference = new WeakReference<> (dexList);
                    log( "Reading BlackList not found in weak refernce" );
                } catch (IOException e) {
                    log ("Could not load black list");
                }
            }
        }
        elfList = _elfListWeakReference.get ();

        if( elfList == null ) {
            URL elfUrl = classLoader.getResource (ELF_BLACK_HASH_FILENAME);
            if (null != elfUrl) {
                try {
                    elfList = new HashThreatList (elfUrl);
                    _elfListWeakReference = new WeakReference<> (elfList);
                    log( "Reading ElfList not found in weak refernce" );

                } catch (IOException e) {
                    log ("Could not load elf list");
                }
            }
        }

        threatDef = _threatDefWeakReference.get ();

        if( threatDef == null ) {
            URL threatIndexUrl = classLoader.getResource (THREAT_INDEX_FILE);
            URL threatDataUrl = classLoader.getResource (THREAT_DATA_FILE);
            URL threatTypeUrl = classLoader.getResource (THREAT_TYPE_FILE);
            URL threatCategoryUrl = classLoader.getResource (THREAT_CATEGORY_FILE);
            URL threatLevelUrl = classLoader.getResource (THREAT_LEVEL_FILE);
            URL threatPlatformUrl = classLoader.getResource (THREAT_PLATFORM_FILE);

            // If any one of the six URLs is null, no ThreatDef is built and threatDef stays null.
            if (null != threatIndexUrl &&
                    null != threatDataUrl &&
                    null != threatTypeUrl &&
                    null != threatCategoryUrl &&
                    null != threatLevelUrl &&
                    null != threatPlatformUrl) {
                try {
                    threatDef = new ThreatDef (threatIndexUrl, threatDataUrl, threatTypeUrl,
                            threatCategoryUrl, threatLevelUrl, threatPlatformUrl);
                    _threatDefWeakReference = new WeakReference<> (threatDef);
                    log( "Reading ThreatDef not found in weak refernce" );

                } catch (IOException e) {
                    log ("Could not load threat def");
                }
            }
        }

        dexRules = _dexRulesWeakReference.get ();

        if( dexRules == null ) {
            URL rulesTableUrl = classLoader.getResource( DEX_RULES_TABLE_FILE );

            if( rulesTableUrl != null ) {
                try {
                    dexRules = new DexRules( rulesTableUrl );
                    _dexRulesWeakReference = new WeakReference<>( dexRules );
                    log( "Reading DexRules not found in weak refernce" );

                } catch( IOException e) {
                    log ("Could not load rules table def");
                }
            }
        }

        blackstring = _blackstringWeakReference.get();

        if( blackstring == null ) {
            URL blackstringUrl = classLoader.getResource( BLACK_STRING_FILENAME );

            if( blackstringUrl != null ) {
                try {
                    blackstring = new BlackString( blackstringUrl );
                    _blackstringWeakReference = new WeakReference<>( blackstring );
                    log("Reading BlackString not found in weak refernce" );

                } catch( IOException e) {
                    log ("Could not load BlackString list");
                }
            }
        }
    }

    // Call this before saving any list: when a list file does not yet exist, saveListToFile calls
    // _dataPath.isDirectory(). A failed mkdirs is only logged, and the returned snapshot does not
    // report it.
    public EngineDetails start(File dataPath) {
        _dataPath = dataPath;
        if (!dataPath.exists ()) {
            if (!dataPath.mkdirs ()) {
                Log.wtf ("VCore mkdirs", "Could not make file directories");
            }
        }
        return createEngineDetails ();
    }

    // Clears the list cache and every definition reference, so the next loadDefs rebuilds each
    // definition and the next readFile rereads each list from its source.
    public EngineDetails stop() {
        _stop.set (true);
        _filenameCache.clear ();
        _whiteListWeakReference = new WeakReference<> (null);
        _dexListWeakReference = new WeakReference<> (null);
        _elfListWeakReference = new WeakReference<> (null);
        _messageDigestCrc8WeakReference = new WeakReference<> (null);
        _threatDefWeakReference = new WeakReference<> (null);
        _dexRulesWeakReference = new WeakReference<> (null);
        _blackstringWeakReference = new WeakReference<> (null);

        return createEngineDetails ();
    }

    public EngineDetails getVersion() {
        return createEngineDetails ();
    }

    // Each setter changes one flag and returns a new snapshot showing the new state. Block methods
    // read the flag on their next call.
    public EngineDetails setBullyingState(boolean state) {
        _bullyingEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setParentalControl(boolean state) {
        _parentalControlEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setSextingState(boolean state) {
        _sextingEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setAntispamState(boolean state) {
        _antispamEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setBlockRestrictedandUnknownCallsState(boolean state) {
        _blockRestrictedAndUnknown.set( state );
        EngineDetails ed = createEngineDetails();
        return ed;
    }

    public EngineDetails setPhoneState(boolean state) {
        _phoneEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setTextingState(boolean state) {
        _textingEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setWebBrowsingState(boolean state) {
        _webBrowsingEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setEmailState(boolean state) {
        _emailEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public EngineDetails setWebFilteringState(boolean state) {
        _webFilteringEnabled.set (state);
        EngineDetails ed = createEngineDetails ();
        return ed;
    }

    public void setDebug(boolean state) {
        _debug = state;
    }

    // The deprecated List overloads do the same writes as the Collection versions.
    @Deprecated
    public EngineDetails setAppWhiteList(List<String> data) {
        // App lists are written with lowerCase false so package names keep their case. Phone,
        // keyword and time lists go through the two-argument overload, which lowercases each
        // entry.
        return saveListToFile (APP_WHITELIST_FILENAME, data, false);
    }

    public EngineDetails setAppWhiteList(Collection<String> data) {
        return saveListToFile (APP_WHITELIST_FILENAME, data, false);
    }

    @Deprecated
    public EngineDetails setPasswordProtectAppList(List<String> data) {
        return saveListToFile (PASSWORD_PROTECT_APP_LIST_FILENAME, data, false);
    }

    public EngineDetails setPasswordProtectAppList(Collection<String> data) {
        return saveListToFile (PASSWORD_PROTECT_APP_LIST_FILENAME, data, false);
    }

    @Deprecated
    public EngineDetails setPhoneTimeRestrictions(List<String> data) {
        return saveListToFile (PHONE_TIME_RESTRICTIONS_FILENAME, data);
    }

    public EngineDetails setPhoneTimeRestrictions(Collection<String> data) {
        return saveListToFile (PHONE_TIME_RESTRICTIONS_FILENAME, data);
    }

    // Time restriction lines are later tested by InTimeRangePredicate in blockApp, blockText and
    // blockPhoneNumber; a match blocks with reason 4.
    public EngineDetails setTextTimeRestrictions(List<String> data) {
        return saveListToFile (TEXT_TIME_RESTRICTIONS_FILENAME, data);
    }

    public EngineDetails setEmailTimeRestrictions(List<String> data) {
        return saveListToFile (EMAIL_TIME_RESTRICTIONS_FILENAME, data);
    }

    public EngineDetails setWebTimeRestrictions(List<String> data) {
        return saveListToFile (WEB_TIME_RESTRICTIONS_FILENAME, data);
    }

    // Numbers are reduced to digits before saving; for example, "+1 (800) 555-0100" is stored as
    // 18005550100.
    public EngineDetails setPhonenumberBlocklist(List<String> data) {
        return saveListToFile (PHONENUMBER_LIST_FILENAME, cleanPhoneNumbers (data));
    }

    public EngineDetails setPhonenumberWhitelist(List<String> data) {
        return saveListToFile (PHONENUMBER_WHITELIST_FILENAME, cleanPhoneNumbers (data));
    }

    public EngineDetails setOnPhonePhonenumberBlocklist(List<String> data) {
        return saveListToFile (ONPHONE_PHONENUMBER_LIST_FILENAME, cleanPhoneNumbers (data));
    }

    // Keywords are stored lowercased. blockText and scanMessage search this file before the
    // on-phone and bundled keyword lists.
    public EngineDetails setKeywordBlocklist(List<String> data) {
        return saveListToFile (KEYWORD_LIST_FILENAME, data);
    }

    public EngineDetails setOnPhoneKeywordBlocklist(List<String> data) {
        return saveListToFile (ONPHONE_KEYWORD_LIST_FILENAME, data);
    }

    public EngineDetails setBullyingBlockList(List<String> data) {
        return saveListToFile (BULLY_LIST_FILENAME, data);
    }

    public EngineDetails setSextingBlockList(List<String> data) {
        return saveListToFile (SEXTING_LIST_FILENAME, data);
    }

    // The bundled default list is merged in, so the saved file holds the defaults plus the given
    // names, with no duplicates. blockApp reads both the bundled file and this one. The merged
    // list is a private copy, so it is cleared after the write.
    public EngineDetails setBrowserBlockList(Collection<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_BROWSER_APP_LIST_FILENAME,data);
        EngineDetails ed = saveListToFile (BROWSER_APP_LIST_FILENAME, mergedData, false);
        mergedData.clear ();
        return ed;
    }

    public EngineDetails setBrowserBlockList(List<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_BROWSER_APP_LIST_FILENAME,data);
        EngineDetails ed = saveListToFile (BROWSER_APP_LIST_FILENAME, mergedData, false);
        mergedData.clear ();
        return ed;
    }

    public EngineDetails setTextAppBlockList(Collection<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_TEXT_APP_LIST_FILENAME, data);
        EngineDetails ed = saveListToFile (TEXT_APP_LIST_FILENAME, mergedData,  false);
        mergedData.clear ();
        return ed;
    }

    public EngineDetails setTextAppBlockList(List<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_TEXT_APP_LIST_FILENAME,data);
        EngineDetails ed = saveListToFile (TEXT_APP_LIST_FILENAME, mergedData,  false);
        mergedData.clear ();
        return ed;
    }

    public EngineDetails setEmailAppBlockList(List<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_EMAIL_APP_LIST_FILENAME,data);
        EngineDetails ed = saveListToFile (EMAIL_APP_LIST_FILENAME, mergedData,  false);
        mergedData.clear ();
        return ed;
    }

    public EngineDetails setEmailAppBlockList(Collection<String> data) {
        Collection<String> mergedData = mergeList (DEFAULT_EMAIL_APP_LIST_FILENAME,data);
        EngineDetails ed = saveListToFile (EMAIL_APP_LIST_FILENAME, mergedData,  false);
        mergedData.clear ();
        return ed;
    }

    // This overload lowercases every entry.
    private EngineDetails saveListToFile(Pair<String, Integer> filename, Collection<String> strings) {
        return saveListToFile (filename, strings, true);
    }

    // Returns the union of the named file's lines and the given strings. For example, defaults {a,
    // b} plus {b, c} give a, b, c in HashSet order, so input order is not kept. readFile takes and
    // releases its own read lock before the caller takes the write lock.
    private Collection<String> mergeList(Pair<String, Integer> filename, Collection<String> strings) {
        List<String> fileListt = readFile(filename);
        Set<String> uniqueList = new HashSet<> (fileListt);
        uniqueList.addAll (strings);
        List<String> outputList = new ArrayList<> (uniqueList);
        return outputList;
    }

    // Tries the lock in 5-second tryLock rounds and logs each timeout. An interrupt is logged and
    // the wait continues, so this returns only once the lock is held. Each caller releases the
    // lock in a finally block.
    private void takeLock(Lock lock, String tryType, String loc) {
         boolean haveLock = false;

        while( !haveLock ) {
            try {
                haveLock = lock.tryLock( 5, TimeUnit.SECONDS );

                if( !haveLock ) {
                    log( "timeout waiting for " + tryType + " lock in " + loc + ": " + readWriteLock );
                }
            } catch ( InterruptedException e ) {
                log( "interrupted while waiting for " + tryType + " lock in " + loc );
            }

        }
    }

    // Rewrites one list file while holding the write lock. Taking that lock waits until every
    // reader has released the read lock, so no lookup reads the file while it is being written.
    private EngineDetails saveListToFile(Pair<String, Integer> filename, Collection<String> strings, boolean lowerCase) {
        takeLock( write, "write", "saveListToFile" );
        try {

            EngineDetails ed = createEngineDetails ();
            log (String.format ("Write %d entries to %s", strings.size (), filename.first));
            boolean mkdirs = true;
            BufferedWriter out = null;
            try {
                File file = new File (_dataPath, filename.first);
                // The cached copy, the empty list of a file not yet written included, is dropped
                // before the file is replaced.
                _filenameCache.remove (filename.first);
                // mkdirs records whether deleting the old file, or making the directory,
                // succeeded. The write goes ahead either way, and this value becomes the
                // listLoaded flag.
                if (file.exists ()) {
                    mkdirs = file.delete ();
                } else {
                    mkdirs = _dataPath.isDirectory () || _dataPath.mkdirs ();
                }

                    // FileWriter writes in the platform default charset, which readFile's
                    // InputStreamReader also uses when reading the file back.
                    out = new BufferedWriter( new FileWriter(file) );

                    for (String str : strings) {
                        // Null and empty entries are skipped, and each kept entry becomes one
                        // line. For example, ["Foo", "", "Bar"] with lowerCase true writes foo and
                        // bar on two lines.
                        if (null != str && 0 != str.length ()) {
                            log (String.format ("Writing '%s'", str));
                            if (lowerCase) {
                                out.write (str.toLowerCase ());
                            } else {
                                out.write (str);
                            }
                            out.write ("\n");
                        } else {
                            log (String.format ("Skipping empty string"));
                        }
                    }
            } catch (IOException e) {
                // A write failure is reported in the returned snapshot instead of being thrown.
                // Lines written before the failure stay in the file.
                ed.setException (e);
                ed.setIsEngineError (true);

            } finally {
                if (out != null) {
                    try {
                        out.close ();
                    } catch (IOException e) {
                        /* NOP */
                    }
                }

            }
            ed.setListLoaded (mkdirs);

            return ed;
        } finally {
            write.unlock();
        }
    }

    // inList reports a whitelist hit as shouldBlock. Here that value becomes the inWhitelist flag
    // on a new snapshot with reason 5, and the snapshot's shouldBlock stays false.
    private EngineDetails inWhitelist(String phonenumber) {
        EngineDetails ed = createEngineDetails ();
        PhoneNumberPredicate phoneNumberPredicate = new PhoneNumberPredicate( phonenumber );
        EngineDetails listDetails = inList( Arrays.asList( PHONENUMBER_WHITELIST_FILENAME), phoneNumberPredicate );
        boolean whitelisted = listDetails.shouldBlock();
        ed.inWhitelist( whitelisted ).setBlockReason( 5 );

        return ed;
    }

    public EngineDetails blockCall(String phoneNumber) {
        EngineDetails ed = blockPhoneNumber( phoneNumber, true );
        return ed;
    }

    // Checks run in this order: the whitelist, the bundled restricted list if enabled, the
    // parental phone checks for calls, then the user block lists under antispam. Each inList
    // result replaces ed, and later steps run only while nothing has blocked. Any Throwable is
    // recorded as an engine error on the current ed.
    private EngineDetails blockPhoneNumber(String phoneNumber, boolean isCall) {
        EngineDetails ed = createEngineDetails ();
        log (String.format ("blockPhoneNumber Enter %s", phoneNumber));
        try {

            ed = inWhitelist( phoneNumber );
            log (String.format ("Checking whitelist in list %b '%s'", ed.inWhitelist(), phoneNumber));

            if( !ed.inWhitelist() ) {
                PhoneNumberPredicate phoneNumberPredicate = new PhoneNumberPredicate( phoneNumber );

                // A match in the bundled list blocks with reason 0. A miss returns a non-blocking
                // ed, so the later checks still run.
                if( _blockRestrictedAndUnknown.get() ) {
                    ed = inList( Arrays.asList( DEFAULT_PHONENUMBER_LIST_FILENAME ), phoneNumberPredicate );
                }

                // Texts pass isCall false and skip this step. With phone use off, every call is
                // blocked with reason 12; otherwise a match in the phone time restrictions blocks
                // with reason 4.
                if( isCall && !ed.shouldBlock() && _parentalControlEnabled.get() ) {
                    if( !_phoneEnabled.get() ) {
                        ed.setShouldBlock( true );
                        ed.setBlockReason( 12 );
                    } else {
                        InTimeRangePredicate inTimeRangePredicate = new InTimeRangePredicate();
                        ed = inList( Arrays.asList( PHONE_TIME_RESTRICTIONS_FILENAME ), inTimeRangePredicate );
                    }
                }

                log( String.format( "antiSpamState %b", _antispamEnabled.get() ) );
                if( _antispamEnabled.get() && !ed.shouldBlock()   ) {
                    // On-phone numbers are checked before the user block list, and a match in
                    // either gives reason 0.
                    ed = inList( _phoneNumberBlockList, phoneNumberPredicate );
                }

            }
        } catch( Throwable t ) {
            ed.setIsEngineError( true ).setException( t );
        }

        return ed;
    }

    // With parental control on, a whitelisted app returns early, unblocked and marked. An app in
    // the browser, email or text group is blocked outright when that feature is off (reason 11, 9
    // or 10), or otherwise by a time restriction match (reason 4). In every other case the result
    // comes from the password-protect list, whose match reports reason 7.
    public EngineDetails blockApp(String packageName, String appName) {

        EngineDetails ed = null;
        AppNamePredicate appPackagePredicate = new AppNamePredicate( packageName, appName  );
        InTimeRangePredicate inTimeRangePredicate = new InTimeRangePredicate();

        if( _parentalControlEnabled.get() ) {
            ed = inList(Arrays.asList( APP_WHITELIST_FILENAME ), appPackagePredicate);

            // The hit is turned into a whitelist mark; the snapshot keeps reason 8.
            if (ed.shouldBlock()) {
                ed.setShouldBlock( false );
                ed.inWhitelist( true );
                return ed;
            }
            ed = inList( _browserAppBlockList, appPackagePredicate );
            if( ed.shouldBlock() ) {
                // With browsing off, the list hit itself is the block, with reason 11.
                if( !_webBrowsingEnabled.get() ) {
                    return ed;
                }

                // With browsing on, the app is blocked only inside a restricted time. A miss
                // replaces ed and the check moves on to the email group, so the app's final result
                // may come from a later group or from the password-protect list.
                ed = inList( Arrays.asList( WEB_TIME_RESTRICTIONS_FILENAME), inTimeRangePredicate);
                if( ed.shouldBlock() ) {
                    return ed;
                }
            }
            ed = inList(_emailAppBlockList, appPackagePredicate);
            if( ed.shouldBlock() ) {
                if( !_emailEnabled.get() ) {
                    return ed;
                }

                ed = inList(Arrays.asList( EMAIL_TIME_RESTRICTIONS_FILENAME), inTimeRangePredicate);
                if( ed.shouldBlock() ) {
                    return ed;
                }
            }

            ed = inList(_textAppBlockList, appPackagePredicate);
            if( ed.shouldBlock() ) {
                if( !_textingEnabled.get() ) {
                    return ed;
                }

                ed = inList(Arrays.asList( TEXT_TIME_RESTRICTIONS_FILENAME), inTimeRangePredicate);
                if( ed.shouldBlock() ) {
                    return ed;
                }
            }
        }

        // Reached when parental control is off, or when no earlier step returned. An app that is
        // listed in a group but allowed at this time is judged here only by the password-protect
        // list.
        ed = inList(_appPasswordProtectList, appPackagePredicate);

        return ed;
    }

    // The phone checks run first with isCall false. Content checks run only when the sender is
    // neither whitelisted nor blocked, in this order: sexting (reason 2), bullying (3), keywords
    // (1), then the parental texting rules.
    public EngineDetails blockText(String phoneNumber, String message) {
        EngineDetails ed = createEngineDetails ();
        try {
            log( String.format( "AntiSpam %b", _antispamEnabled.get() ) );
            ed = blockPhoneNumber (phoneNumber, false);
            // A whitelisted sender returns with inWhitelist true, and the message content is not
            // checked.
            if (!(ed.inWhitelist () || ed.shouldBlock ())) {
                WordComparePredicate wordCompare = new WordComparePredicate (message);

                if (_sextingEnabled.get () && !ed.shouldBlock ()) {
                    ed = inList (_sextingList, wordCompare);
                }

                if (_bullyingEnabled.get () && !ed.shouldBlock ()) {
                    ed = inList (_bullyingList, wordCompare);
                }

                if (_antispamEnabled.get () && !ed.shouldBlock ()) {
                    ed = inList (_keywordBlockList, wordCompare);
                    log( String.format( "Returning from in list %b", ed.shouldBlock() ) );
                }

                // With texting off, the text is blocked with reason 10; otherwise a match in the
                // text time restrictions blocks with reason 4.
                if (_parentalControlEnabled.get () && !ed.shouldBlock ()) {
                    if (!_textingEnabled.get ()) {
                        ed.setShouldBlock (true);
                        ed.setBlockReason( 10 );
                    }
                    if (!ed.shouldBlock ()) {
                        InTimeRangePredicate inTimeRangePredicate = new InTimeRangePredicate ();
                        log (String.format ("Current time in seconds %d", inTimeRangePredicate.timeInSeconds ()));
                        ed = inList (Arrays.asList( TEXT_TIME_RESTRICTIONS_FILENAME), inTimeRangePredicate);
                    }
                }
            }
        } catch( Throwable t ) {
            ed.setIsEngineError( true ).setException( t );
        }
        return ed;
    }

    // Every element must be non-null, because each one is passed to a Matcher. The output keeps
    // the input's order and size, so an entry with no digits becomes an empty string, which
    // saveListToFile then skips.
    private List<String> cleanPhoneNumbers(List<String> data) {
        List<String> outputData = new ArrayList<>( data.size() );
        for( String phoneNumber : data ) {
            Matcher m = _phoneNumberPattern.matcher( phoneNumber );
            String newNumber = m.replaceAll( "" );
            log( String.format( "CleanPhonenumbers before:%s after:%s", phoneNumber, newNumber ) );
            outputData.add( newNumber );
        }

        return outputData;
    }

    // Checks only the message content, using StringContainsPredicate instead of
    // WordComparePredicate. No feature flag is checked.
    public EngineDetails scanMessage(String message) {
        StringContainsPredicate stringCompare = new StringContainsPredicate (message);
        EngineDetails ed = inList (_keywordBlockList, stringCompare);

        return ed;
    }

    // Every result starts here: not blocking, with the version fields and the current feature
    // flags copied in. The antispam, web filtering and restricted-call flags are not part of the
    // snapshot.
    public EngineDetails createEngineDetails() {
        EngineDetails ed = EngineDetails.createEngineDetails (_version, _versionDateInMillis)
                .setShouldBlock (false)
                .setBullyState (_bullyingEnabled.get ())
                .setSextingState (_sextingEnabled.get ())
                .setParentControl (_parentalControlEnabled.get ())
                .setApiVersion (_apiVersion)
                .setEmailState (_emailEnabled.get ())
                .setTextingState (_textingEnabled.get ())
                .setWebBrowsingState (_webBrowsingEnabled.get ())
                .setPhoneState (_phoneEnabled.get ());

        return ed;

    }

    // Logs every line of the listed files, '#' lines included, reading straight from each source
    // and skipping the cache. The groups are kept in a HashSet, so their order is unspecified.
    // Nothing appears unless _debug is true.
    public void dumpList() {
        takeLock( read, "read", "dumpList" );
        try {
            Set<List<Pair<String, Integer>>> allLists = new HashSet<>();
            allLists.add(Arrays.asList( TEXT_TIME_RESTRICTIONS_FILENAME, PHONENUMBER_WHITELIST_FILENAME, PHONE_TIME_RESTRICTIONS_FILENAME));
            allLists.add(_phoneNumberBlockList);
            allLists.add( _keywordBlockList );
            for (List<Pair<String, Integer>> list : allLists) {
                for (Pair<String, Integer> file : list) {
                    InputStream is = null;
                    BufferedReader fileReader = null;
                    try {
                        is = getInputStream(file.first);
                        if (null != is) {
                            fileReader = new BufferedReader(new InputStreamReader(is));
                            for (; ; ) {
                                String data = fileReader.readLine();
                                if (null == data) {
                                    break;
                                }
                                log(String.format("File:%s Read:%s", file.first, data));
                            }
                        }
                    } catch (FileNotFoundException e) {
                    } catch (IOException ignored) {

                    } finally {
                        // Each closeFile accepts null and returns this, so both closes can be
                        // chained.
                        closeFile(fileReader).closeFile(is);
                    }
                }

            }
        }
        finally {
            read.unlock();
        }
    }

    // Class-loader resources are tried before the data directory. A data-directory file that is
    // missing or has zero bytes gives null, which readFile turns into an empty list.
    private InputStream getInputStream(String filename) throws IOException {
        ClassLoader classLoader = getClass ().getClassLoader ();
        URL url = classLoader.getResource (filename);

        InputStream is = null;
        if (null != url) {
            is = url.openStream ();
        } else {
            File file = new File (_dataPath, filename);
            if (file.exists () && file.length() > 0)
                is = new FileInputStream( file );
        }
        return is;
    }

    // Walks the files in order and stops at the first line the predicate accepts, recording that
    // line and the file's reason. With no match the result has shouldBlock false, reason -1 and a
    // null message. For example, with _sextingList, a hit in assets/sexting_list ends the search
    // before sexting_list is read, and the reason is 2.
    private EngineDetails inList(List<Pair<String, Integer>> files, Predicate<String> predicate) {
        takeLock( read, "read", "inList" );

        try {
            if(_debug) {
                StringBuilder buf = new StringBuilder();
                for( Pair<String, Integer> file : files) {
                    buf.append(String.format("'%s',", file.first));
                }
                log(String.format("Inlist list:%s", buf.toString()));
            }
            boolean ret = false;
            int reason = -1;
            String string = null;
            if (null != files) {
                try {
                    for (Pair<String, Integer> file : files) {
                        if (ret) {
                            break;
                        }
                        // readFile takes the read lock again; the reentrant lock allows the same
                        // thread to hold it twice.
                        List<String> listData = readFile(file);
                        for (String data : listData) {
                            ret = predicate.apply(data);
                            if (ret) {
                                string = data;
                                reason = file.second;
                                break;
                            }
                        }
                    }
                } finally {
                    log(String.format( "Found:%b word:'%s'", ret, string ) );
                }
            }
            EngineDetails ed = createEngineDetails();
            ed.setBlockReason(reason).setShouldBlock(ret).setBlockedMessage(string);

            return ed;

        }
        finally {
            read.unlock();
        }
    }

    // Returns the cached lines when present. Otherwise it reads the source, drops '#' lines and
    // caches the result under filename.first, even when the list is empty because the file is
    // missing. The reason number is not part of the cache key.
    private List<String> readFile(Pair<String, Integer> filename) {
        takeLock( read, "read", "readFile" );
        try {
            List<String> listData = null;

            synchronized (_filenameCache) {
                listData = _filenameCache.get(filename.first);
            }

            if (null == listData) {
                listData = new ArrayList<>();
                log (String.format ("Opening file %s", filename));
                InputStream is = null;
                BufferedReader fileReader = null;
                try {

                    is = getInputStream (filename.first);

                    if (null != is) {
                        log (String.format ("Reading %s", filename));

                        fileReader = new BufferedReader (new InputStreamReader (is));
                        // readLine strips line endings. Only lines whose first character is '#'
                        // are dropped, so " #x", with a leading space, is kept.
                        for (; ; ) {
                            String data = fileReader.readLine ();
                            if (null == data) {
                                break;
                            }

                            // Lines starting with '#' are comments
                            if( !data.startsWith( "#" ) ) {
                                listData.add (data);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    log (String.format ("Closing %s", filename.first));
                    closeFile (is).closeFile (fileReader);
                }
                synchronized (_filenameCache) {
                    _filenameCache.put (filename.first, listData);
                }
            }

            return listData;
        }
        finally {
            read.unlock();
        }
    }

    private VCore closeFile(InputStream is) {
        if (null != is) {
            try {
                is.close ();
            } catch (IOException ignored) {
            }
        }
        return this;
    }

    private VCore closeFile(Reader is) {
        if (null != is) {
            try {
                is.close ();
            } catch (IOException ignored) {
            }
        }
        return this;
    }

    // Only sets the flag. scanPackage checks it once when it starts, and calcCrc8 passes its value
    // to CRC8. The flag stays set until this is called with false.
    public EngineDetails cancelScan(boolean state) {
        _cancelScan = state;
        return createEngineDetails ();
    }

    // When _cancelScan is set, nothing is scanned and a plain snapshot is returned. Otherwise the
    // definitions are loaded, a directory is not scanned, and the object chosen by the factory
    // records its findings in ed; close runs even if scan throws. Exceptions are recorded on ed.
    // The threat id in ed is then looked up to fill in the name, level, type and risk flags.
    public EngineDetails scanPackage(File packageFile, boolean isInstalled) {
        EngineDetails ed = createEngineDetails ();

        Exception ex = null;

        if (!_cancelScan) {
            loadDefs ();

            try {
                if (!packageFile.isDirectory ()) {
                    // The factory receives ed for its findings and this engine, whose public
                    // getters expose the definitions loaded above. A null result means nothing is
                    // scanned.
                    ScannableObject fo = ScannableObjectFactory.getInstance (packageFile, ed, this);
                    if (null != fo) {
                        try {
                            fo.scan ();
                        } finally {
                            fo.close ();
                        }
                    }
                }
            } catch (Exception e) {
                ex = e;
                e.printStackTrace ();
            }

            if (null != ex) {
                ed.setIsEngineError (true).setException (ex);
            }

            // This lookup runs even after an exception, so a threat id set before the failure
            // still gets its details.
            ThreatData td = threatDef.getThreatData (ed.threatId ());

            // Fill in the threat details from the threat definitions
            if (null != td) {
                ed.setThreatId (td.threatId ());
                ed.setThreatName (td.threatName ());
                ed.setThreatLevel (td.threatLevel ());
                ed.setThreatType (td.threatType ());
                ed.setThreatRiskFlags (td.threatRiskFlags ());
            }
        }

        return ed;
    }

    // Null until scanPackage has run loadDefs, or when the resource is missing.
    public HashThreatList getDexList() {
        return dexList;
    }

    public HashThreatList getElfList() {
        return elfList;
    }

    public HashList getWhiteList() {
        return whiteList;
    }

    // Depends on loadDefs having set blackstring and dexRules. The rules run only when
    // SearchAndTagStringBlocks reports a hit. Returns 0 when the blocks cannot be decoded or
    // nothing is tagged.
    public int scanDexString(InputStream is, int fileLength) throws IOException {
        boolean ret = false;
        int threatId = 0;
        byte[] blocks = DexLib.decodeString( is, fileLength );
        if( null != blocks ) {
            ret  = blackstring.SearchAndTagStringBlocks( blocks );
            if( ret ) {
                threatId = dexRules.scanRules( blocks, blackstring );
            }
        }

        return threatId;
    }

    // Reads through the cache, so it returns the list as last saved or loaded.
    public EngineDetails getAppWhiteList() {
        List<String> list = readFile(APP_WHITELIST_FILENAME);
        EngineDetails ed = createEngineDetails();
        ed.setAppWhiteList( list );
        return ed;
    }

    public EngineDetails getPasswordProtectAppList() {
        List<String> list = readFile(PASSWORD_PROTECT_APP_LIST_FILENAME);
        EngineDetails ed = createEngineDetails();
        ed.setPasswordProtectAppList( list );
        return ed;
    }

    // Reuses one CRC8 instance through a weak reference, and creates a new one after the old one
    // is reclaimed or stop clears the reference. _cancelScan is passed as its current value.
    public byte[] calcCrc8(InputStream is, boolean includeFooter) throws IOException {
        CRC8 messageDigest = _messageDigestCrc8WeakReference.get();

        if( messageDigest == null ) {
            messageDigest = CRC8.getInstance();
            _messageDigestCrc8WeakReference = new WeakReference<>(messageDigest);
        }

        return messageDigest.calculateAsBytes (is, _cancelScan, includeFooter);
    }

    public int get_eicarThreatId() {
        return _eicarThreatId;
    }

    // Returns this so calls can be chained. Messages are formatted even when _debug is false and
    // are then dropped here.
    private VCore log(String message) {
        if (_debug) {
            Log.d (LOG_TAG, message);
        }
        return this;
    }

    public EngineDetails blockURL(String URL) {
        EngineDetails ed = createEngineDetails();
        log( String.format( "Web Filtering %b", _webFilteringEnabled.get() ) );
        if( _webFilteringEnabled.get() ) {
            ed.setBlockReason( -1 ).setShouldBlock( false ).setBlockedMessage( null );
        }
        return ed;
    }
}
