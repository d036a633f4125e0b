/*
 * ChildlessLayoutPart subtype holding nothing beyond the id kept by EPLayoutPart.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class TimeLine extends ChildlessLayoutPart {
	public TimeLine() {
		super();
	}

	public TimeLine(String id) {
		super(id);
	}
}
