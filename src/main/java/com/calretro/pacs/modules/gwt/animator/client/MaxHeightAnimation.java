/*
 * Animates the inline max-height. The start is parsed from the computed style with "px" removed
 * and wrapped as px, the fit value is the scroll height, and clearToDefault sets the inline value
 * to an empty string, which removes it.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class MaxHeightAnimation extends Animation {

    public MaxHeightAnimation(final UnitValue endValue, boolean fit) {
        this(null, endValue, fit);
    }

    public MaxHeightAnimation(final UnitValue startValue, final UnitValue endValue, boolean fit) {

        super();

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.setFit(fit);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        elem.getStyle().setProperty("maxHeight", value.getValue(), value.getUnit());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        return new UnitValue(Double.parseDouble(getComputedValue(elem, "maxHeight").replace("px", "")), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        return "maxHeight";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().setProperty("maxHeight", "");
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        // Scroll height is the content height, so a fit run raises the cap exactly to the content.
        return new UnitValue((double) elem.getScrollHeight(), Style.Unit.PX);
    }
    
    
    
}
