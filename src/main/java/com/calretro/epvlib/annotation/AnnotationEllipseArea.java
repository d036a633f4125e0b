/*
 * Ellipse annotation labelled with its area, computed from the world distances of point 4 to
 * points 1 and 5 and rounded to one decimal.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationEllipseArea extends AnnotationEllipse {
	public AnnotationEllipseArea(ERMobileView host, ERWidget parent) {
		super(host, parent);
	}
	/**
	 * Needs at least six world points; distances 2 and 3 give 18.849556, labelled "18.8".
	 */
	@Override
	public void makeLabel()
	{
		// ellipse area: pi * semi-axis * semi-axis
		label = ""+roundFloat((dataWorld.get(4).sub(dataWorld.get(1))).len()*(dataWorld.get(4).sub(dataWorld.get(5))).len()*3.1415927f, 1);
	}
	
}
