/*
 * Dashlet of type STAT that records which statistic it shows, how it is displayed, an activity
 * timeout, and settings for collecting data at dotcom with a dropdown value. stattype starts null
 * and must be set before getRecFileName, isDotcomType or isDotcomDropdownType use it.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.List;

public class DashletStat extends DashletBaseHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    protected DashletStatDisplayEnum display = DashletStatDisplayEnum.getDefault();
    protected DashletStatTypeEnum stattype;
    protected int activityTimeout = DashletConstants.DEFAULT_ACTIVITY_TIMEOUT;
    protected boolean dotcom = DashletConstants.DEFAULT_DOTCOM;
    protected String dotcom_dd = DashletConstants.DEFAULT_DOTCOM_DD;

    public DashletStat() {
        super(DashletTypeEnum.STAT);
    }

    public DashletStatTypeEnum getStatType() {
        return stattype;
    }

    public void setStatType(DashletStatTypeEnum stattype) {
        this.stattype = stattype;
    }

    public DashletStatDisplayEnum getDisplay() {
        return display;
    }

    public void setDisplay(DashletStatDisplayEnum display) {
        this.display = display;
    }

    /**
     * The values a stat dashlet collects are numbers (see DashletStatFloatValue).
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Float> getData() {
        // In DashletStat itself this call reaches DashletBase.getData, which throws
        // ClassCastException; only overriding subclasses such as DashletStatFloatValue return a
        // list.
        return (List<Float>) super.getData();
    }

    public int getActivityTimeout() {
        return activityTimeout;
    }

    public void setActivityTimeout(int i) {
        this.activityTimeout = i;
    }

    /**
     * True if data collecting is done at dotcom instead of local.
     * @return the dotcom flag
     */
    public boolean isDotcom() {
        return dotcom;
    }

    public void setDotcom(boolean b) {
        this.dotcom = b;
    }

    public String getDotcomDropdown() {
        return dotcom_dd;
    }

    public void setDotcomDropdown(String s) {
        this.dotcom_dd = s;
    }

    public boolean isDotcomType() {
        // True only for USERS, DISC_SPACE, SERVER_STATUS and TASKS_INFO.
        return stattype.equals(DashletStatTypeEnum.USERS)
                || stattype.equals(DashletStatTypeEnum.DISC_SPACE)
                || stattype.equals(DashletStatTypeEnum.SERVER_STATUS)
                || stattype.equals(DashletStatTypeEnum.TASKS_INFO);
    }

    public boolean isDotcomDropdownType() {
        // DISC_SPACE is the only dropdown type, and it is also a dotcom type.
        return stattype.equals(DashletStatTypeEnum.DISC_SPACE);
    }
}
