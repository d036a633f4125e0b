/*
 * Reply that carries a single memory usage float, set through the parent's setValue.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateResultStatMemoryUsage extends UpdateResultStatFloatValue {

    public UpdateResultStatMemoryUsage() {
    }

    public UpdateResultStatMemoryUsage(float value) {
        this.setValue(value);
    }

}
