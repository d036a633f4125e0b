/*
 * Integer-valued specialization of CoordBase; the two-argument constructor sets the unit to "px",
 * and the no-argument constructor leaves every field null.
 */
package com.calretro.pacs.modules.gwt.datastructure.coord;

public class Coord extends CoordBase<Integer> {
	private static final long serialVersionUID = 1L;
	
	public Coord() {
		super();
	}
	
	public Coord(int left, int top) {
		this(left, top, "px");
	}

	public Coord(int left, int top, String unit) {
		super(left, top, unit);
	}
}
