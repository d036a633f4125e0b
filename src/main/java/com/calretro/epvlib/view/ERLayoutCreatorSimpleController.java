/*
 * Routes pointer and touch input to an ERLayoutCreatorSimple view, and only when the point passes
 * the bounds check in isThisMineCheck. Presses and releases are forwarded only for button 0, while
 * moves are always forwarded. Touches are replayed as button-0 mouse calls at the first touch
 * point.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERWidgetController;

public class ERLayoutCreatorSimpleController extends ERWidgetController
{
	private ERLayoutCreatorSimple view;

	public ERLayoutCreatorSimpleController(ERMobileView host, ERWidget view)
	{
		super(host, view);
		this.view = (ERLayoutCreatorSimple) view;
	}

	@Override
	public boolean onMouseDown(int x, int y, int button)
	{
		if (!isThisMine(x, y))
			return false;

		if (button == 0)
			view.MouseDown(x, y);
		return true;
	}

	@Override
	public boolean onMouseUp(int x, int y, int button)
	{
		if (!isThisMine(x, y))
			return false;

		if (button == 0)
			view.MouseUp(x, y);
		return true;
	}

	@Override
	public boolean onMouseMove(int x, int y)
	{
		if (!isThisMine(x, y))
			return false;

		view.MouseMove(x, y);
		return true;
	}

	@Override
	public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y)
	{
		if (!isThisMine(x, y))
			return false;

		// A wheel event inside the bounds is accepted with no action, and one outside returns
		// false.
		return true;
	}

	@Override
	public boolean onTouchBegin(ERTouchEvent te)
	{
		return onMouseDown(te.x[0], te.y[0], 0);
	}

	@Override
	public boolean onTouchEnd(ERTouchEvent te)
	{
		return onMouseUp(te.x[0], te.y[0], 0);
	}

	@Override
	public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte)
	{
		return onMouseMove(te.x[0], te.y[0]);
	}

	@Override
	public boolean isThisMineCheck(int x, int y)
	{
		// Both edges are inclusive, so a view at x 10 with width 100 accepts x from 10 through
		// 110.
		if ((x >= m_View.PosX()) && (y >= m_View.PosY()) && (x <= m_View.PosX() + m_View.Width()) && (y <= m_View.PosY() + m_View.Height()))
			return true;
		else
			return false;
	}

}
