package mellevex.exception;

/**
 * An exception that is thrown when Tomcat initialization is incomplete.
 * 
 */
public class IMInitException extends IMException {
	private static final long serialVersionUID = 1L;

	public IMInitException() {
		super("Tomcat initialization is incomplete or still in process. Check the logs for more information.");
	}			
}
