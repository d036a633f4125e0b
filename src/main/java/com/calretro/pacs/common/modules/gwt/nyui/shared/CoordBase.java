/*
 * Serializable generic x, y pair with a unit suffix; the two-value constructor defaults the unit
 * to "px", and the no-argument constructor leaves all three fields null.
 */
package com.calretro.pacs.common.modules.gwt.nyui.shared;

import java.io.Serializable;

public class CoordBase<T> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private T   x;
	private T   y;
	private String unit;

	public CoordBase()
	{
	}

	public CoordBase(T x, T y)
	{
		this(x, y, "px");
	}

	public CoordBase(T x, T y, String unit)
	{
		setX(x);
		setY(y);
		setUnit(unit);
	}	
	
	public T getX()
	{
		return this.x;
	}

	/**
	 * Concatenates value and unit, so x 12 with unit px gives 12px.
	 */
	public String getXWithUnit()
	{
		return this.x + this.unit;
	}

	public void setX(T x)
	{
		this.x = x;
	}

	public T getY()
	{
		return this.y;
	}

	public String getYWithUnit()
	{
		return this.y + this.unit;
	}

	public void setY(T y)
	{
		this.y = y;
	}

	public String getUnit()
	{
		return this.unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}
}
