/*
 * Generic serializable pair of x and y values with a unit string, which the WithUnit getters
 * append to each value for display. The type parameter fixes the number type: Coord uses Integer
 * and FCoord uses Double.
 */
package com.calretro.pacs.modules.gwt.datastructure.coord;

import java.io.Serializable;

public class CoordBase <T> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings("unused")
	private T x;	
	
	@SuppressWarnings("unused")
	private T y;	
	
	@SuppressWarnings("unused")
	private String unit;
	
	public CoordBase() {
		super();
	}
	
	public CoordBase(T left, T top) {
		this(left, top, "px");
	}

	public CoordBase(T left, T top, String unit) {
		super();
		this.setX(left);
		this.setY(top);
		this.setUnit(unit);
	}

	public T getX() {
		return x;
	}
	
	/**
	 * Plain string concatenation, so x=12 with unit "px" gives "12px".
	 */
	public String getXWithUnit() {
		return x + unit;
	}

	public void setX(T x) {
		this.x = x;
	}

	public T getY() {
		return y;
	}
	
	public String getYWithUnit() {
		return y + unit;
	}

	public void setY(T y) {
		this.y = y;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
