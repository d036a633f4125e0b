package mellevex.dotcom.multihub;

/**
 * Operation requested for a multihub study
 *
 */
public enum MHOper {
    MOVE(false, "moving"),
    CLEANUP(true, "consolidating"),
    MOVE_CLEANUP(true, "moving/consolidating");
    
    /**
     * True for operations that include consolidation (CLEANUP and MOVE_CLEANUP).
     */
    boolean cleanup;
    String label;
    
    MHOper(boolean cleanup, String label) {
	this.cleanup=cleanup;
	this.label=label;
    }
    public boolean isCleanup() {
	return cleanup;
    }
    public String getLabel() {
	return label;
    }
    /**
     * Return the move operation corresponding to a string, or the default operation, if the string does not map to any move ID
     * @param str the string - may be null
     * @param defaultOper the default operation
     * @return the operation that the string maps to
     */
    public static MHOper fromString(String str, MHOper defaultOper) {
	// valueOf throws on null and on unknown names; both map to defaultOper, and the match is
	// case-sensitive.
	try {
	    return MHOper.valueOf(str);
	} catch (Throwable t) {	// also catch null pointers
	    return defaultOper;
	}
    }
}
