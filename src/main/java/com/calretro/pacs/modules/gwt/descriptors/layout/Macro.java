/*
 * Id-only descriptor; EPLayoutPart maps class names ending in Macro to it.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class Macro extends EPLayoutPart {
	public Macro() {
		super();
	}

	public Macro(String id) {
		super(id);
	}
}
