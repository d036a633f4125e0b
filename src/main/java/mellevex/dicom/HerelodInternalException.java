package mellevex.dicom;

/**
 * Unexpected error indicating an internal problem in the library.
 */
public class HerelodInternalException extends Exception {
	private static final long serialVersionUID = 1L;
	public HerelodInternalException () {
		super();
	}
	public HerelodInternalException(String message) {
		super(message);
	}
}
