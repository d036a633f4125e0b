package com.calretro.pacs.connector;

/**
 * Thrown when a service cannot be reached: its RMI registry or web service could not be contacted,
 * or the connector is not configured. Unchecked, as the facades declare only their own
 * exceptions.
 */
public class ConnectorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
