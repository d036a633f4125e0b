package mellevex.jsputil;

/**
 * Autopurge options
 */
public enum AutoPurge {

    /**
     * Trigger the purge
     */
    TRUE("true"),
    /**
     * Do not trigger the purge
     */
    FALSE("false"),
    /**
     * Don't trigger purge if there is a report available
     */
    EXCLUDE_REPORT("report")

    ;

    /** Stored string value */
    private final String stringValue;

    /** Default available constructor */
    private AutoPurge(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * The lowercase text form is what stringToValue matches and what defaultText returns.
     */
    @Override
    public String toString() {
        return this.stringValue;
    }

    /**
     * @return the default value
     */
    public static AutoPurge defaultValue() {
        return FALSE;
    }

    /**
     * @return the textual default value
     */
    public static String defaultText() {
        return defaultValue().toString();
    }

    /**
     * @return the parameter code for AutoPurge
     */
    public static String code() {
        return "AUTO_PURGE";
    }

    /**
     * Parse input string into available value
     * @param stringValue string containing the name of the available value
     * @return the Enum value requested or the default one if not found
     */
    public static AutoPurge stringToValue(String stringValue) {
        // Null and the empty string both fall back to FALSE without touching the loop, so callers
        // never get null back.
        if((stringValue == null) || ("".equals(stringValue))) {
            return defaultValue();
        }

        // Matching ignores case on both sides, so "Report", "REPORT" and "report" all give
        // EXCLUDE_REPORT.
        String param = stringValue.toLowerCase();

        for (AutoPurge val : values()) {
            if(val.toString().toLowerCase().equals(param)) {
            return val;
            }
        }
        // Any unknown text, such as "yes", quietly gives FALSE instead of throwing.
        return defaultValue();
    }
}
