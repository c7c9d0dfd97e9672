/*
 * Maps the scanner's numeric threat type to a display name and a severity label for scan results.
 * fromTypeId matches on the typeId constructor argument, not on declaration order, and falls back
 * to THREAT_TYPE_MISC.
 */
package com.mirorix.vipre.defs;

public enum ThreatType {
    THREAT_TYPE_MISC (0, "Unknown", 0, 0, 0, "Unknown"),
    THREAT_TYPE_MALWARE (1, "Malware", 1, 34, 3, "Malware"),
    THREAT_TYPE_ADWARE (2, "Adware", 4, 1, 1, "Adware (General)"),
    THREAT_TYPE_POTENTIAL_IT_RISK (5, "Potential I.T. Risk", 5, 14, 2, "Potentially Unwanted Program"),
    THREAT_TYPE_SURVEILLANCE_TOOL (4, "Surveillance Tool", 2, 36, 1, "Surveillance (General)"),
    THREAT_TYPE_DIALER(3, "Dialer", 2, 7, 1, "Dialer (General)");

    private final int typeId;
    private final String displayName;
    private final int severityLevel;
    @SuppressWarnings("unused")
    private final int threatCategory;
    @SuppressWarnings("unused")
    private final int rank;
    @SuppressWarnings("unused")
    private final String description;

    private ThreatType(int typeId, String displayName, int severityLevel, int threatCategory, int rank, String description) {
        this.typeId = typeId;
        this.displayName = displayName;
        this.severityLevel = severityLevel;
        this.threatCategory = threatCategory;
        this.rank = rank;
        this.description = description;
    }

    /**
     * Linear search over all six constants; for example, id 3 returns THREAT_TYPE_DIALER although
     * it is declared last, and an unlisted id such as 9 returns THREAT_TYPE_MISC.
     */
    public static ThreatType fromTypeId(int typeId) {
        for (ThreatType threatType : ThreatType.values()) {
            if (threatType.getTypeId() == typeId) {
                return threatType;
            }
        }

        return THREAT_TYPE_MISC;
    }

    private int getTypeId() {
        return typeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSeverityLabel() {
        String level = "Unknown";

        // Level 1 is the most serious; for example, THREAT_TYPE_DIALER (2) gives "High",
        // THREAT_TYPE_ADWARE (4) gives "Moderate", and THREAT_TYPE_MISC (0) falls through to
        // "Unknown".
        switch (severityLevel) {
            case 1:
                level = "Severe";
                break;
            case 2:
                level = "High";
                break;
            case 3:
                level = "Elevated";
                break;
            case 4:
                level = "Moderate";
                break;
            case 5:
                level = "Low";
                break;
        }

        return level;
    }
}
