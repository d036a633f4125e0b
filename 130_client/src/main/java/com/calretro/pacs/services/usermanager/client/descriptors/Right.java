/*
 * Contract for rights: a string id plus value equality.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

public interface Right 
{
	String getId();
	/**
	 * Redeclared so that implementations define equality, which the HashSet lookups in AccessList
	 * and EffectiveRight depend on.
	 */
	boolean equals(Object obj);
}
