package mellevex.layout;

/**
 * This object represents the operating modes, which are Strings like "VIEWING"
 * and "EDITING" and "PRINTFRIENDLY" and "ADDENDUM". The implementation allows
 * for modes like "EDITING.PATIENT", which are treated as "EDITING" except when
 * compared using the equalsStrict method. This allows implementing complex
 * layouts, where "EDITING.LABEL" makes sure a cell is rendered only if the
 * macro in the cell is of type "EDITING.LABEL" similar to "EDITING". So, you
 * can have "EDITING" type and "EDITING.boldtext" types for the same cell and
 * either one renders properly.
 *
 */
public class OperatingMode {
    protected final String m_content;
    protected final String m_baseContent;

    /**
     * The base mode is the text before the first dot, for example "EDITING.PATIENT" has base
     * "EDITING". Content must not be null.
     */
    public OperatingMode(String content) {
        m_content = content;
        String baseContent = content;
        int dotIndex = content.indexOf('.');
        if (dotIndex > -1) {
            baseContent = content.substring(0, dotIndex);
        }
        m_baseContent = baseContent;
    }

    /**
     * Compares base modes only, and wraps a non-OperatingMode argument through toString(). So
     * comparing with the string "EDITING" works, and a null argument throws. hashCode is not
     * overridden to match equals.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OperatingMode)) {
            other = new OperatingMode(other.toString());
        }
        return m_baseContent.equals(((OperatingMode) other).m_baseContent);
    }

    /**
     * Compares the full text including any suffix after the dot.
     */
    public boolean equalsStrict(Object other) {
        if (!(other instanceof OperatingMode)) {
            other = new OperatingMode(other.toString());
        }
        return m_content.equals(((OperatingMode) other).m_content);
    }

    @Override
    public String toString() {
        return m_content;
    }
}
