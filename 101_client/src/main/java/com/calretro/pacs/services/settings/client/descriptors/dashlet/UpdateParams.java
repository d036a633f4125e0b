/*
 * Carries the dashlet type of an update request; the no-argument constructor leaves the type null
 * until setType runs.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;

public class UpdateParams implements Serializable {

    public UpdateParams()  {}

    public UpdateParams(DashletBase.Type type) {
        setType(type);
    }

    public DashletBase.Type getType() {
        return type;
    }

    public void setType(DashletBase.Type type) {
        this.type = type;
    }
    private DashletBase.Type type;
}
