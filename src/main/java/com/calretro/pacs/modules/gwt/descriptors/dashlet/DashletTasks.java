/*
 * Describes a tasks dashlet by passing the TASKS type to DashletBaseRefresh, which gives it
 * refresh support.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletTasks extends DashletBaseRefresh implements Serializable {
    private static final long serialVersionUID = 1L;

    public DashletTasks() {
        super(DashletTypeEnum.TASKS);
    }

}
