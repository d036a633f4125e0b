/*
 * Window cell with integer size and position, state flags and float geometry. equals(MyWindow)
 * overloads rather than overrides Object.equals, comparing only sx, sy, px and py. Collections
 * therefore still compare windows by identity.
 */
package com.calretro.epvlib.view;

public class MyWindow
{
	public int sx, sy, px, py;
	public int index;
	public boolean current;
	public boolean forbidden = false;
	public boolean free;
	public MyWindow(int _sx, int _sy, int _px, int _py)
	{
		sx = _sx;
		sy = _sy;
		px = _px;
		py = _py;
		current = false;
		free = true;
		index = -1;
	}
	
	public float posX;
	public float posY;
	public float sizeX;
	public float sizeY;
	
	public boolean equals(MyWindow other)
	{
		if (other == null) return false;
		if (sx == other.sx && 
			sy == other.sy &&
			px == other.px &&
			py == other.py)
		{
			return true;
		}
		else return false;
	}
	public String toString()
	{
		return "width="+sx+" height="+sy+" left="+px+" top="+py+" current="+current+" free="+free+" index="+index;
	}
}
