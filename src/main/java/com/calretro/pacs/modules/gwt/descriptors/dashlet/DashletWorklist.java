/*
 * Describes a worklist dashlet of type WORKLIST with refresh support, holding the owner/name pairs
 * of the worklists it covers.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.List;

public class DashletWorklist extends DashletBaseRefresh implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DashletWorklistElement> listNames;

    public DashletWorklist() {
        super(DashletTypeEnum.WORKLIST);
    }

    /**
     * Indexes straight into the list, so it throws if setListNames has not been called or if i is
     * out of range.
     */
    public DashletWorklistElement getListName(int i) {
        return listNames.get(i);
    }

    public void setListNames(List<DashletWorklistElement> listNames) {
        this.listNames = listNames;
    }

    public List<DashletWorklistElement> getListNames() {
        return listNames;
    }

}
