/*
 * Lists the fixed level names a TLVL value may take; enumValues returns the shared LEVELS array in
 * declared order.
 */
package mellevex.types.enumeration;

/**
 * WLMAN TLVL IMType Input/Output routines
*/
public final class IMTypeTLVL extends IMTypeEnum {
    public final static String STUDY      = "STUDY";
    public final static String SERIES     = "SERIES";
    public final static String OBJECT     = "OBJECT";
    public final static String ADMIN      = "ADMIN";
    public final static String OTHER      = "OTHER";
    /**
     * The stored value is TIME, not the constant's name.
     */
    public final static String TIMESTAMP  = "TIME";
    public final static String[] LEVELS = {STUDY, SERIES, OBJECT, ADMIN, OTHER, TIMESTAMP};
    
    public String[] enumValues() { return LEVELS; }
}
