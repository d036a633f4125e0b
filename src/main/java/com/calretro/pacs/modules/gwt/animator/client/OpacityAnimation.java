/*
 * Animates opacity. Values are kept in a UnitValue with a px unit that setValue ignores, passing
 * only the number to the style; fit is always off and getFitValue returns null.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class OpacityAnimation extends Animation {

    /**
     * Leaves the start null so Animator reads the computed opacity.
     */
    public OpacityAnimation(Double endValue) {
        this.setEndValue(new UnitValue(endValue, Style.Unit.PX));
        this.setFit(false);
    }

    public OpacityAnimation(Double startValue, Double endValue) {
        this.setStartValue(new UnitValue(startValue, Style.Unit.PX));
        this.setEndValue(new UnitValue(endValue, Style.Unit.PX));
        this.setFit(false);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        elem.getStyle().setOpacity(value.getValue());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        String currentValue = getComputedValue(elem, "opacity");
        // An empty computed value counts as 1, fully opaque, so a start can still be parsed; "0.4"
        // gives 0.4.
        return new UnitValue(Float.parseFloat(currentValue.isEmpty() ? "1" : currentValue), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        return "opacity";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().clearOpacity();
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        return null;
    }
    
    
}
