/*
 * Animates the inline min-width. The start is taken from offsetWidth in px rather than from the
 * current min-width, the fit value is scrollWidth in px, and clearToDefault removes the inline
 * min-width by setting it to an empty string.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class MinWidthAnimation extends Animation {

    public MinWidthAnimation(final UnitValue endValue, boolean fit) {
        this(null, endValue, fit);
    }

    public MinWidthAnimation(final UnitValue startValue, final UnitValue endValue, boolean fit) {

        super();

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.setFit(fit);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        // The value and unit are written together, so 120 with PX becomes "120px".
        elem.getStyle().setProperty("minWidth", value.getValue(), value.getUnit());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        return new UnitValue((double)elem.getOffsetWidth(), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        return "min-width";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().setProperty("minWidth", "");
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        return new UnitValue((double) elem.getScrollWidth(), Style.Unit.PX);
    }
    
    
}
