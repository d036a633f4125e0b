/*
 * Animates the inline left position. The start is read from offsetLeft in px, which is relative to
 * the offset parent. The constructor turns fit off because getFitValue returns null, so an end
 * value must be supplied.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class LeftAnimation extends Animation {

    /**
     * Leaves the start null so Animator reads it from the element.
     */
    public LeftAnimation(final UnitValue endValue) {
        this(null, endValue);
    }

    public LeftAnimation(final UnitValue startValue, final UnitValue endValue) {

        super();

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.setFit(false);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        elem.getStyle().setLeft(value.getValue(), value.getUnit());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        return new UnitValue(elem.getOffsetLeft(), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        return "left";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().clearLeft();
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        return null;
    }
    
    
}
