/*
 * Id-only layout descriptor and the shared base of IFrame, RadarElement, StudyElementIterator,
 * TabBar and TimeLine.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

public class ChildlessLayoutPart extends EPLayoutPart implements Serializable {
	private static final long serialVersionUID = 6608915530401522621L;

	public ChildlessLayoutPart() {
		super();
	}

	public ChildlessLayoutPart(String id) {
		super(id);
	}

}
