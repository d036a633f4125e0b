/*
 * AreaGroup subtype that adds only constructors; its only state is the inherited id.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class TabArea extends AreaGroup {
	public TabArea() {
		super();
	}

	public TabArea(String id) {
		super(id);
	}
}
