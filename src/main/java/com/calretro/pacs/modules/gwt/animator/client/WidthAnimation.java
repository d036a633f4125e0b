/*
 * Animates an element's CSS width, writing the inline style in the given unit and reading the
 * rendered offsetWidth in pixels as the current value. The caller chooses fit; getFitValue
 * supplies scrollWidth, the width of the whole content, including any part that overflows the
 * current width.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

/**
 * Width Animation.
 */
public class WidthAnimation extends Animation
{
	public WidthAnimation(UnitValue endValue, boolean fit)
	{
		this(null, endValue, fit);
	}
	
	public WidthAnimation(UnitValue startValue, UnitValue endValue, boolean fit)
	{
		setStartValue(startValue);
		setEndValue(endValue);
		setFit(fit);
	}
	
	@Override
	public void setValue(Element elem, UnitValue value) 
	{
		elem.getStyle().setWidth(value.getValue(), value.getUnit());
	}

	@Override
	public UnitValue getCurrentValue(Element elem)
	{
		return new UnitValue(elem.getOffsetWidth(), Style.Unit.PX);
	}

	@Override
	public String getPropertyName()
	{
		return "width";
	}

	@Override
	public void clearToDefault(Element elem) 
	{
		elem.getStyle().clearWidth();
	}

	@Override
	public UnitValue getFitValue(Element elem) 
	{
		return new UnitValue(elem.getScrollWidth(), Style.Unit.PX);
	}
}
