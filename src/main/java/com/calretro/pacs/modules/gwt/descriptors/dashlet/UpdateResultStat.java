/*
 * Base reply for statistic dashlets, adding a display mode that starts at
 * DashletStatDisplayEnum.getDefault() and can be changed with setDisplay.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateResultStat extends UpdateResult {
    private static final long serialVersionUID = 1L;

    private DashletStatDisplayEnum display = DashletStatDisplayEnum.getDefault();

    public DashletStatDisplayEnum getDisplay() {
        return display;
    }

    public void setDisplay(DashletStatDisplayEnum display) {
        this.display = display;
    }

}
