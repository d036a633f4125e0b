/*
 * States recorded for a named thread in each HermesThreadStateChangeEntry.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

public enum HermesThreadState {

	IDLE,
	BUSY,
	DEAD,
	ERROR;
	
}
