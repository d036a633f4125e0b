/*
 * Checked exception that only passes a message, a cause, or both up to Exception; it adds no state
 * or behaviour of its own.
 */
package mellevex.exception;

public class RouterRegistrationException extends Exception 
{
    private static final long serialVersionUID = 1L;

    public RouterRegistrationException(String message) 
    {
        super(message);
    }
    
    public RouterRegistrationException(String message, Throwable cause) 
    {
        super(message, cause);
    }

    public RouterRegistrationException(Throwable cause) 
    {
        super(cause);
    }
}
