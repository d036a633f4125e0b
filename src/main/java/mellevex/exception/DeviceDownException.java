package mellevex.exception;

import java.io.IOException;

/**
 * Exception when saving or retrieving object when device is down.
 * 
 */
public class DeviceDownException extends IOException {
	private static final long serialVersionUID = 1L;
	
	String m_device;

	/***
	 * 
	 * @param device the name of the device that is down
	 */
	public DeviceDownException(String device) {
		super("Device " + device + " is down");
		m_device = device;
	}

	public String getDevice() {
		return m_device;
	}
}
