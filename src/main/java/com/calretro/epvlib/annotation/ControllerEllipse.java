/*
 * The ellipse controller tests the press against handles in a fixed order, and the first match
 * wins. The last point drags alone, points 2, 1 and 5 reshape with that roi, and point 4 or any
 * other hit moves the whole ellipse. The chosen mode is logged, and release clears the mode plus
 * the parent's moveBy and reshapeBy.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;

public class ControllerEllipse extends ControllerBase {
	public ControllerEllipse(ERMobileView host, AnnotationBase parent) {
		super(host, parent);
	}
	
	/**
	 * Remembers the reshape point last chosen; it is not reset on release, so the log can show an
	 * earlier value.
	 */
	private int roi = -1;

	public void MouseDown(int x, int y, int button) {
		if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(parent.dataProj.size()-1))) {
			action = 4;
			last_pos = new int[]{x, y};
		} else if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(2))) {
			action = 2;roi = 2;
			last_pos = new int[]{x, y};
		} else if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(1))) {
			action = 2;roi = 1;
			last_pos = new int[]{x, y};
		} else if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(5))) {
			action = 2;roi = 5;
			last_pos = new int[]{x, y};
		} else if (parent.isNearPoint(parent.w2p(x,y), parent.dataProj.get(4))) {
			action = 1;last_pos = new int[]{x, y};
		} else if (parent.isThisYours(x, y, parent.editor) != -1) {
			action = 1;
			last_pos = new int[]{x, y};
		}
		parent.editor.myApp.clientLog("ellipse action:"+action+" roi:" +roi);
	}

	public void MouseMove(int x, int y, int button) {
		if (action == 1) {
			((AnnotationEllipse)parent).move(parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
			last_pos = new int[]{x, y};
		} else if (action == 2) {
			((AnnotationEllipse)parent).reshape(x - parent.PosX(), y - parent.PosY(),roi);
			last_pos = new int[]{x, y};
		} else if (action == 4) {
			parent.moveIndex(parent.dataProj.size() - 1, parent.w2p(last_pos[0], last_pos[1]).sub(parent.w2p(x, y)));
			parent.clearNearestPoint();
			last_pos = new int[]{x, y};
		} else {
			parent.isThisYours(x, y, parent.editor);
		}
	}

	public void MouseUp(int x, int y, int button) {
		action = 0;
		((AnnotationEllipse)parent).moveBy = null;
		((AnnotationEllipse)parent).reshapeBy = null;
	}
}
