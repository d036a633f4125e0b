package mellevex.exception;

/**
 * An exception thrown when reading a list file fails.
 * 
 */
public class IMListFileReadException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IMListFileReadException(String message) {
        super (message);
    }

	public IMListFileReadException(String message, Throwable th) {
        super(message, th);
    }
}
