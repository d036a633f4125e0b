/*
 * Checked exception that carries only a message about device information.
 */
package mellevex.dotcom.recollect;

public class DeviceInfoException extends Exception {
	private static final long serialVersionUID = 1L;

    public DeviceInfoException(String message) {
        super(message);
    }
}
