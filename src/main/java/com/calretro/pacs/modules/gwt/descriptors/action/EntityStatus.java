package com.calretro.pacs.modules.gwt.descriptors.action;

/**
 * Life cycle state of a stored action or list version; the code is what the status column holds.
 */
public enum EntityStatus {
    PREPARING("P"),
    ACTIVE("A"),
    FINISHING("F"),
    HISTORY("H"),
    DELETED("D");

    private final String code;

    EntityStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The status for a column code; null for an unknown code.
     */
    public static EntityStatus convert(String code) {
        for (EntityStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
