package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ModuleType;

/**
 * This class is implemented to receive the start and stop of
 * a service.
 */
public abstract class Service  {
	/**
	 * Retrieves the ModuleType of this service
	 * @return Returns the ModuleType of this service
	 */
	public abstract ModuleType getType();

	/**
	 * Start the service
	 * @throws Exception Any exception thrown by the invoked code of the implementing class.
	 */
	public abstract void start() throws Exception;

	/**
	 * Stop the service
	 * @throws Exception Any exception thrown by the invoked code of the implementing class.
	 */
	public abstract void stop() throws Exception;
}
