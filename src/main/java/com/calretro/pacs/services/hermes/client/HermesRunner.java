/*
 * Contract for a step turning one SessionedAnswer into another; it may throw any Throwable.
 */
package com.calretro.pacs.services.hermes.client;

public interface HermesRunner {

	public SessionedAnswer run(SessionedAnswer input) throws Throwable;
	
}
