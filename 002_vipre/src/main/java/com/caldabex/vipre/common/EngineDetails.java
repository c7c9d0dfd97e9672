/*
 * Holds the result of one engine request: the verdict flags (block, malware, engine error with its
 * cause), the engine version and its time, parental-control switches and app lists, a message
 * digest, and the matched threat's id, name, level, type and risk bits. Instances are made only
 * through createEngineDetails, and nearly every setter returns this so values can be set in one
 * chained call. setFrom overwrites this object with another's state and copies the app lists into
 * new lists. String getters turn null into an empty string, and list getters turn null into an
 * empty list.
 */
package com.caldabex.vipre.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EngineDetails implements Serializable
{
	/**
	 * Fixed stream identifier, so Java serialization accepts instances written earlier as long as
	 * this value stays the same.
	 */
	private static final long serialVersionUID = -290498654906231182L;

	private boolean _shouldBlock;
	private boolean _isMalware;
	private boolean _engineError;
	private int _version;
	/**
	 * Milliseconds since the epoch, as used by java.util.Date; getVersionDate wraps this value in
	 * a new Date.
	 */
	private long _dateInMillies;

	// parentControl
	private boolean _parentControl;
	private boolean _listLoaded;

	// Blocked information
	private String _blockedMessage;
	private boolean _sextingState; // true-ON, false-OFF
	private boolean _bullyingState;// true-ON, false-OFF
	private boolean _inWhitelist; // true-block is in the whitelist, false no
	private boolean _webBrowsingState;
	private boolean _phoneState;
	private boolean _textState;
	private boolean _emailState;
	private int _mimeID;
	private List<String> _appWhiteList; // list of apps set by the parent
	private List<String> _passwordProtectAppList; // list of apps to be protected by password set by the parent

	// Digest bytes, stored as a copy
	private byte[] _messageDigest;
	private int _blockReason;

	// Additional info
	private Throwable _throwable;

	private int _apiVersion;

	private int _threatId;
	private String _threatName;
	private String _threatLevel;
	private String _threatType;
	/**
	 * Bit mask built from ThreatRiskFlags values; isRiskFlagged and the three risk checks at the
	 * end each test it with a bitwise and.
	 */
	private short _threatRiskFlags;

	/**
	 * Only the version and its time are set here; every other field starts at its Java default
	 * (false, 0 or null).
	 */
	private EngineDetails(int version, long dateInMillies)
	{
		_version = version;
		_dateInMillies = dateInMillies;
	}

	public static EngineDetails createEngineDetails(int version, long dateInMillies)
	{
		return new EngineDetails(version, dateInMillies);
	}

	/**
	 * Copies the other instance's fields into this one and returns this, so the argument must not
	 * be null. Strings, the Throwable and the scalar fields are taken over as they are, so both
	 * objects end up referring to the same Throwable.
	 */
	public EngineDetails setFrom(EngineDetails details)
	{
		_shouldBlock = details._shouldBlock;
		_isMalware = details._isMalware;
		_version = details._version;
		_dateInMillies = details._dateInMillies;
		_listLoaded = details._listLoaded;
		_throwable = details._throwable;
		_engineError = details._engineError;
		_apiVersion = details._apiVersion;

		_blockReason = details._blockReason;
		_blockedMessage = details._blockedMessage;
		_sextingState = details._sextingState;
		_bullyingState = details._bullyingState;
		_inWhitelist = details._inWhitelist;
		_parentControl = details._parentControl;
		_phoneState = details._phoneState;
		_textState = details._textState;
		_emailState = details._emailState;
		_webBrowsingState = details._webBrowsingState;
		_mimeID = details._mimeID;
		// The app lists get fresh ArrayList copies, so later changes to the source lists do not
		// reach this object; when a source list is null, this object keeps whatever list it
		// already had.
		if (details._appWhiteList != null)
			_appWhiteList = new ArrayList<String>(details._appWhiteList);
		if (details._passwordProtectAppList != null)
			_passwordProtectAppList = new ArrayList<String>(details._passwordProtectAppList);

		_threatId = details._threatId;
		_threatName = details._threatName;
		_threatLevel = details._threatLevel;
		_threatType = details._threatType;
		_threatRiskFlags= details._threatRiskFlags;

		return this;
	}

	/**
	 * Gets the application white list set by parent for a specific child
	 * 
	 * @return The application white list
	 */
	public List<String> getAppWhiteList()
	{
		// Returns the stored list itself, so a caller's edits change this object; when no list was
		// ever set, an immutable empty list is returned instead.
		return (_appWhiteList == null ? Collections.<String>emptyList() : _appWhiteList);
	}
	
	public List<String> getPasswordProtectAppList()
	{
		return (_passwordProtectAppList == null ? Collections.<String>emptyList() : _passwordProtectAppList);
	}
	
	public EngineDetails setAppWhiteList(List<String> list)
	{
		// Reuses the existing list by clearing it rather than replacing it; a null argument makes
		// addAll throw NullPointerException after the list has already been cleared.
		if(_appWhiteList == null)
			_appWhiteList = new ArrayList<String>();
		else
			_appWhiteList.clear();
		_appWhiteList.addAll(list);
		return this;
	}
	
	/**
	 * Follows the same clear-then-fill rule as setAppWhiteList.
	 */
	public EngineDetails setPasswordProtectAppList(List<String> list)
	{
		if( _passwordProtectAppList == null)
			_passwordProtectAppList = new ArrayList<String>();
		else
			_passwordProtectAppList.clear();
		_passwordProtectAppList.addAll(list);
		return this;
	}
	
	public boolean parentControl()
	{
		return _parentControl;
	}

	public EngineDetails inWhitelist(boolean inWhitelist)
	{
		_inWhitelist = inWhitelist;
		return this;
	}

	public boolean inWhitelist()
	{
		return _inWhitelist;
	}

	public EngineDetails setSextingState(boolean sextingState)
	{
		_sextingState = sextingState;
		return this;
	}

	public EngineDetails setBullyState(boolean bullyingState)
	{
		_bullyingState = bullyingState;
		return this;
	}

	public EngineDetails setEmailState(boolean emailState)
	{
		_emailState = emailState;
		return this;
	}

	public EngineDetails setTextingState(boolean textState)
	{
		_textState = textState;
		return this;
	}
	
	public EngineDetails setWebBrowsingState(boolean webBrowsingState)
	{
		_webBrowsingState = webBrowsingState;
		return this;
	}

	public EngineDetails setPhoneState(boolean phoneState)
	{
		_phoneState = phoneState;
		return this;
	}
	
	public boolean shouldBlock()
	{
		return _shouldBlock;
	}

	/**
	 * The Boolean argument is unboxed, so passing null throws NullPointerException.
	 */
	public EngineDetails setShouldBlock(Boolean shouldBlock)
	{
		_shouldBlock = shouldBlock;
		return this;
	}

	public EngineDetails setBlockReason(int blockReason)
	{
		_blockReason = blockReason;
		return this;
	}

	public EngineDetails setBlockedMessage(String blockedMessage)
	{
		_blockedMessage = blockedMessage;
		return this;
	}

	public boolean bullyState()
	{
		return _bullyingState;
	}

	public boolean sextingState()
	{
		return _sextingState;
	}
	
	public boolean webBrowsingState()
	{
		return _webBrowsingState;
	}
	
	public boolean textingState()
	{
		return _textState;
	}
	
	public boolean phoneState()
	{
		return _phoneState;
	}

	public boolean emailState()
	{
		return _emailState;
	}

	public String getBlockedMessage()
	{
		return (_blockedMessage == null ? "" : _blockedMessage);
	}

	public EngineDetails setDigest(byte[] digest)
	{
		// A null digest leaves any earlier digest in place; otherwise a private copy is stored, so
		// the caller may reuse its own array.
		if (digest != null)
		{
			int size = digest.length;
			_messageDigest = new byte[size];
			System.arraycopy(digest, 0, _messageDigest, 0, size);
		}

		return this;
	}

	public byte[] digest()
	{
		// Returns the stored array itself, or null if setDigest was never given a non-null digest.
		return _messageDigest;
	}

	public int getBlockReason()
	{
		return _blockReason;
	}

	/**
	 * Marks whether the scanned content was flagged as malware.
	 * 
	 * @param isMalware
	 *            true if the content was flagged, false otherwise.
	 * @return this, for method-cascading.
	 */
	public EngineDetails setIsMalware(boolean isMalware)
	{
		_isMalware = isMalware;
		return this;
	}

	/**
	 * This method allows the registration of an engine error. In case an error
	 * was encountered while attempting a scan.
	 * 
	 * @param engineError
	 *            Flag used to signal an underlying engine error.
	 * 
	 * @return this, for the sake of method chaining.
	 */
	public EngineDetails setIsEngineError(boolean engineError)
	{
		_engineError = engineError;
		return this;
	}

	public boolean isEngineError()
	{
		return _engineError;
	}

	public Throwable getError()
	{
		return _throwable;
	}

	public EngineDetails setException(Throwable throwable)
	{
		_throwable = throwable;
		// Recording an exception also marks the result as an engine error, so isEngineError
		// reports true without a separate setIsEngineError call.
		_engineError = true;
		return this;
	}

	/**
	 * Allows the query of determining whether current EngineDetails refers to
	 * "malware" threats.
	 * 
	 * @return true if the reference item has been flagged as some type of
	 *         malware, false otherwise.
	 */
	public boolean isMalware()
	{
		return _isMalware;
	}

	public Date getVersionDate()
	{
		// A new Date is built on each call, so callers may change it without affecting this
		// object.
		return new Date(_dateInMillies);
	}

	public int getVersion()
	{
		return _version;
	}

	public EngineDetails setListLoaded(boolean loaded)
	{
		_listLoaded = loaded;
		return this;
	}

	public boolean isListLoaded()
	{
		return _listLoaded;
	}

	public EngineDetails setParentControl(boolean parentControl)
	{
		_parentControl = parentControl;
		return this;
	}

	public EngineDetails setMimeID(int value)
	{
		_mimeID = value;
		return this;
	}

	public int getMimeID()
	{
		return _mimeID;
	}

	public EngineDetails setApiVersion(int version)
	{
		_apiVersion = version;
		return this;
	}

	public int getApiVersion()
	{
		return _apiVersion;
	}

	public EngineDetails setThreatId(int id)
	{
		_threatId = id;
		return this;
	}

	public int threatId()
	{
		return _threatId;
	}

	public EngineDetails setThreatName(String name)
	{
		_threatName = name;
		return this;
	}

	public String threatName()
	{
		// A null threat name is reported as an empty string, and the level and type getters below
		// follow the same rule.
		return (_threatName == null ? "" : _threatName);
	}

	public EngineDetails setThreatLevel(String levelName)
	{
		_threatLevel = levelName;
		return this;
	}

	public String threatLevel()
	{
		return (_threatLevel == null ? "" : _threatLevel);
	}

	public EngineDetails setThreatType(String typeName)
	{
		_threatType = typeName;
		return this;
	}

	public String threatType()
	{
		return (_threatType == null ? "" : _threatType);
	}

	public EngineDetails setThreatRiskFlags(short riskFlags)
	{
		_threatRiskFlags = riskFlags;
		return this;
	}

	public boolean isRiskFlagged(short bxValue)
	{
		// True when any bit of bxValue is also set in the stored flags. With flags 5 (PRIVACY |
		// VIOLENT), passing PORNOGRAPHY (2) gives 5 & 2 = 0, which is false, while passing VIOLENT
		// (4) gives 4, which is true.
		return ((_threatRiskFlags & bxValue) > 0);
	}

	public boolean isPrivacyRisk()
	{
		return ((_threatRiskFlags & ThreatRiskFlags.PRIVACY) > 0);
	}

	public boolean isPornoRisk()
	{
		return ((_threatRiskFlags & ThreatRiskFlags.PORNOGRAPHY) > 0);
	}

	public boolean isViolent()
	{
		return ((_threatRiskFlags & ThreatRiskFlags.VIOLENT) > 0);
	}
}
