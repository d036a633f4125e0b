package mellevex.dotcom.mixedmode.hl7;

/**
 * A value or message text that does not fit the HL7 form expected.
 */
public class HL7Exception extends Exception
{
    private static final long serialVersionUID = 1L;

    public HL7Exception(String message)
    {
        super(message);
    }

    public HL7Exception(String message, Throwable cause)
    {
        super(message, cause);
    }
}
