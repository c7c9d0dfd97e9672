package com.caldabex.vipre.common;

/**
 * This class holds the bit-values that represent risk-level, such as privacy
 * compromise, or potential for pornographic content, and violent content as
 * well.
 * They are meant to be ORed together to denote that the scanned content
 * falls into any combination of them.
 * 
 */
public class ThreatRiskFlags
{
	/**
	 * Used to denote that this threat declares itself to be of unknown riskness
	 * level.
	 */
	public static final short UNKNOWN = 0;
	/**
	 * Use to mark that this threat has the potential of committing a privacy
	 * breach maneuver.
	 */
	public static final short PRIVACY = 1;
	/**
	 * Used to denote that this threat potentially contains pornographic
	 * content.
	 */
	public static final short PORNOGRAPHY = 1 << 1;
	/**
	 * Rule to denote that this threat is dangerous to minors, due to its
	 * violence content.
	 */
	public static final short VIOLENT = 1 << 2;
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD4 = (short) (1 << 3);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD5 = (short) (1 << 4);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD6 = (short) (1 << 5);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD7 = (short) (1 << 6);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD8 = (short) (1 << 7);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD9 = (1 << 8);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD10 = (1 << 9);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD11 = (1 << 10);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD12 = (1 << 11);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD13 = (1 << 12);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD14 = (1 << 13);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD15 = (1 << 14);
	/**
	 * Reserved for moving forward
	 */
	public static final short RSVD16 = (short) (1 << 15);
}
