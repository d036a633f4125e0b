/*
 * Reply that carries a single CPU usage float, set through the parent's setValue.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateResultStatCpuUsage extends UpdateResultStatFloatValue {

    public UpdateResultStatCpuUsage() {
    }

    public UpdateResultStatCpuUsage(float value) {
        this.setValue(value);
    }

}
