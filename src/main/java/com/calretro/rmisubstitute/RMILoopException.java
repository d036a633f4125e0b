package com.calretro.rmisubstitute;

/**
 * Raised when a call reaches a device that it has already passed through.
 */
public class RMILoopException extends RMIException {

	private static final long serialVersionUID = 1L;

	public RMILoopException(RMIContext context, String msg) {
		super(RemoteCauseType.UNKNOWNEXCEPTION, msg + " (path: " + context.getDevices() + ")");
	}

	public RMILoopException(RMIContext context, String deviceId, String msg) {
		super(RemoteCauseType.UNKNOWNEXCEPTION, msg + " (device " + deviceId + ", path: " + context.getDevices() + ")");
	}

}
