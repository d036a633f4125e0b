/*
 * Catalogs the action kinds. Each kind carries a display label, a short column code, two
 * capability flags and an optional required right. convert maps a constant name to a kind, and
 * getByColId maps a column code back to one. The chained constructors let each constant give only
 * what differs from the defaults, which are both flags true and no right.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;

public enum ActionType {
    UNKNOWN("Unknown", ""),
    COMPRESS("Post Process", "ACMP"),
    COMPRESS_DATA("Compress Data", "DCPR"),
    COPY("Copy", "ACPY"),
    DELETE("Purge", "ADEL", PacsRight.Delete),
    EDIT("Edit", "AEDI", PacsRight.Edit),
    FORWARD("Forward", "AFWD", PacsRight.ForwardExport),
    NOTIFY("Notify", "NOTF", false, false),
    PREFETCH("Prefetch", "APRF"),
    PRINT_REP("Print Report", "APRN"),
    RETRIEVE("Retrieve", "ARET"),
    STOP_SENDING_UPDATES("Stop Sending Updates", "ASSU", true, false, PacsRight.ForwardExport);

    private String name;
    private String colId;
    private boolean supportsChunks;
    private boolean supportsPriors;
    private Right reqRight;

    /**
     * Defaults both flags to true and leaves reqRight null, so the constant asks for no right.
     */
    private ActionType(String name, String colId) {
        this(name, colId, true, true, null);
    }

    private ActionType(String name, String colId, Right reqRight) {
        this(name, colId, true, true, reqRight);
    }

    /**
     * Only NOTIFY uses this form, and it turns both flags off.
     */
    private ActionType(String name, String colId, boolean supportsChunks, boolean supportsPriors) {
        this(name, colId, supportsChunks, supportsPriors, null);
    }

    private ActionType(String name, String colId, boolean supportsChunks, boolean supportsPriors, Right reqRight) {
        this.name = name;
        this.colId = colId;
        this.supportsChunks = supportsChunks;
        this.supportsPriors = supportsPriors;
        this.reqRight = reqRight;
    }

    /**
     * Upper-cases the input before valueOf, so "copy" and "Copy" both give COPY, and a name
     * matching no constant yields null instead of an exception. It matches the constant name, not
     * the display label, so "Purge" gives null while "delete" gives DELETE.
     */
    public static ActionType convert(String type) {
        try {
            return valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getColId() {
        return colId;
    }

    public boolean isSupportsChunks() {
        return supportsChunks;
    }

    public boolean isSupportsPriors() {
        return supportsPriors;
    }

    public Right getReqRight() {
        return reqRight;
    }

    /**
     * Scans in declaration order and returns the first constant whose code equals the argument, so
     * "ADEL" gives DELETE; with no match, including a null argument, it returns null.
     */
    public static ActionType getByColId(String colId) {
        for (ActionType action : ActionType.values()) {
            if (action.getColId().equals(colId)) {
                return action;
            }
        }

        return null;
    }

}
