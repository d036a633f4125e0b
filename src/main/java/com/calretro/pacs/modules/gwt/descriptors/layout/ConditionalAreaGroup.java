/*
 * AreaGroup subtype that adds only constructors; EPLayoutPart's class-name checks return it as a
 * descriptor class of its own.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

public class ConditionalAreaGroup extends AreaGroup implements Serializable {
	private static final long serialVersionUID = -505907513677515977L;

	public ConditionalAreaGroup() {
		super();
	}

	public ConditionalAreaGroup(String id) {
		super(id);
	}
	
}
