/*
 * Direct EPLayoutPart subclass whose only state is the inherited id.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class LayoutRoot extends EPLayoutPart {
	public LayoutRoot() {
		super();
	}

	public LayoutRoot(String id) {
		super(id);
	}
}
