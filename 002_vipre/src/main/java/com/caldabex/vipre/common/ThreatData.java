/*
 * Mutable description of one matched threat. It is created with its id and then filled through
 * setters that return nothing. The getters hand back the stored values unchanged, so names that
 * were never set come back as null.
 */
package com.caldabex.vipre.common;

/**
 * Holds the data describing a matched threat: its id, type, category,
 * level, family, platform and risk flags.
 */
public class ThreatData
{
	private int _threatId;
	private String _typeName;
	private String _categoryName;
	private String _levelName;
	private String _familyName;
	private String _platformName;
	private short _riskFlags;

	public ThreatData(int threatId)
	{
		_threatId = threatId;
	}

	public void setTypeName(String typeName)
	{
		_typeName = typeName;
	}

	public void setCategoryName(String categoryName)
	{
		_categoryName = categoryName;
	}

	public void setLevelName(String levelName)
	{
		_levelName = levelName;
	}

	public void setPlatformName(String platformName)
	{
		_platformName = platformName;
	}

	public void setRiskFlags(short riskFlags)
	{
		_riskFlags = riskFlags;
	}

	public void setFamilyName(String familyName)
	{
		_familyName = familyName;
	}

	public int threatId()
	{
		return _threatId;
	}

	public String threatName()
	{
		// Joins category, platform and family with dots, so "Trojan", "Android" and "Spy" give
		// "Trojan.Android.Spy"; a part that was never set appears as the text "null".
		return _categoryName + "." + _platformName + "." + _familyName;
	}

	public String threatType()
	{
		return _typeName;
	}

	public String threatLevel()
	{
		return _levelName;
	}

	public short threatRiskFlags()
	{
		return _riskFlags;
	}
}
