package mellevex.types.enumeration;

/**
 * WLMAN USAT IMType Input/Output routines
*/
public class IMTypeUSAT extends IMTypeat {
    /**
     * The user level offers GROUP, SYSTEM and EP.
     */
    protected int getATConfigType() { return IMTypeat.AUTHCONFTYPE_USER; }
}
