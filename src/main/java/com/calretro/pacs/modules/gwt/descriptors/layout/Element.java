/*
 * Direct EPLayoutPart subclass that adds only constructors; the id passed to super is its only
 * state.
 */
package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

public class Element extends EPLayoutPart implements Serializable {
	private static final long serialVersionUID = 4983144178210594941L;

	public Element() {
		super();
	}

	public Element(String id) {
		super(id);
	}
	
}
