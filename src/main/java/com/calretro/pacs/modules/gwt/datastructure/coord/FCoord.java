/*
 * Double-valued specialization of CoordBase; the two-argument constructor sets the unit to "px".
 */
package com.calretro.pacs.modules.gwt.datastructure.coord;

public class FCoord extends CoordBase<Double> {
	private static final long serialVersionUID = 1L;
	
	public FCoord() {
		super();
	}
	
	public FCoord(double left, double top) {
		this(left, top, "px");
	}

	public FCoord(double left, double top, String unit) {
		super(left, top, unit);
	}
}
