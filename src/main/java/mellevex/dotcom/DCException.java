package mellevex.dotcom;

/**
 * An error in the dotcom configuration or its serialized form.
 */
public class DCException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DCException(String message)
    {
        super(message);
    }

    public DCException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
