/*
 * Key names: the enum constants, plus field keys built by prefixing a column id with FLD_, so
 * getKey(COLID.PAID) gives "FLD_PAID".
 */
package com.calretro.pacs.nukedstudies;

public enum NukedFileKey {
    WHOLE, INVALIDATE_DATE, INVALIDATE_TIME, FILES, EXECUTOR_ID, ORDER;

    public static final String FIELD_PREFIX = "FLD_";

    public enum COLID {
        PANM, PAID, PDOB, ACCN, SYDT, MODY, DSCR, STAT, INSN, NIMG
    }

    public static String getKey(COLID colId) {
        return FIELD_PREFIX + colId.name();
    }

    /**
     * Accepts any string without checking it, so getKey("PAID") equals getKey(COLID.PAID).
     */
    public static String getKey(String colId) {
        return FIELD_PREFIX + colId;
    }
}
