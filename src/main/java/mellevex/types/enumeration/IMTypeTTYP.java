package mellevex.types.enumeration;

/**
 * TTYP: the type of a log entry, as the log lines give it in their "Type" field.
 */
public final class IMTypeTTYP extends IMTypeEnum {
    public final static String INFO    = "INFO";
    public final static String WARNING = "WARNING";
    public final static String ERROR   = "ERROR";
    public final static String ALERT   = "ALERT";
    /**
     * The order of this array is the order of the options offered.
     */
    public final static String[] TYPES = {INFO, WARNING, ERROR, ALERT};

    public String[] enumValues() { return TYPES; }
}
