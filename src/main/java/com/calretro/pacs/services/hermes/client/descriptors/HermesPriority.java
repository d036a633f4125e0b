/*
 * Priorities in declaration order, which HermesMessage.compareTo uses for sorting.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

public enum HermesPriority {

	SYSTEM,
	CRITICAL,
	HIGH,
	NORMAL,
	LOW;
	
}
