package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.dom.client.Style;

/**
 * A CSS length: a number and its unit, as the animations read and set it.
 */
public class UnitValue {

    private final double value;
    private final Style.Unit unit;

    public UnitValue(double value, Style.Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public Style.Unit getUnit() {
        return unit;
    }
}
