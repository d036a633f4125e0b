/*
 * ChildlessLayoutPart subtype whose constructors only pass the id up.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class IFrame extends ChildlessLayoutPart {
	public IFrame() {
		super();
	}

	public IFrame(String id) {
		super(id);
	}
}
