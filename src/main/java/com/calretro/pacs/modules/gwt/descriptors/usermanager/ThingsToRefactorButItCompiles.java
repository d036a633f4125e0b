/*
 * Serializable holder whose four accessors return fixed values: false for both flags, "nope" for
 * any property name, and null for the time zone.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;

public class ThingsToRefactorButItCompiles implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isStatic() { return false; };
	public boolean isReseller() { return false; };
	public String getUserProperty(String name) { return "nope"; };
	public String getTimeZone() { return null; };

}
