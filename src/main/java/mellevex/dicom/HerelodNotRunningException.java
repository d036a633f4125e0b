/*
 * Checked exception declared by Herelod's native init and passed on by getInstance and process.
 */
package mellevex.dicom;

/**
 * The daemon is not running.
 */
public class HerelodNotRunningException extends Exception {
	private static final long serialVersionUID = 1L;
	public HerelodNotRunningException () {
		super();
	}
	public HerelodNotRunningException(String message) {
		super(message);
	}
}
