/*
 * ChildlessLayoutPart subtype with no fields; its constructors only forward the id.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class RadarElement extends ChildlessLayoutPart {
	public RadarElement() {
		super();
	}

	public RadarElement(String id) {
		super(id);
	}
}
