/*
 * Animates an element's CSS top position: setValue writes the inline style in the given unit,
 * getCurrentValue reads the rendered offsetTop in pixels, and clearToDefault removes the inline
 * value. Fit is forced off in the constructor and getFitValue returns null, so no content-based
 * target is offered.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class TopAnimation extends Animation
{
	public TopAnimation(UnitValue endValue)
	{
		this(null, endValue);	
	}
	
	public TopAnimation(UnitValue startValue, UnitValue endValue)
	{
		setStartValue(startValue);
		setEndValue(endValue);
		
		// Does not support 'fit' functionality.  Always set false.
		setFit(false);		
	}
	
	@Override
	public void setValue(Element elem, UnitValue value) 
	{
		elem.getStyle().setTop(value.getValue(), value.getUnit());
	}

	@Override
	public UnitValue getCurrentValue(Element elem) 
	{
		return new UnitValue(elem.getOffsetTop(), Style.Unit.PX);
	}

	@Override
	public String getPropertyName()
	{
		return "top";
	}

	@Override
	public void clearToDefault(Element elem) 
	{
		elem.getStyle().clearTop();
	}

	@Override
	public UnitValue getFitValue(Element elem) 
	{
		return null;
	}
}
