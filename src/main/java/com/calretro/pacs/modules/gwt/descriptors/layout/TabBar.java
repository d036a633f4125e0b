/*
 * ChildlessLayoutPart subtype with constructors only, forwarding the id to EPLayoutPart.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class TabBar extends ChildlessLayoutPart {
	public TabBar() {
		super();
	}

	public TabBar(String id) {
		super(id);
	}
}
