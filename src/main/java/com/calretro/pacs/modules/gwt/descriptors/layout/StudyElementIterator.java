/*
 * ChildlessLayoutPart subtype whose only state is the id kept in EPLayoutPart.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

public class StudyElementIterator extends ChildlessLayoutPart {
	public StudyElementIterator() {
		super();
	}

	public StudyElementIterator(String id) {
		super(id);
	}
}
