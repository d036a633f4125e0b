/*
 * Lets a component be enabled or disabled along with a reason.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

public interface Enableable {
	public void setEnabled(boolean enabled, String reason);
}
