/*
 * Declares a single no-argument refresh callback that implementers must define.
 */
package com.calretro.pacs.modules.gwt.descriptors;

public interface Refreshable
{
	void refresh();
}
