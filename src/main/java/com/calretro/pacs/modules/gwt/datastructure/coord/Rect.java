/*
 * Integer rectangle that tests whether a Coord falls inside the left, top, width and height bounds
 * it inherits from RectBase.
 */
package com.calretro.pacs.modules.gwt.datastructure.coord;

import java.io.Serializable;

public class Rect extends RectBase<Integer> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected Rect() {
		super();
	}
	
	public Rect(Integer left, Integer top, Integer width, Integer height) {
		super(left, top, width, height);
	}
	
	public boolean isInside(Coord coord) {
		// Any missing bound or coordinate answers false instead of unboxing a null.
		if (left == null
				|| top == null
				|| width == null
				|| height == null
				|| coord == null
				|| coord.getX() == null
				|| coord.getY() == null) {
			return false;
		}
		
		// Edges are inclusive, so left=10 and width=5 accept any x from 10 through 15.
		return left <= coord.getX() && (left+width) >= coord.getX() &&
				top <= coord.getY() && (top+height) >= coord.getY();
	}
}
