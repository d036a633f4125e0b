/*
 * Request for a TASKS dashlet update that carries nothing beyond its type.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class UpdateParamsTasks extends UpdateParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public UpdateParamsTasks() {
        super(DashletTypeEnum.TASKS);
    }

}
