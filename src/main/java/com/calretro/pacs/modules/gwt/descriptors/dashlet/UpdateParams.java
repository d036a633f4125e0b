/*
 * Base request for a dashlet update, tagged with the DashletTypeEnum that says which kind of
 * dashlet it is for.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class UpdateParams implements Serializable {
    private static final long serialVersionUID = 1L;

    protected DashletTypeEnum type;

    /**
     * Leaves type null until setType is called.
     */
    protected UpdateParams() {
    }

    protected UpdateParams(DashletTypeEnum type) {
        setType(type);
    }

    public DashletTypeEnum getType() {
        return type;
    }

    public void setType(DashletTypeEnum type) {
        this.type = type;
    }
}
