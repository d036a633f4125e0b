package com.calretro.pacs.modules.gwt.descriptors.dashlet;

/**
 * A statistics reply carrying one float, such as the CPU or memory usage.
 */
public class UpdateResultStatFloatValue extends UpdateResultStat {
    private static final long serialVersionUID = 1L;

    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
