/*
 * Double coordinate pair built on CoordBase; the two-double constructor uses "px" as its unit.
 */
package com.calretro.pacs.common.modules.gwt.nyui.shared;

public class FCoord extends CoordBase<Double>
{
	private static final long serialVersionUID = 1L;

	public FCoord()
	{
	}

	public FCoord(double x, double y)
	{
		this(x, y, "px");
	}
	
	public FCoord(double x, double y, String unit)
	{
		super(x, y, unit);
	}
}
