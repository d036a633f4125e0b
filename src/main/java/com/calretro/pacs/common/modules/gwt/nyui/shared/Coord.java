/*
 * Integer coordinate pair built on CoordBase; the two-int constructor uses "px" as its unit.
 */
package com.calretro.pacs.common.modules.gwt.nyui.shared;

public class Coord extends CoordBase<Integer> 
{
	private static final long serialVersionUID = 1L;

	public Coord()
	{
	}

	public Coord(int x, int y)
	{
		this(x, y, "px");
	}

	public Coord(int x, int y, String unit)
	{
		super(x, y, unit);
	}
}
