package mellevex.exception;

/**
 * Exception thrown when attempting to write to a database that 
 * is locked
 * 
 */
public class IMDBLockException extends IMException {
	private static final long serialVersionUID = 1L;
		
		public IMDBLockException(String mess) {
			super(mess);
		}		
	}
