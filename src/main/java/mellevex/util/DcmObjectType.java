/*
 * Kinds of listed DICOM object, each with a one-letter prefix; REGULAR and PRESENTATION_STATE
 * share "O".
 */
package mellevex.util;

public enum DcmObjectType
{
    REGULAR("O"),
    PB_FILE("P"),
    REPORT_INCLUDE("R"),
    REPORT_EXCLUDE("S"),
    PRESENTATION_STATE("O");

    String prefix;

    DcmObjectType(String prefix)
    {
        this.prefix = prefix;
    }

    public String getPrefix()
    {
        return prefix;
    }
}
