/*
 * Request for a WORKLIST dashlet update that lists the owner/name pairs of the worklists it
 * covers.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.List;

public class UpdateParamsWorklist extends UpdateParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<DashletWorklistElement> worklistNames;

    /**
     * Leaves both type and worklistNames null.
     */
    protected UpdateParamsWorklist() {
    }

    public UpdateParamsWorklist(List<DashletWorklistElement> worklistNames) {
        super(DashletTypeEnum.WORKLIST);
        // Stores the caller's list itself, so any later change to that list also shows up in this
        // request.
        this.worklistNames = worklistNames;
    }

    public List<DashletWorklistElement> getWorklistNames() {
        return worklistNames;
    }

    public void setWorklistNames(List<DashletWorklistElement> worklistNames) {
        this.worklistNames = worklistNames;
    }

}
