/*
 * Animates the inline height of an element. The start is measured as offsetHeight in px, the fit
 * value is scrollHeight in px, which is the full content height even when clipped, and
 * clearToDefault removes the inline height.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class HeightAnimation extends Animation {

    public HeightAnimation(final UnitValue endValue, boolean fit) {
        this(null, endValue, fit);
    }

    public HeightAnimation(final UnitValue startValue, final UnitValue endValue, boolean fit) {

        super();

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.setFit(fit);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        elem.getStyle().setHeight(value.getValue(), value.getUnit());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        return new UnitValue((double)elem.getOffsetHeight(), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        return "height";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().clearHeight();
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        // Animator calls this only when fit is set, and it replaces the end value before the run.
        return new UnitValue((double) elem.getScrollHeight(), Style.Unit.PX);
    }
    
    
    
}
