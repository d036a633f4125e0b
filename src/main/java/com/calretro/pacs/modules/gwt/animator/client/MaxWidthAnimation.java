/*
 * Animates the inline max-width. The start is taken from offsetWidth in px rather than from the
 * current max-width, the fit value is scrollWidth in px, and clearToDefault removes the inline
 * max-width by setting it to an empty string.
 */
package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

public class MaxWidthAnimation extends Animation {

    public MaxWidthAnimation(final UnitValue endValue, boolean fit) {
        this(null, endValue, fit);
    }

    public MaxWidthAnimation(final UnitValue startValue, final UnitValue endValue, boolean fit) {

        super();

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.setFit(fit);
    }

    @Override
    public void setValue(Element elem, UnitValue value) {
        elem.getStyle().setProperty("maxWidth", value.getValue(), value.getUnit());
    }

    @Override
    public UnitValue getCurrentValue(Element elem) {
        return new UnitValue((double)elem.getOffsetWidth(), Style.Unit.PX);
    }

    @Override
    public String getPropertyName() {
        // Animator writes this hyphenated name into the element's transition list and matches it
        // there.
        return "max-width";
    }

    @Override
    public void clearToDefault(Element elem) {
        elem.getStyle().setProperty("maxWidth", "");
    }

    @Override
    public UnitValue getFitValue(Element elem) {
        return new UnitValue((double) elem.getScrollWidth(), Style.Unit.PX);
    }
    
    
}
