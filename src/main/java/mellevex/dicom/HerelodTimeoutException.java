package mellevex.dicom;

/**
 * The request to the daemon timed out
 */
public class HerelodTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;
	public HerelodTimeoutException () {
		super();
	}
	public HerelodTimeoutException(String message) {
		super(message);
	}
}
