package com.calretro.pacs.connector.config;

/**
 * Exception thrown if problem reading and parsing Connector config XML file
 */
public class ConnectorConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectorConfigException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying parse or I/O failure as the cause so its stack trace survives.
	 */
	public ConnectorConfigException(String message, Exception ex) {
		super(message, ex);

	}
}
