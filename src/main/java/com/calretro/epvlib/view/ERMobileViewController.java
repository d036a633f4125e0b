/*
 * Mobile-view input controller that consumes no mouse, wheel or touch events: every handler
 * returns false, so nothing is handled here, and only the bounds test does real work.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERWidgetController;

public class ERMobileViewController extends ERWidgetController
{

	public ERMobileViewController(ERMobileView host, ERWidget view) {
		super(host, view);
	}

	ERWidget pInteractedWidget;

	/**
	 * Reads the host's help view and casts it to the pop-up type, so a different widget kind there
	 * fails at run time.
	 */
	private ERHelpViewPopUp HelpView() {
		return (ERHelpViewPopUp) m_Host.m_wHelpView;
	}


	@Override
	public boolean onMouseDown(int x, int y, int button) {
		return false;
	}

	@Override
	public boolean onMouseUp(int x, int y, int button) {
		return false;
	}

	@Override
	public boolean onMouseMove(int x, int y) {
		return false;
	}

	@Override
	public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y) {
		return false;
	}

	@Override
	public boolean onTouchBegin(ERTouchEvent te) {
		return false;
	}

	@Override
	public boolean onTouchEnd(ERTouchEvent te) {
		return false;
	}

	@Override
	public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return false;
	}

	@Override
	public boolean isThisMineCheck(int x, int y) {
		// plain 2D bounds check, no unprojection
		if ((x>=m_View.PosX()) && (y>=m_View.PosY())
			&& (x<=(m_View.PosX()+m_View.Width()))
			&& (y<=(m_View.PosY()+m_View.Height())))
			return true;
		// Both edges are inclusive: with PosX 10 and Width 100, any x from 10 to 110 counts as
		// inside.
		return false;
	}

}
