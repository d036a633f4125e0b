/*
 * Base for objects that take mouse and touch input for one ERWidget inside an ERMobileView host;
 * subclasses implement each handler and report a boolean from it. isThisMine runs the subclass hit
 * test and, on a hit, tells the host the widget was interacted with before returning true.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTouchEvent;
import com.calretro.epvlib.view.ERWidget;

public abstract class ERWidgetController {
	protected ERWidget m_View;
	protected ERMobileView m_Host;
	public ERWidgetController(ERMobileView host, ERWidget view) {
		m_View = view;
		m_Host = host;
	}
	public abstract boolean onMouseDown(int x, int y, int button);
	public abstract boolean onMouseUp(int x, int y, int button);
	public abstract boolean onMouseMove(int x, int y);
	public abstract boolean onMouseWheel(int x, int y, int delta, int modifiers);

	public abstract boolean onTouchBegin(ERTouchEvent e);
	public abstract boolean onTouchEnd(ERTouchEvent e);
	public abstract boolean onTouchMove(ERTouchEvent e,ERTouchEvent previous);

	protected boolean isThisMine(int x, int y) {
		if (isThisMineCheck(x, y)) {
			m_Host.interacted(m_View);
			return true;
		}
		return false;
	}

	protected abstract boolean isThisMineCheck(int x, int y);
}
