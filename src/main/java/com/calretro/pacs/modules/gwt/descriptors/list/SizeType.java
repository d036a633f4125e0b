/*
 * Holds a width and a row height that default to 100 and 1. The no-argument constructor chains
 * through the width-only constructor to the two-argument one.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;

public class SizeType implements Serializable {

	private static final long serialVersionUID = 1L;
	static final int DEF_WIDTH = 100;
	static final int DEF_ROW_HEIGHT = 1;
	int width;
	int rowHeight;
	
	public SizeType() {
		this(DEF_WIDTH);
	}

	SizeType(int width) {
		this(width, DEF_ROW_HEIGHT);
	}
	
	SizeType(int width, int rowHeight) {
		this.width = width;
		this.rowHeight = rowHeight;
	}
}
