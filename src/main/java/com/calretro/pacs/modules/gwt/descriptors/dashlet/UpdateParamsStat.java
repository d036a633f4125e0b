/*
 * Request for a STAT dashlet update that names the statistic and either a dotcom flag or a
 * dotcomTarget string. Every constructor, including the one with no arguments, sets the type to
 * STAT through setType after the implicit no-argument super constructor has run.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateParamsStat extends UpdateParamsRefresh {
    private static final long serialVersionUID = 1L;

    protected boolean dotcom = false;
    protected String dotcomTarget = null;
    protected DashletStatTypeEnum stat_type;

    protected UpdateParamsStat() {
        setType(DashletTypeEnum.STAT);
    }

    public UpdateParamsStat(DashletStatTypeEnum stat_type) {
        setType(DashletTypeEnum.STAT);
        this.stat_type = stat_type;
    }

    public UpdateParamsStat(DashletStatTypeEnum stat_type, boolean dotcom) {
        setType(DashletTypeEnum.STAT);
        this.stat_type = stat_type;
        this.dotcom = dotcom;
    }

    /**
     * Sets a target but leaves dotcom false.
     */
    public UpdateParamsStat(DashletStatTypeEnum stat_type, String dotcomTarget) {
        setType(DashletTypeEnum.STAT);
        this.stat_type = stat_type;
        this.dotcomTarget = dotcomTarget;
    }

    public DashletStatTypeEnum getStatType() {
        return stat_type;
    }

    public boolean isDotcom() {
        return dotcom;
    }

    public void setDotcom(boolean dotcom) {
        this.dotcom = dotcom;
    }

    /**
     * Returns true only for USERS, DISC_SPACE, SERVER_STATUS and TASKS_INFO, and throws
     * NullPointerException when stat_type is null, as it is after the no-argument constructor.
     */
    public boolean isDotcomType() {
        return stat_type.equals(DashletStatTypeEnum.USERS) || stat_type.equals(DashletStatTypeEnum.DISC_SPACE) ||
                stat_type.equals(DashletStatTypeEnum.SERVER_STATUS) || stat_type.equals(DashletStatTypeEnum.TASKS_INFO);
    }

    public String getDotcomTarget() {
        return dotcomTarget;
    }

    public void setdotcomTarget(String dotcomTarget) {
        this.dotcomTarget = dotcomTarget;
    }

}
