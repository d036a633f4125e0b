/*
 * Extends the shared field type with three hint strings. They are set only through the
 * three-argument constructor and read back through their getters, so the no-argument constructor
 * leaves all three null.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

public class EPTypeSharedWLWC extends EPTypeShared {
	private static final long	serialVersionUID	= 1L;
	private String				hintApplication1;
	private String				hintApplication2;
	private String				hintApplication3;

	public EPTypeSharedWLWC () {
	}

	public EPTypeSharedWLWC (String hint1, String hint2, String hint3) {
		hintApplication1 = hint1;
		hintApplication2 = hint2;
		hintApplication3 = hint3;
	}

	public String getHintApplication1 () {
		return (hintApplication1);
	}

	public String getHintApplication2 () {
		return (hintApplication2);
	}

	public String getHintApplication3 () {
		return (hintApplication3);
	}
}
